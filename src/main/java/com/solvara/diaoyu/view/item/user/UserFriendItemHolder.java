/*
 * Binds one feed row for a post by another user: avatar, nickname, level, text, time, liker names,
 * replies, images, counts and a follow label. setData stores the item, reset hides or blanks every
 * optional part, and showDetail then reveals only what the item has, so a reused row keeps nothing
 * from its previous item. Taps on the row, the image area or show-more open the thread page, while
 * the follow label, reply count and like count start a follow toggle, the reply screen and a like
 * request. The follow and like requests are asynchronous and write their result into the item
 * bound at tap time, redrawing only if the holder still shows it. Actions that need a user send a
 * login-redirect broadcast when the current uid is 0.
 */
package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserFriendCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子（动态）Item
 */
public class UserFriendItemHolder implements View.OnClickListener {

    /**
     * Root view of the row; its own click listener opens the thread detail, separate from the
     * child clicks handled in onClick.
     */
    private View layoutView;
    private Context mContext;
    private ImageView userAvatar;
    private TextView txtNickname;
    private TextView txtLevel;
    private TextView forumContent;
    private TextView txtTime;
    private TextView txtFollowButton;
    private TextView txtLikeUser;
    private ImageView btnSupport;
    private LinearLayout forumImageContainer;
    private ImageView forumOneImg;
    private ImageView forumBothImg1;
    private ImageView forumBothImg2;
    private ImageView forumImg1;
    private ImageView forumImg2;
    private ImageView forumImg3;

    private View llForumImage3;
    private LinearLayout likeListContainer;
    private LinearLayout llReplyListContainer;
    private LinearLayout replyListContainer;
    private LinearLayout showMoreContainer;
    private View txtSpliteView;
    private TextView txtPostNum;
    private TextView txtLikeNum;
    private TextView txtForumImageNum;
    private TextView txtCity;

    /**
     * Item currently bound by setData; the follow and like callbacks compare their captured item
     * to this field to tell whether the row has since been rebound.
     */
    private UserFriendCollectItem friendCollectItem;
    /**
     * Current user, read again in followUser before each request, so a login made after
     * construction is seen there.
     */
    private User user;

    /**
     * The holder is built once per row view and reused through setData. The user is read once
     * here, and followUser reads it again before each request. initView must run before
     * addEventListeners, because the listeners are attached to the views it looks up.
     */
    public UserFriendItemHolder(Context context, View view) {
        mContext = context;
        layoutView = view;
        user = Global.curr.getUser(true);
        initView();
        addEventListeners();
    }

    /**
     * Called for each bind; reset must run first because showDetail only turns parts on and never
     * hides them.
     */
    public void setData(UserFriendCollectItem item) {
        friendCollectItem = item;
        reset();
        showDetail();
    }

    /**
     * 重置界面
     */
    private void reset() {
        forumContent.setVisibility(View.GONE);// 文字内容
        forumImageContainer.setVisibility(View.GONE);
        forumOneImg.setVisibility(View.GONE);
        forumBothImg1.setVisibility(View.GONE);
        forumBothImg2.setVisibility(View.GONE);
        llForumImage3.setVisibility(View.GONE);
        forumImg1.setVisibility(View.GONE);
        forumImg2.setVisibility(View.GONE);
        forumImg3.setVisibility(View.GONE);
        likeListContainer.setVisibility(View.GONE);
        llReplyListContainer.setVisibility(View.GONE);
        txtForumImageNum.setVisibility(View.GONE);
        showMoreContainer.setVisibility(View.GONE);
        txtSpliteView.setVisibility(View.GONE);

        // Reply rows are added fresh on every bind, so without this they would pile up across
        // reuse.
        replyListContainer.removeAllViews();

        txtCity.setText("");

        // 重置点赞用户列表
        txtLikeUser.setText("");

        // 重置点赞按钮
        Drawable likeDrawable = mContext.getResources().getDrawable(R.drawable.icon_support);
        // The like icon goes back to the inactive drawable here because refreshLikeStatus only
        // switches to the active one. Bounds must be set because setCompoundDrawables draws a
        // drawable at its own bounds, which start empty.
        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
        txtLikeNum.setCompoundDrawables(likeDrawable, null, null, null);

    }

    /**
     * Looks up every child view once; later methods use these fields without null checks, so the
     * inflated layout must contain each id.
     */
    private void initView() {
        userAvatar = (ImageView) layoutView.findViewById(R.id.avatar);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
        txtLevel = (TextView) layoutView.findViewById(R.id.user_level);
        forumContent = (TextView) layoutView.findViewById(R.id.forum_content);
        txtTime = (TextView) layoutView.findViewById(R.id.time);
        txtLikeUser = (TextView) layoutView.findViewById(R.id.like_user);
        txtFollowButton = (TextView) layoutView.findViewById(R.id.follow_btn);
        btnSupport = (ImageView) layoutView.findViewById(R.id.support);
        forumImageContainer = (LinearLayout) layoutView.findViewById(R.id.forum_image_list);
        forumOneImg = (ImageView) layoutView.findViewById(R.id.forum_image_full);
        forumBothImg1 = (ImageView) layoutView.findViewById(R.id.forum_both_image_1);
        forumBothImg2 = (ImageView) layoutView.findViewById(R.id.forum_both_image_2);
        llForumImage3 = layoutView.findViewById(R.id.ll_forum_image_3);
        forumImg1 = (ImageView) layoutView.findViewById(R.id.forum_image_1);
        forumImg2 = (ImageView) layoutView.findViewById(R.id.forum_image_2);
        forumImg3 = (ImageView) layoutView.findViewById(R.id.forum_image_3);
        likeListContainer = (LinearLayout) layoutView.findViewById(R.id.ll_like_container);
        llReplyListContainer = (LinearLayout) layoutView.findViewById(R.id.ll_reply_container);
        replyListContainer = (LinearLayout) layoutView.findViewById(R.id.reply_container);
        showMoreContainer = (LinearLayout) layoutView.findViewById(R.id.load_more);
        txtPostNum = (TextView) layoutView.findViewById(R.id.forum_post_num);
        txtLikeNum = (TextView) layoutView.findViewById(R.id.forum_like_num);
        txtForumImageNum = (TextView) layoutView.findViewById(R.id.forum_image_num);
        txtSpliteView = layoutView.findViewById(R.id.load_more_splite);
        txtCity = (TextView) layoutView.findViewById(R.id.city);
    }

    /**
     * Five child views share this holder's onClick; a tap on one of them is handled by that child
     * and does not reach the row listener.
     */
    private void addEventListeners() {
        txtFollowButton.setOnClickListener(this);
        forumImageContainer.setOnClickListener(this);
        showMoreContainer.setOnClickListener(this);
        txtPostNum.setOnClickListener(this);
        txtLikeNum.setOnClickListener(this);

        // 整个view 点击
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThreadDetail();
            }
        });
    }

    /**
     * Reads every value from friendCollectItem.forumCollectItem, so the item and its like, reply
     * and image lists must be non-null.
     */
    private void showDetail() {
        Glide.with(mContext)
                .load(friendCollectItem.forumCollectItem.avatar)
                .transform(new GlideCircleTransform(mContext))
                .into(userAvatar);
        txtNickname.setText(friendCollectItem.forumCollectItem.nickname);
        txtLevel.setText("LV " + friendCollectItem.forumCollectItem.level);

        //贴子内容
        forumContent.setVisibility(View.VISIBLE);
        forumContent.setText(friendCollectItem.forumCollectItem.content);

        //时间
        txtTime.setText(friendCollectItem.forumCollectItem.time);

        //显示点赞人列表
        if (friendCollectItem.forumCollectItem.getLikeList().size() > 0) {
            likeListContainer.setVisibility(View.VISIBLE);
            // Nicknames are joined with ", ", e.g. likers Ann and Bo give "Ann, Bo"; the span
            // offsets below depend on this exact separator.
            String strLikeNickname = "";
            int searchFrom = 0;
            for (int i = 0; i < friendCollectItem.forumCollectItem.getLikeList().size(); i++) {
                if (i == 0) {
                    strLikeNickname = strLikeNickname + friendCollectItem.forumCollectItem.getLikeList().get(i).nickname;
                } else {
                    strLikeNickname = strLikeNickname + ", " + friendCollectItem.forumCollectItem.getLikeList().get(i).nickname;
                }
            }

            SpannableStringBuilder styleBuilder = new SpannableStringBuilder(strLikeNickname);
            // Starts from a builder with no spans, so only the per-name spans set below are
            // present.
            styleBuilder.clearSpans();

            for (int i = 0; i < friendCollectItem.forumCollectItem.getLikeList().size(); i++) {

                User tmpUser = friendCollectItem.forumCollectItem.getLikeList().get(i);

                //用户名昵称在文字中的位置
                int nameStartPos = searchFrom;
                // Offsets are counted, not searched: each name ends at start plus its length and
                // the next starts two chars later to skip ", ". For "Ann, Bo": Ann spans 0–3,
                // searchFrom becomes 5, Bo spans 5–7.
                int nameEndPos = nameStartPos + tmpUser.nickname.length();
                searchFrom = nameEndPos + 2;

                // Each name gets its own span built from that liker's User, so a tap acts on the
                // matching person.
                UserLikeClickableSpan userLikeClickableSpan =
                        new UserLikeClickableSpan(tmpUser, mContext);
                styleBuilder.setSpan(userLikeClickableSpan, nameStartPos, nameEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            txtLikeUser.setText(styleBuilder);
            // Without LinkMovementMethod the clickable spans receive no taps.
            txtLikeUser.setMovementMethod(LinkMovementMethod.getInstance());
        }


        //显示评论列表
        if (friendCollectItem.forumCollectItem.getReplyList().size() > 0) {
            llReplyListContainer.setVisibility(View.VISIBLE);

            // One reply view is created and added per reply in the list, with no cap on how many
            // are shown.
            for (int i = 0; i < friendCollectItem.forumCollectItem.getReplyList().size(); i++) {
                UserFriendReplyItemView replyItemView = new UserFriendReplyItemView(mContext);
                replyItemView.setData(friendCollectItem.forumCollectItem.getReplyList().get(i));
                replyListContainer.addView(replyItemView);
            }
        }

        //显示更多按钮
        if (friendCollectItem.forumCollectItem.getReplyList().size() >= 5) {
            // The show-more divider and button appear only at five or more replies; with four they
            // stay hidden from reset.
            txtSpliteView.setVisibility(View.VISIBLE);
            showMoreContainer.setVisibility(View.VISIBLE);
        }

        //关注按钮
        refreshFollowStatus();

        //点赞按钮
        refreshLikeStatus();

        //贴子图片
        showThreadImage();

        //评论数、点赞数
        txtPostNum.setText(friendCollectItem.forumCollectItem.postNum + "");
        // Counts are turned into strings first, since setText with an int would look it up as a
        // string resource id.
        txtLikeNum.setText(friendCollectItem.forumCollectItem.likeNum + "");

        // The label uses imageTotalNum, which can exceed the at most three images laid out by
        // showThreadImage; it stays hidden when the total is 0.
        if (friendCollectItem.forumCollectItem.imageTotalNum > 0) {
            txtForumImageNum.setVisibility(View.VISIBLE);
            txtForumImageNum.setText("共" + friendCollectItem.forumCollectItem.imageTotalNum + "张");
        }
        txtCity.setText(friendCollectItem.forumCollectItem.city);
    }

    /**
     * 刷新点赞状态
     */
    private void refreshLikeStatus() {
        // Only the active case is handled; the inactive drawable was already put back by reset.
        if (friendCollectItem.forumCollectItem.isLike) {
            Drawable likeDrawable = mContext.getResources().getDrawable(R.drawable.icon_support_active);
            likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
            txtLikeNum.setCompoundDrawables(likeDrawable, null, null, null);
        }
    }

    /**
     * 刷新关注状态
     */
    private void refreshFollowStatus() {
        // Label follows item.isFollow; followUser calls this again after a successful toggle.
        if (friendCollectItem.isFollow) {
            txtFollowButton.setText("已关注");
        } else {
            txtFollowButton.setText("关注");
        }
    }

    /**
     * 显示贴子图片
     */
    private void showThreadImage() {
        //贴子图片
        if (friendCollectItem.forumCollectItem.getImageList().size() > 0) {
            // The image list size picks one of three layouts: a single full-width view, a pair, or
            // a row of three.
            Log.i("FishViewShow", "show forum list");
            //贴子图片
            ForumCollectItem forumCollectItem = friendCollectItem.forumCollectItem;
            forumImageContainer.setVisibility(View.VISIBLE);
            // One image goes into the full-width view with its own placeholder.
            if (forumCollectItem.getImageList().size() == 1) { //单张图片

                for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
                    switch (i) {
                        case 0:
                            forumOneImg.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default3)
                                    .into(forumOneImg);
                            break;
                        default:
                            break;
                    }
                }
            } else if (forumCollectItem.getImageList().size() == 2) { //两张
                // Two images fill the pair of views, index 0 then index 1.
                for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
                    switch (i) {
                        case 0:
                            forumBothImg1.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg1);
                            break;
                        case 1:
                            forumBothImg2.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default2)
                                    .into(forumBothImg2);
                            break;
                        default:
                            break;
                    }
                }
            } else { //等于3张，或者大于3张
                // Three or more images fill the three slots by index 0–2; any higher index falls
                // to default and is not shown. With five images, three are drawn and the count
                // label shows the total of five.
                for (int i = 0; i < forumCollectItem.getImageList().size(); i++) {
                    switch (i) {
                        case 0:
                            forumImg1.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg1);
                            break;
                        case 1:
                            forumImg2.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg2);
                            break;
                        case 2:
                            llForumImage3.setVisibility(View.VISIBLE);
                            forumImg3.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(forumCollectItem.getImageList().get(i))
                                    .asBitmap()
                                    .placeholder(R.drawable.bg_post_default1)
                                    .into(forumImg3);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // With no images the text is allowed to wrap but capped at two lines.
            forumContent.setVisibility(View.VISIBLE);
            forumContent.setSingleLine(false);
            forumContent.setMaxLines(2);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the five children registered in addEventListeners; the image
        // area and show-more both open the thread page.
        switch (v.getId()) {
            case R.id.forum_image_list: //贴子详情
            case R.id.load_more:
                showThreadDetail();
                break;

            case R.id.follow_btn:
                followUser();
                break;

            //跳转到回复
            case R.id.forum_post_num:
                showReply();
                break;

            //点赞
            case R.id.forum_like_num:
                sendLike();
                break;
        }
    }

    /**
     * 贴子详情
     */
    private void showThreadDetail() {
        // The thread page is opened by a URL built from the post's tid.
        Intent threadIntent = new Intent(mContext, ThreadDetailActivity.class);
        String url = UrlUtil.threadUrl(friendCollectItem.forumCollectItem.tid);

        threadIntent.putExtra("url", url);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
        threadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(threadIntent);
    }

    /**
     * 关注用户
     */
    private void followUser() {

        // Re-read so the check below uses the user as of this tap.
        user = Global.curr.getUser(true);
        // A uid of 0 counts as not logged in; a broadcast is sent instead of any request.
        if (user.uid == 0) {
            mContext.sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
            return;
        }
        // The item is captured now because the row may be rebound to another item before the
        // response comes back.
        final UserFriendCollectItem item = friendCollectItem;
        // Following oneself is refused locally with a toast and no request.
        if (friendCollectItem.forumCollectItem.uid == user.uid) {
            Toast.makeText(mContext.getApplicationContext(), R.string.deny_follow_self, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The add request is the default; if the item is already followed the delete request
            // is sent instead, so each tap toggles.
            String url = "https://www.fishing-app.example/api/follow/add.html?uid=" + user.uid + "&fuid=" + friendCollectItem.forumCollectItem.uid;
            if (friendCollectItem.isFollow) {
                url = "https://www.fishing-app.example/api/follow/del.html?uid=" + user.uid + "&fuid=" + friendCollectItem.forumCollectItem.uid;
            }

            ServerHttp.getInstance().sendGet(url, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        // Only a code of 1 changes state; any other code leaves the item and label
                        // as they are with no message.
                        int code = result.getInt("retisok");
                        String message = "关注成功";
                        if (code == 1) {
                            // Flips the captured item's state; the message says unfollowed when
                            // the new state is false, followed otherwise.
                            item.isFollow = item.isFollow ? false : true;
                            if (!item.isFollow) {
                                message = "取消关注成功";
                            }
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            // Views are redrawn only if this holder still shows the same item;
                            // otherwise the change lives on in the item for its next bind.
                            if (item == friendCollectItem) {
                                refreshFollowStatus();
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
     * 弹出界面，准备回复
     */
    private void showReply() {
        // Same not-logged-in rule as followUser: a uid of 0 sends the login-redirect broadcast.
        if (Global.curr.getUser(true).uid == 0) {
            mContext.sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
        } else {
            Bundle bundle = new Bundle();
            // The reply screen gets the post's tid, replyId and type as strings and the category
            // id as an int.
            bundle.putString("tid", "" + friendCollectItem.forumCollectItem.tid);
            bundle.putString("replyId", "0");
            bundle.putString("type", "1");
            bundle.putInt("cateid", friendCollectItem.forumCollectItem.cateId);

            Intent i = new Intent(mContext, ReplyActivity.class);
            i.putExtras(bundle);
            mContext.startActivity(i);
        }
    }

    /**
     * 处理点赞事件
     */
    private void sendLike() {
        Log.i("FishViewLoad", "show like");
        if (Global.curr.getUser(true).uid == 0) {
            mContext.sendBroadcast(new Intent("com.diaoyu365.com.login.redirect"));
        } else {
            // The request's uid comes from getLoggedInUser, while the login check above uses
            // getUser(true).
            User user = Global.curr.getLoggedInUser();
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("uid", "" + user.uid);
            para.put("type", "1");
            para.put("id", "" + friendCollectItem.forumCollectItem.tid);
            para.put("replyid", "0");
            // Captured so the result updates the item that was tapped even if the row is rebound
            // meanwhile.
            final UserFriendCollectItem item = friendCollectItem;

            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/feed/addLike.html", para, new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            try {
                                int code = result.getInt("retisok");
                                // A code of 0 shows the server's message and changes nothing; any
                                // other code is taken as success.
                                if (code == 0) {
                                    String message = result.getString("retmessage");
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                } else {
                                    // The like count and flag are updated locally rather than
                                    // refetched, e.g. 7 likes becomes 8 and the icon turns active
                                    // if the row still shows this item.
                                    item.forumCollectItem.likeNum++;
                                    item.forumCollectItem.isLike = true;
                                    Toast.makeText(mContext, R.string.like_success_message, Toast.LENGTH_SHORT).show();
                                    if (item == friendCollectItem) {
                                        refreshLikeStatus();
                                        txtLikeNum.setText(item.forumCollectItem.likeNum + "");
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
    }
}
