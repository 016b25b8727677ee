/*
 * Rotating one-line banner of system notices on the home screen; tapping it opens the thread of
 * the notice that is showing. showSystemNotice shows the notice at noticeIndex and starts a
 * Handler loop that moves to the next one every ten seconds. noticeFlag is the switch that loop
 * checks: detaching clears it and attaching sets it again to restart the loop. Notices come from
 * the global notify collection, and taps need the Activity from setActivity.
 */
package com.solvara.diaoyu.view.item.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ThreadDetailActivity;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.widget.AutoVerticalScrollTextView;

public class HomeNotice extends FrameLayout implements View.OnClickListener {
    private Activity activity;
    private View layoutView;

    private AutoVerticalScrollTextView verticalScrollTV;
    private Handler noticeHandler;
    /**
     * Rotation interval in milliseconds, ten seconds.
     */
    private int intvalTime = 10 * 1000;
    /**
     * Index into the global notice list. The rotation and the click handler share it, so a tap
     * opens the notice that is on screen.
     */
    private int noticeIndex = 0;
    private boolean noticeFlag = true;


    public HomeNotice(Context context) {
        super(context);
        initView();
        addEventListeners();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_home_notice, this);
        verticalScrollTV = (AutoVerticalScrollTextView) layoutView.findViewById(R.id.textview_auto_roll);

        // Runs during construction (and again on reattach), so it only sees the notices already
        // in Global.data at that point.
        showSystemNotice();
    }

    private void addEventListeners() {
        verticalScrollTV.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only after a detach has stopped the loop. The first attach after construction
        // finds the flag still true and the loop already started by initView, so no second loop
        // begins.
        if (!noticeFlag) {
            noticeFlag = true;
            showSystemNotice();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        noticeFlag = false;
        if (noticeHandler != null) {
            // Drops the pending runnable so no tick runs while the view is detached.
            noticeHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textview_auto_roll:
                showNotifyDetail();
                break;
        }
    }

    //系统通知
    private void showSystemNotice() {
        // With no notices the banner keeps its layout text and no loop is started.
        if (Global.data.notifyForumCollect.getList().size() >= 1) {
            verticalScrollTV.setText(Global.data.notifyForumCollect.getList().get(noticeIndex).title);

            noticeHandler = new Handler();
            noticeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (noticeFlag) {
                        // Reposting before the update keeps the loop going. The index wraps by the
                        // list size; with three notices it goes 2, then 3, then back to 0.
                        noticeHandler.postDelayed(this, intvalTime);
                        noticeIndex++;
                        verticalScrollTV.next();
                        noticeIndex = noticeIndex % Global.data.notifyForumCollect.getList().size();
                        verticalScrollTV.setText(Global.data.notifyForumCollect.getList().get(noticeIndex).title);
                    }
                }
            }, intvalTime);
        }
    }

    private void showNotifyDetail() {
        if (Global.data.notifyForumCollect.getList().size() >= 1) {
            ForumCollectItem  forumCollectItem  = Global.data.notifyForumCollect.getList().get(noticeIndex);
            Intent intent = new Intent(getContext(), ThreadDetailActivity.class);
            // The detail screen gets the thread URL built from the notice's tid, not the notice
            // object.
            intent.putExtra("url", UrlUtil.threadUrl(forumCollectItem.tid));
            activity.startActivity(intent);
        }
    }



}
