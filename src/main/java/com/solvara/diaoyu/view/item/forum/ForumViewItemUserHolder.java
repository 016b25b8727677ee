/*
 * Binds one forum thread record to a reusable list-row view and wires up its clicks. The
 * constructor looks up every child view once. Each showItem call then runs reset, refreshView and
 * addEventListeners in that order, so anything the previous item made visible is hidden before the
 * new item is drawn. Row taps open the thread detail screen, and the category label opens that
 * category's thread list. The like and delete buttons send POST requests whose callbacks update
 * the item, and they update the row only if the holder still shows that item. The held item is the
 * shared state that every listener reads when clicked.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.UrlUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumViewItemUserHolder {
  private View viewContainer;
  private Context context;
  /**
   * The item currently shown, replaced on each showItem call. Network callbacks compare against it
   * to tell whether the row still shows the item they started with.
   */
  private ForumCollectItem forumCollectItem;
  private TextView forumTitle;
  private TextView forumContent;
  private TextView forumTime;
  private TextView forumCateTitle;
  private TextView forumPostNum;
  private TextView forumLikeNum;
  private TextView forumClickNum;
  public ImageView forumOneImg;
  public ImageView forumBothImg1;
  public ImageView forumBothImg2;
  /**
   * Wrapper around the third small image slot. It is made visible only when a third image exists.
   */
  private View llForumImage3;
  public ImageView forumImg1;
  public ImageView forumImg2;
  public ImageView forumImg3;
  /**
   * Bound to the forum_click_btn layout. reset shows it for every item, and the two-argument
   * showItem may then hide it.
   */
  private LinearLayout llforumPostNum;
  public View btnForumPost;
  public View btnForumLike;
  private LinearLayout forumImageContainer;
  //forum_image_full_con
  private View fullImageContainer;
  //forum_image_play
  private ImageView imgPlay;
  //thread_op_container
  //thread_op_btn
  private View threadOpCotainer;
  private TextView threadOpBtn;
  private TextView txtForumImageNum;

  /**
   * Expects the inflated row layout, because initView resolves all child views from it at once.
   * The context is used for activities, toasts, broadcasts, Glide loads and resources.
   */
  public ForumViewItemUserHolder(View layoutView, Context context) {
    this.viewContainer = layoutView;
    this.context = context;
    initView();
  }

  public void showItem(ForumCollectItem forumCollectItem) {
    this.forumCollectItem = forumCollectItem;
    // reset must come first because refreshView only ever switches views to visible, never back to
    // gone.
    reset();
    refreshView();
    // Listeners are reattached on every call. They read the forumCollectItem field at click time,
    // so they act on whichever item is shown then.
    addEventListeners();
  }

  /**
   * reset() shows llforumPostNum again, so a call with false hides it only for this item.
   */
  public void showItem(ForumCollectItem forumCateCollectItem, boolean isShowPost) {
    showItem(forumCateCollectItem);
    if (!isShowPost) {
      llforumPostNum.setVisibility(View.GONE);
    }
  }

  /**
   * Returns every conditional view to its default state. Image slots, image count, play icon,
   * content and delete control are hidden, the title icon is cleared, the like marker is off, and
   * the post-count block is visible. Without this, a reused row would keep, for example, a third
   * image slot or an elite icon left over from the item it showed before.
   */
  private void reset(){
    forumTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    // Content goes back to a single line. refreshView lifts this to two lines only for items
    // without images.
    forumContent.setSingleLine();
    forumContent.setVisibility(View.GONE);
    txtForumImageNum.setVisibility(View.GONE);
    forumImageContainer.setVisibility(View.GONE);
    forumOneImg.setVisibility(View.GONE);
    forumBothImg1.setVisibility(View.GONE);
    forumBothImg2.setVisibility(View.GONE);
    llForumImage3.setVisibility(View.GONE);
    forumImg1.setVisibility(View.GONE);
    forumImg2.setVisibility(View.GONE);
    forumImg3.setVisibility(View.GONE);
    forumLikeNum.setSelected(false);
    fullImageContainer.setVisibility(View.GONE);
    imgPlay.setVisibility(View.GONE);
    threadOpCotainer.setVisibility(View.GONE);
    llforumPostNum.setVisibility(View.VISIBLE);
  }

  /**
   * Each lookup depends on the given layout containing these ids.
   */
  private void initView() {
    forumTitle = (TextView) viewContainer.findViewById(R.id.forum_title);
    forumContent = (TextView) viewContainer.findViewById(R.id.forum_content);
    forumCateTitle = (TextView) viewContainer.findViewById(R.id.forum_cate_title);
    forumTime = (TextView) viewContainer.findViewById(R.id.time);
    forumPostNum = (TextView) viewContainer.findViewById(R.id.forum_post_num);
    forumLikeNum = (TextView) viewContainer.findViewById(R.id.forum_like_num);
    forumClickNum = (TextView) viewContainer.findViewById(R.id.forum_click_num);
    btnForumPost = viewContainer.findViewById(R.id.forum_post_btn);
    btnForumLike = viewContainer.findViewById(R.id.forum_like_btn);
    llforumPostNum = (LinearLayout) viewContainer.findViewById(R.id.forum_click_btn);
    forumImageContainer = (LinearLayout) viewContainer.findViewById(R.id.forum_image_list);
    forumOneImg = (ImageView) viewContainer.findViewById(R.id.forum_image_full);
    forumBothImg1 = (ImageView) viewContainer.findViewById(R.id.forum_both_image_1);
    forumBothImg2 = (ImageView) viewContainer.findViewById(R.id.forum_both_image_2);
    llForumImage3 = viewContainer.findViewById(R.id.ll_forum_image_3);
    forumImg1 = (ImageView) viewContainer.findViewById(R.id.forum_image_1);
    forumImg2 = (ImageView) viewContainer.findViewById(R.id.forum_image_2);
    forumImg3 = (ImageView) viewContainer.findViewById(R.id.forum_image_3);
    txtForumImageNum = (TextView) viewContainer.findViewById(R.id.forum_image_num);

    fullImageContainer = viewContainer.findViewById(R.id.forum_image_full_con);
    imgPlay = (ImageView) viewContainer.findViewById(R.id.forum_image_play);
    threadOpCotainer = viewContainer.findViewById(R.id.thread_op_container);
    threadOpBtn = (TextView) viewContainer.findViewById(R.id.thread_op_btn);
  }

  private void addEventListeners() {
    viewContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context, ThreadDetailActivity.class);
        // The detail screen receives a URL built from the thread id, not the item object itself.
        intent.putExtra("url", UrlUtil.threadUrl(forumCollectItem.tid));
        // NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    });
    forumCateTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only cateId is copied into a fresh category object, which the list screen receives
        // serialized under the key cate.
        ForumCateCollectItem forumCateCollectItem = new ForumCateCollectItem();
        forumCateCollectItem.cateId = forumCollectItem.cateId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("cate", forumCateCollectItem);
        Intent intent = new Intent(context, ThreadListActivity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    });
    btnForumLike.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        likeForum(forumCollectItem);
      }
    });
    threadOpBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        postThreadDel();
      }
    });
  }

  /**
   * A uid of 0 means no logged-in user, so a login redirect broadcast is sent instead of a
   * request. The like marker and the count change only on a non-zero retisok.
   */
  private void likeForum(final ForumCollectItem forumCollectItem){
    if (Global.curr.getUser(true).uid == 0) {
      context.sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
    } else {
      User user = Global.curr.getLoggedInUser();
      HashMap<String, String> para = new HashMap();
      // The logged-in user's uid and the thread id are sent as strings. type and replyid are fixed
      // values.
      para.put("uid", user.uid + "");
      para.put("type", "1");
      para.put("id", forumCollectItem.tid + "");
      para.put("replyid", "0");
      ServerHttp
          .getInstance()
          .sendPost("https://www.fishing-forum.example/api/feed/addLike.html", para,
              new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                  try {
                    int code = result.getInt("retisok");
                    if (code == 0) {
                      String message = result.getString("retmessage");
                      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                      Toast.makeText(context, R.string.like_success_message,
                          Toast.LENGTH_SHORT)
                          .show();
                      // This increments the liked item; the count is redrawn only if it is still
                      // shown.
                      forumCollectItem.likeNum++;
                      if (ForumViewItemUserHolder.this.forumCollectItem == forumCollectItem) {
                        forumLikeNum.setSelected(true);
                        refreshLikeNum();
                      }
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              });
    }
  }

  /**
   * Asks the server to delete the shown thread. If the item's canPostDel flag is false, it shows a
   * toast and sends nothing. Otherwise it posts the logged-in user's uid as both uid and curr_uid,
   * together with the thread id.
   */
  private void postThreadDel(){
    if (!forumCollectItem.canPostDel) {
      Toast.makeText(context, "禁止操作", Toast.LENGTH_SHORT).show();
    }else{
      User user = Global.curr.getLoggedInUser();
      HashMap<String, String> para = new HashMap();
      para.put("uid", user.uid + "");
      para.put("curr_uid", user.uid + "");
      // Captures the item now, because in a reused row forumCollectItem may point at another item
      // by the time the response arrives.
      final ForumCollectItem delItem = forumCollectItem;
      para.put("id", forumCollectItem.tid + "");
      ServerHttp
          .getInstance()
          .sendPost("https://www.fishing-forum.example/api/feed/applyDelPost.html", para,
              new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                  try {
                    int code = result.getInt("retisok");
                    String message = result.getString("message");
                    // Both branches show the server's message; only a non-zero retisok also
                    // changes the item.
                    if (code == 0) {
                      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                      Toast.makeText(context, message, Toast.LENGTH_SHORT)
                          .show();
                      // Clearing the flag stops refreshView from showing the delete control again
                      // if this item is redrawn later.
                      delItem.canPostDel = false;
                      // The control is hidden only when the row still shows the item that was
                      // deleted.
                      if (forumCollectItem == delItem) {
                        threadOpCotainer.setVisibility(View.GONE);
                      }
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
              });
    }
  }

  /**
   * Copies the item's text fields and counters into the row, then picks an image layout by list
   * size. One image fills the full-width container, two fill the paired slots, and three or more
   * fill the three small slots. With no images, the content text is shown instead, up to two
   * lines.
   */
  private void refreshView() {
    forumTitle.setText(forumCollectItem.title);
    forumContent.setText(forumCollectItem.content);
    forumTime.setText(forumCollectItem.time);
    forumCateTitle.setText(forumCollectItem.cateTitle);
    forumPostNum.setText(forumCollectItem.postNum + "");
    forumLikeNum.setText(forumCollectItem.likeNum + "");
    forumClickNum.setText(forumCollectItem.readNum + "");
    forumLikeNum.setSelected(forumCollectItem.isLike);
    showEliteState();
    Log.i("FishViewShow", forumCollectItem.getImageList().size()+"");
    if (forumCollectItem.getImageList().size() > 0){
      forumImageContainer.setVisibility(View.VISIBLE);
      if (forumCollectItem.getImageList().size() == 1) {
        fullImageContainer.setVisibility(View.VISIBLE);
        // The play icon appears only in the single-image layout. An item with a video and two or
        // more images gets no play icon.
        if (forumCollectItem.videoUrl.length() > 0){
          imgPlay.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
          switch (i) {
            case 0:
              forumOneImg.setVisibility(View.VISIBLE);
              Glide.with(context)
                  .load(forumCollectItem.getImageList().get(i))
                  .asBitmap()
                  .placeholder(R.drawable.bg_post_default3)
                  .into(forumOneImg);
              break;
          }
        }
      }else if (forumCollectItem.getImageList().size() == 2){
        for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
          switch (i) {
            case 0:
              forumBothImg1.setVisibility(View.VISIBLE);
              Glide.with(context)
                  .load(forumCollectItem.getImageList().get(i))
                  .asBitmap()
                  .placeholder(R.drawable.bg_post_default2)
                  .into(forumBothImg1);
              break;
            case 1:
              forumBothImg2.setVisibility(View.VISIBLE);
              Glide.with(context)
                  .load(forumCollectItem.getImageList().get(i))
                  .asBitmap()
                  .placeholder(R.drawable.bg_post_default2)
                  .into(forumBothImg2);
              break;
          }
        }
      }else{
        // Only indexes 0 to 2 match a case. With five images, the first three load and indexes 3
        // and 4 are skipped.
        for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
          switch (i) {
            case 0:
              forumImg1.setVisibility(View.VISIBLE);
              Glide.with(context)
                  .load(forumCollectItem.getImageList().get(i))
                  .asBitmap()
                  .placeholder(R.drawable.bg_post_default1)
                  .into(forumImg1);
              break;
            case 1:
              forumImg2.setVisibility(View.VISIBLE);
              Glide.with(context)
                  .load(forumCollectItem.getImageList().get(i))
                  .asBitmap()
                  .placeholder(R.drawable.bg_post_default1)
                  .into(forumImg2);
              break;
            case 2:
              llForumImage3.setVisibility(View.VISIBLE);
              forumImg3.setVisibility(View.VISIBLE);
              Glide.with(context)
                  .load(forumCollectItem.getImageList().get(i))
                  .asBitmap()
                  .placeholder(R.drawable.bg_post_default1)
                  .into(forumImg3);
              break;
          }
        }
      }
    }else{
      forumContent.setVisibility(View.VISIBLE);
      forumContent.setSingleLine(false);
      forumContent.setMaxLines(2);
    }

    // Driven by imageTotalNum rather than the list size, so the number shown can exceed the three
    // thumbnails drawn.
    if (forumCollectItem.imageTotalNum > 0){
      txtForumImageNum.setVisibility(View.VISIBLE);
      txtForumImageNum.setText("共"+forumCollectItem.imageTotalNum+"张");
    }
    // Only shows the control. reset has already hidden it for items whose flag is false.
    if (forumCollectItem.canPostDel) {
      threadOpCotainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Puts an icon left of the title for elite levels 1 to 3. Any other positive level passes a null
   * drawable, so the title has no icon. Zero or negative levels skip the call and keep the cleared
   * state from reset.
   */
  private void showEliteState(){
    if (forumCollectItem.eliteLevel > 0) {
      Drawable elitePic = null;
      switch (forumCollectItem.eliteLevel) {
        case 1:
          elitePic = context.getResources().getDrawable(R.drawable.icon_elite1);
          break;
        case 2:
          elitePic = context.getResources().getDrawable(R.drawable.icon_elite2);
          break;
        case 3:
          elitePic = context.getResources().getDrawable(R.drawable.icon_elite3);
          break;
        default:
          break;
      }
      forumTitle.setCompoundDrawablesWithIntrinsicBounds(elitePic, null, null, null);
    }
  }

  /**
   * Rewrites only the like count after a successful like, instead of redrawing the whole row.
   */
  private void refreshLikeNum() {
    forumLikeNum.setText(forumCollectItem.likeNum + "");
  }

}
