/*
 * Binds one row of a reply list: the thread's time, title, category and post count, followed by
 * one ForumReplyViewItem per reply. The avatar and nickname come from the user fetched once in the
 * constructor, not from the thread. Each setForumItem call clears the old reply rows before adding
 * new ones. A tap on the row opens the thread's detail screen.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.ArrayList;

public class ForumReplyViewItemHolder {

    private Context mContext;

    private View layoutView;

    private ImageView userAvatar;

    private TextView tvUsernickname;

    private TextView tvForumTime;

    private TextView tvForumTitle;

    private TextView tvForumCateTitle;

    private TextView tvForumPostNum;

    private LinearLayout replyContainer;

    private ForumCollectItem forumCollectItem;

    private User user;

    public ForumReplyViewItemHolder(View _layoutView,Context _mContext){
        layoutView=_layoutView;
        mContext=_mContext;
        user= Global.curr.getUser(true);
        initView();
    }

    /**
     * Order matters: reset removes the rows of the previously bound item before showContentDetail
     * adds this item's rows, otherwise rebinding a reused holder would stack replies.
     */
    public void setForumItem(ForumCollectItem item){
        forumCollectItem=item;
        reset();
        showContentDetail();
        addEventListeners();
    }

    private void reset(){
        replyContainer.removeAllViews();
    }

    private void initView(){
        userAvatar=(ImageView)layoutView.findViewById(R.id.avatar);
        tvUsernickname=(TextView)layoutView.findViewById(R.id.user_nickname);
        tvForumTime=(TextView)layoutView.findViewById(R.id.forum_time);
        tvForumTitle=(TextView)layoutView.findViewById(R.id.forum_title);
        tvForumCateTitle=(TextView)layoutView.findViewById(R.id.forum_cate_title);
        tvForumPostNum=(TextView)layoutView.findViewById(R.id.forum_post_num);
        replyContainer=(LinearLayout)layoutView.findViewById(R.id.thread_reply_container);
    }

    private void showContentDetail(){
        // The same user loaded at construction is drawn for every bound item, cropped to a circle.
        Glide.with(mContext).load(Util.userAvatar(user.avatar)).transform(new GlideCircleTransform(mContext)).into(userAvatar);
        tvUsernickname.setText(user.nickname);
        tvForumTime.setText(forumCollectItem.time);
        tvForumTitle.setText("原贴:"+forumCollectItem.title);
        tvForumCateTitle.setText(""+forumCollectItem.cateTitle);
        tvForumPostNum.setText(""+forumCollectItem.postNum);
        showReplyList();
    }

    private void showReplyList(){
        ArrayList<ReplyCollectItem> replyList=forumCollectItem.getReplyList();
        for(int i=0; i<replyList.size(); i++){
            ForumReplyViewItem item=new ForumReplyViewItem(mContext);
            item.showReply(replyList.get(i));
            replyContainer.addView(item);
            // The last row drops its divider; an empty reply list adds no rows at all.
            if(i==replyList.size()-1){
                item.hideLine();
            }
        }
    }

    private void addEventListeners(){
        // Replacing the listener on each bind is harmless, because it reads the forumCollectItem
        // field at click time and so opens the item bound last.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForumDetail(forumCollectItem);
            }
        });
    }

    private void showForumDetail(ForumCollectItem forumCollectItem){
        Intent intent = new Intent(mContext, ThreadDetailActivity.class);
        intent.putExtra("url", UrlUtil.threadUrl(forumCollectItem.tid));
        // Needed because mContext may not be an Activity, and starting an activity from a
        // non-Activity context requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
