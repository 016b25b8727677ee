/*
 * A list row for one forum category. It inflates its own layout, shows the category's icon, title,
 * description and post count, and opens ThreadListActivity with the category as the "cate" extra
 * when tapped. showCate does not touch the views itself: it posts the item to a Handler, whose
 * handleMessage stores it and repaints the row.
 */
package com.solvara.diaoyu.view.item.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadListActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;

public class ForumCateViewItem extends FrameLayout {
    private Context context;
    private View viewContainer;
    private Handler handler;
    private ImageView forumCateIcon;
    private TextView forumCateTitel;
    private TextView forumCateDesc;
    private TextView forumCatePostNum;

    private ForumCateCollectItem forumCateCollectItem;

    public ForumCateViewItem(Context context) {
        super(context);

        this.context = context;

        initView();
        addEventListeners();

        // The no-argument Handler binds to the Looper of the thread that runs this constructor, so
        // the item passed to showCate is drawn on that thread even when showCate is called from
        // another one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                refreshCateItem(msg);
            }
        };
    }

    private void initView() {
        // Inflating with this as the root attaches the layout to this FrameLayout and returns
        // this, so viewContainer is the item itself.
        viewContainer = LayoutInflater.from(getContext()).inflate(R.layout.include_thread_cate_item, this);

        forumCateIcon = (ImageView) viewContainer.findViewById(R.id.forum_cate_icon);
        forumCateTitel = (TextView) viewContainer.findViewById(R.id.forum_cate_title);
        forumCateDesc = (TextView) viewContainer.findViewById(R.id.forum_cate_desc);
        forumCatePostNum = (TextView) viewContainer.findViewById(R.id.forum_cate_post_num);
    }

    private void addEventListeners() {
        viewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Sends the item that refreshCateItem last stored, not one still waiting in the
                // handler's queue.
                bundle.putSerializable("cate", forumCateCollectItem);

                Intent intent = new Intent(context, ThreadListActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    public void showCate(ForumCateCollectItem cateItem) {
        Message message = new Message();
        message.obj = cateItem;
        handler.sendMessage(message);
    }

    private void refreshCateItem(Message message) {
        forumCateCollectItem = (ForumCateCollectItem) message.obj;

        Glide.with(context).load(forumCateCollectItem.icon).into(forumCateIcon);

        forumCateTitel.setText(forumCateCollectItem.title);
        forumCateDesc.setText(forumCateCollectItem.describe);

        forumCatePostNum.setText(forumCateCollectItem.postNum);
    }
}
