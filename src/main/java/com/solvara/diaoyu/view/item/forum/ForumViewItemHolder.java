/*
 * Binds one ForumCollectItem to a reused post row and connects the row's taps to user, thread and
 * server actions. setForumItem stores the item and the favorite flag and calls reset to hide every
 * optional view. It then calls showContentDetail, which fills the text fields and picks an image
 * layout from the number of images, and finally replaces the click listeners. The listeners read
 * the holder's current item field at click time, so after a rebind they act on the new item. A
 * like sends a POST and updates the shared item object; cancelling a favorite sends a GET and
 * hides the cancel controls.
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:论坛帖子控件
 */
public class ForumViewItemHolder {
    /**
     * These views are public and are filled once by initView from the layout given to the
     * constructor.
     */
    public ImageView userAvatar;
    public TextView userNickname;
    public TextView forumTitle;
    public TextView forumContent;
    public TextView forumPostNum;
    public TextView forumLikeNum;
    public TextView forumLocation;
    public TextView forumTime;
    public View btnForumPost;
    public View btnForumLike;

    public LinearLayout forumImageContainer;

    public ImageView forumOneImg;

    public ImageView forumBothImg1;
    public ImageView forumBothImg2;

    public ImageView forumImg1;
    public ImageView forumImg2;
    public ImageView forumImg3;

    /**
     * The item bound now; setForumItem replaces it, and every click listener and the like callback
     * read it.
     */
    private ForumCollectItem forumCollectItem;

    private View layoutView;

    /**
     * Holds the single full-width image; it is shown only when the item has exactly one image.
     */
    private View fullImageContainer;

    /**
     * Parent of forumImg3; reset hides it, so the three-image case must show it as well as the
     * image.
     */
    private View llForumImage3;

    /**
     * Play marker over the single image, shown only when videoUrl is non-empty.
     */
    private ImageView imgPlay;

    private Context mContext;

    /**
     * Shows the total image count, which comes from imageTotalNum and not from the size of the
     * image list.
     */
    private TextView txtForumImageNum;

    /**
     * Cancel-favorite controls, visible only when isFavoriteThread was passed as true.
     */
    private View threadOpCotainer;
    private TextView threadOpBtn;

    //是否在个人中心收藏我的帖子
    private boolean isFavoriteThread = false;

    public ForumViewItemHolder(View layoutView, Context context) {
        this.layoutView = layoutView;
        this.mContext = context;
        this.initView();
    }

    /**
     * Order matters: reset must run before showContentDetail, because showContentDetail only turns
     * views on and never hides what an earlier item showed.
     */
    public void setForumItem(ForumCollectItem forumCollectItem, boolean isFavorityThread) {
        this.forumCollectItem = forumCollectItem;
        this.isFavoriteThread = isFavorityThread;

        reset();
        showContentDetail();
        //需要添加相关的监听器
        this.addEventListeners();
    }

    /**
     * Puts every optional view back to hidden or default: no elite icon, like not selected,
     * content hidden and on one line, and all image views and containers gone.
     */
    private void reset()
    {
        forumTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        forumLikeNum.setSelected(false);
        forumContent.setVisibility(View.GONE);
        forumContent.setSingleLine();
        txtForumImageNum.setVisibility(View.GONE);

        forumImageContainer.setVisibility(View.GONE);
        forumOneImg.setVisibility(View.GONE);
        forumBothImg1.setVisibility(View.GONE);
        forumBothImg2.setVisibility(View.GONE);
        llForumImage3.setVisibility(View.GONE);
        forumImg1.setVisibility(View.GONE);
        forumImg2.setVisibility(View.GONE);
        forumImg3.setVisibility(View.GONE);
        fullImageContainer.setVisibility(View.GONE);
        imgPlay.setVisibility(View.GONE);
        threadOpCotainer.setVisibility(View.GONE);

    }

    private void initView() {
        userAvatar = (ImageView) layoutView.findViewById(R.id.user_img_avatar);
        userNickname = (TextView) layoutView.findViewById(R.id.user_nickname);
        forumTime = (TextView) layoutView.findViewById(R.id.time);
        forumTitle = (TextView) layoutView.findViewById(R.id.forum_title);
        forumContent = (TextView) layoutView.findViewById(R.id.forum_content);
        forumPostNum = (TextView) layoutView.findViewById(R.id.forum_post_num);
        forumLikeNum = (TextView) layoutView.findViewById(R.id.forum_like_num);
        forumLocation = (TextView) layoutView.findViewById(R.id.location);

        btnForumPost = layoutView.findViewById(R.id.forum_post_btn);
        btnForumLike = layoutView.findViewById(R.id.forum_like_btn);

        forumImageContainer = (LinearLayout) layoutView.findViewById(R.id.forum_image_list);
        forumOneImg = (ImageView) layoutView.findViewById(R.id.forum_image_full);

        forumBothImg1 = (ImageView) layoutView.findViewById(R.id.forum_both_image_1);
        forumBothImg2 = (ImageView) layoutView.findViewById(R.id.forum_both_image_2);

        llForumImage3 = layoutView.findViewById(R.id.ll_forum_image_3);

        forumImg1 = (ImageView) layoutView.findViewById(R.id.forum_image_1);
        forumImg2 = (ImageView) layoutView.findViewById(R.id.forum_image_2);
        forumImg3 = (ImageView) layoutView.findViewById(R.id.forum_image_3);
        txtForumImageNum = (TextView) layoutView.findViewById(R.id.forum_image_num);

        fullImageContainer = layoutView.findViewById(R.id.forum_image_full_con);
        imgPlay = (ImageView) layoutView.findViewById(R.id.forum_image_play);

        threadOpCotainer = layoutView.findViewById(R.id.thread_op_container);
        threadOpBtn = (TextView) layoutView.findViewById(R.id.thread_cancel_btn);



    }

    private void showContentDetail() {
        Glide.with(mContext).load(forumCollectItem.avatar)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(mContext)})
                .into(userAvatar);

        userNickname.setText(forumCollectItem.nickname);
        forumTitle.setText(forumCollectItem.title);
        forumContent.setText(forumCollectItem.content);
        forumTime.setText(forumCollectItem.time);
        // Counts are joined with an empty string because setText(int) would treat the int as a
        // string resource id.
        forumPostNum.setText(forumCollectItem.postNum + "");
        forumLikeNum.setText(forumCollectItem.likeNum + "");
        forumLocation.setText(forumCollectItem.city);

        // The image layout follows the list size: one image uses the full-width view, two use the
        // pair views, and three or more use the three-slot grid; with none, the content text is
        // shown instead.
        if (forumCollectItem.getImageList().size() > 0) {
            Log.i("FishViewShow", "show forum list");
            forumImageContainer.setVisibility(View.VISIBLE);

            if (forumCollectItem.getImageList().size() == 1) {
                fullImageContainer.setVisibility(View.VISIBLE);

                if(forumCollectItem.videoUrl.length() > 0) {
                    imgPlay.setVisibility(View.VISIBLE);
                }
                // With exactly one image the loop runs once, so only case 0 applies.
                for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
                    switch (i) {
                        case 0:
                            forumOneImg.setVisibility(View.VISIBLE);
                            Glide
                                    .with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default3)
                                    .into(forumOneImg);
                            break;
                    }
                }
            } else if (forumCollectItem.getImageList().size() == 2) {
                for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
                    switch (i) {
                        case 0:
                            forumBothImg1.setVisibility(View.VISIBLE);
                            Glide
                                    .with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg1);
                            break;
                        case 1:
                            forumBothImg2.setVisibility(View.VISIBLE);
                            Glide
                                    .with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg2);
                            break;
                    }
                }
            } else {
                // Sizes of three or more land here; a list of five fills the slots from indices 0
                // to 2 and skips the rest, since the switch has no other cases.
                for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
                    switch (i) {
                        case 0:
                            forumImg1.setVisibility(View.VISIBLE);
                            Glide
                                    .with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg1);
                            break;
                        case 1:
                            forumImg2.setVisibility(View.VISIBLE);
                            Glide
                                    .with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg2);
                            break;
                        case 2:
                            llForumImage3.setVisibility(View.VISIBLE);
                            forumImg3.setVisibility(View.VISIBLE);
                            Glide
                                    .with(mContext)
                                    .load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg3);
                            break;
                    }
                }
            }
        } else {
            // Without images the content is shown on up to two lines, undoing the single-line
            // setting from reset.
            forumContent.setVisibility(View.VISIBLE);
            forumContent.setSingleLine(false);
            forumContent.setMaxLines(2);
        }
        // For an imageTotalNum of 5 the label reads "共5张"; it is shown whenever the count is
        // positive, whichever layout was chosen above.
        if (forumCollectItem.imageTotalNum > 0) {
            txtForumImageNum.setVisibility(View.VISIBLE);
            txtForumImageNum.setText("共" + forumCollectItem.imageTotalNum + "张");
        }

        // The selected state marks the like count as already liked; reset cleared it for the
        // earlier item.
        forumLikeNum.setSelected(forumCollectItem.isLike);
        //精选帖子则显示图片
        this.showEliteStatus();

        //是否从我的收藏里面过来的
        if (isFavoriteThread) {
            threadOpCotainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The like callback uses this after it increments likeNum, so the text shows the local count
     * without a reload.
     */
    private void refreshLikeNum() {
        forumLikeNum.setText(forumCollectItem.likeNum + "");
    }

    private void showEliteStatus() {
        // Levels 1 to 3 each pick an icon drawn left of the title; any other positive level leaves
        // drawable null, so no icon appears, and level 0 or below keeps the icon cleared by reset.
        if (forumCollectItem.eliteLevel > 0) {
            Drawable drawable = null;
            switch (forumCollectItem.eliteLevel) {
                case 1:
                    drawable = mContext.getResources().getDrawable(R.drawable.icon_elite1);
                    break;
                case 2:
                    drawable = mContext.getResources().getDrawable(R.drawable.icon_elite2);
                    break;
                case 3:
                    drawable = mContext.getResources().getDrawable(R.drawable.icon_elite3);
                    break;
            }
            forumTitle.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * Called on each bind; setOnClickListener replaces the earlier listeners, and each listener
     * reads the forumCollectItem field when clicked rather than a copy taken at bind time.
     */
    private void addEventListeners() {
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUserHome(forumCollectItem);
            }
        });

        forumPostNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForumToBottom(forumCollectItem);
            }
        });

        btnForumLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                likeForum(forumCollectItem);
            }
        });

        // A tap elsewhere on the row opens the thread page; the avatar, reply count, like button
        // and cancel button handle their own taps through their own listeners.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForumDetail(forumCollectItem);
            }
        });

        threadOpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFavoriteThread();
            }
        });
    }

    /**
     * Builds a User with only uid, avatar and nickname and passes it as a Serializable under
     * "user"; NEW_TASK lets the start work from a non-Activity context.
     */
    private void showUserHome(ForumCollectItem forumCollectItem) {
        User user = new User();
        user.uid = forumCollectItem.uid;
        user.avatar = forumCollectItem.avatar;
        user.nickname = forumCollectItem.nickname;

        Intent intent = new Intent(mContext, UserHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void showForumDetail(ForumCollectItem forumCollectItem) {
        Intent intent = new Intent(mContext, ThreadDetailActivity.class);
        // The thread page opens with a URL that UrlUtil builds from the thread id.
        intent.putExtra("url", UrlUtil.threadUrl(forumCollectItem.tid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    //显示帖子下面的回帖列表
    private void showForumToBottom(ForumCollectItem forumCollectItem) {
        // Same target activity as showForumDetail, but with the URL from threadBottomUrl.
        Intent intent = new Intent(mContext, ThreadDetailActivity.class);
        intent.putExtra("url", UrlUtil.threadBottomUrl(forumCollectItem.tid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void likeForum(final ForumCollectItem forumCollectItem) {
        // getUser(true) returning uid 0 counts as not logged in; this action string is broadcast
        // and no request is sent.
        User user = Global.curr.getUser(true);
        if(user.uid == 0)
        {
            mContext.sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
        } else {
            // The request carries the logged-in user's uid, type 1, the thread id as id, and
            // replyid 0.
            user = Global.curr.getLoggedInUser();
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("uid", user.uid + "");
            paramsMap.put("type", "1");
            paramsMap.put("id", forumCollectItem.tid + "");
            paramsMap.put("replyid", "0");
            ServerHttp.getInstance().sendPost("https://www.fishing-forum.example/api/feed/addLike.html", paramsMap, new ServerCallback() {
                public void success(JSONObject result) {
                    try {
                        int code = result.getInt("retisok");
                        // A retisok of 0 means failure and the server's message is shown; any
                        // other value counts as success.
                        if (code == 0) {
                            String message = result.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "操作成功", Toast.LENGTH_SHORT).show();

                            // The shared item object is updated even if this row now shows another
                            // post (likeNum 7 becomes 8, for example), so the next bind of that
                            // item shows the new count.
                            forumCollectItem.isLike = true;
                            forumCollectItem.likeNum = forumCollectItem.likeNum + 1;
                            // The views are updated only if the holder is still bound to the liked
                            // item; if it was rebound while the request was pending, these views
                            // now belong to another post.
                            if (ForumViewItemHolder.this.forumCollectItem == forumCollectItem) {
                                //设置点击之后的状态
                                forumLikeNum.setSelected(true);
                                //设置点赞数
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
     * Sends a GET with uid, type 1 and the thread id as query parameters; on success, only this
     * row's cancel controls are hidden and the row itself stays.
     */
    private void cancelFavoriteThread() {
        User user = Global.curr.getUser(true);
        String url = "https://www.fishing-forum.example/api/feed/toggleFavThread.html" + "?uid=" + user.uid + "&type=1&id=" + forumCollectItem.tid;

        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            public void success(JSONObject result) {
                try {
                    // Same rule as the like call: a retisok of 0 shows the server message, and any
                    // other value counts as success.
                    int code = result.getInt("retisok");
                    if (code == 0) {
                        String message = result.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                        threadOpCotainer.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
