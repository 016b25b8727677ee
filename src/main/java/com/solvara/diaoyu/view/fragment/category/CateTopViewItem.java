/*
 * A single row showing a forum item's flag and title; a click opens ThreadDetailActivity with the
 * URL that UrlUtil.threadUrl builds from the item's tid. show() does not set the text directly. It
 * sends a Message carrying the item to a Handler made in the constructor, and refreashListItem
 * stores the item and updates both labels when that message is handled. The no-argument Handler
 * binds to the looper of the constructing thread, so the constructor must run on a thread that has
 * one, and updates run there.
 */
package com.solvara.diaoyu.view.fragment.category;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.util.UrlUtil;

public class CateTopViewItem extends FrameLayout {

    private View layoutView;
    private TextView txtFlag;
    private TextView txtTitle;

    private ForumCollectItem forumCollectItem;

    private Handler handler;

    public CateTopViewItem(Context context) {
        super(context);
        initView();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                refreashListItem(msg);
            }
        };

        addEventListeners();
    }

    /**
     * Until the message is handled, forumCollectItem is still unset and the labels keep their
     * layout text.
     */
    public void show(ForumCollectItem forumCollectItem) {
        Message message = new Message();
        message.obj = forumCollectItem;
        handler.sendMessage(message);
    }

    private void initView() {
        // Inflating with this as the root attaches the layout to this FrameLayout and returns this
        // view, so the click listener below covers the whole row.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_cate_item, this);
        txtFlag = (TextView) layoutView.findViewById(R.id.forum_item_flag);
        txtTitle = (TextView) layoutView.findViewById(R.id.forum_item_title);
    }

    private void addEventListeners() {
        // The click reads forumCollectItem, which is set only once the message posted by show()
        // has been handled.
        layoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ThreadDetailActivity.class);
                intent.putExtra("url", UrlUtil.threadUrl(forumCollectItem.tid));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
    }

    private void refreashListItem(Message message) {
        forumCollectItem = (ForumCollectItem) message.obj;
        txtFlag.setText(forumCollectItem.flag);
        txtTitle.setText(forumCollectItem.title);
    }
}
