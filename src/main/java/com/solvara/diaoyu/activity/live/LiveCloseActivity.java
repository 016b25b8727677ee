/*
 * Shows a summary screen for a live stream. The LiveCollectItem passed in the "live" extra
 * supplies the host avatar, nickname and interval time, and the single button only closes the
 * screen. initView must run before showLiveDetail, since showLiveDetail writes into the views that
 * initView finds.
 */
package com.solvara.diaoyu.activity.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;

public class LiveCloseActivity extends BaseActivity {

    private User user;
    private LiveCollectItem liveCollectItem;
    private ImageView avatarImage;
    private TextView txtNickname;
    private TextView txtTime;
    private TextView btnClose;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_live_close);

        user = Global.curr.getUser(true);
        // Requires the launching intent to carry extras with a "live" entry of type
        // LiveCollectItem; a missing bundle or an entry of another type makes this line throw.
        liveCollectItem = (LiveCollectItem) getIntent().getExtras().get("live");
        initView();

        showLiveDetail();
    }

    private void initView() {

        avatarImage = (ImageView) findViewById(R.id.avatar);
        txtNickname = (TextView) findViewById(R.id.nickname);
        txtTime = (TextView) findViewById(R.id.time);

        // The view id is btn_start, but on this screen the button only finishes the activity.
        btnClose = (TextView) findViewById(R.id.btn_start);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showLiveDetail() {
        // Glide loads the avatar asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this).load(liveCollectItem.user.avatar).into(avatarImage);
        txtNickname.setText(liveCollectItem.user.nickname);
        txtTime.setText(liveCollectItem.intervalTime);
    }
}
