/*
 * Shows one reply row, made of the reply text with a fixed prefix and its time, plus a bottom
 * divider that the owner can hide.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;

public class ForumReplyViewItem extends FrameLayout{

    private View layoutView;

    private TextView tvReplyContent;

    private TextView tvReplyTime;

    private View bottomLine;

    private ReplyCollectItem replyCollectItem;

    public ForumReplyViewItem(Context context) {
        super(context);
        initView();
    }

    /**
     * Must follow construction, since showReplyDetail writes into views found by initView; calling
     * it again replaces the text shown.
     */
    public void showReply(ReplyCollectItem _replyCollectItem){
        replyCollectItem=_replyCollectItem;
        showReplyDetail();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden divider takes no space in the layout.
     */
    public void hideLine(){
        bottomLine.setVisibility(View.GONE);
    }

    private void initView(){
        layoutView= LayoutInflater.from(getContext()).inflate(R.layout.include_thread_reply_item_item,this);
        tvReplyContent=(TextView)layoutView.findViewById(R.id.reply_content);
        tvReplyTime=(TextView)layoutView.findViewById(R.id.reply_time);
        bottomLine=(View)layoutView.findViewById(R.id.bottom_line);
    }

    private void showReplyDetail(){
        tvReplyContent.setText("回复："+replyCollectItem.title);
        tvReplyTime.setText(replyCollectItem.time);
    }
}
