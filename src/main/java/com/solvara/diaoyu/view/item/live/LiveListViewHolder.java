/*
 * Binds one live-stream entry to an existing list row and decides which screen a tap on that row
 * opens. The constructor looks up the child views once. Each setData call fills them from the item
 * and attaches the click listener again, so the holder can be reused for different items. A tap
 * does nothing unless the main activity reports a login. Ended streams (status 2) open the replay
 * screen directly. Other streams first ask the server for the stream detail, then open either the
 * closed-stream screen or the player, depending on the reply's code.
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.live.LiveCloseActivity;
import com.solvara.diaoyu.activity.live.LivePastPlayActivity;
import com.solvara.diaoyu.activity.live.LivePlayActivity;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListViewHolder {

    private Context mContext;
    private View layoutView;
    private LiveCollectItem liveCollectItem;
    /**
     * Read once when the holder is built; its uid is what loadLiveDetial sends, so a later change
     * of the current user is not picked up here.
     */
    private User user = Global.curr.getUser(true);

    private ImageView pic;

    private TextView txtTitle;

    private TextView txtTime;

    private TextView txtClickNum;

    private TextView txtNickname;

    public LiveListViewHolder(Context context, View view) {

        mContext = context;
        layoutView = view;
        initView();
    }

    public void setData(LiveCollectItem data) {

        liveCollectItem = data;
        // The listener reads liveCollectItem when the tap happens, not when it is attached, so a
        // tap acts on the most recently set item.
        showDetail();
        addEventListeners();
    }

    private void initView() {

        pic = (ImageView) layoutView.findViewById(R.id.pic);
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtTime = (TextView) layoutView.findViewById(R.id.time);
        txtClickNum = (TextView) layoutView.findViewById(R.id.click_num);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);
    }

    private void showDetail() {

        Glide.with(mContext)
                .load(liveCollectItem.pic)
                .into(pic);
        txtTitle.setText(liveCollectItem.title);
        // Appending "" turns the numeric count into a String, so setText shows it as text instead
        // of treating it as a resource id.
        txtClickNum.setText(liveCollectItem.clickNum + "");
        txtTime.setText(liveCollectItem.time);

        txtNickname.setText(liveCollectItem.user.nickname);
    }

    private void addEventListeners() {

        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Global.curr.mainActivity.isLogin()) {

                    // Status 2 marks an ended stream, which skips the server round-trip and goes
                    // straight to the replay screen with the same item.
                    if(liveCollectItem.status==2) {//--已下播
                        showPastLive();
                    }else {
                        loadLiveDetial();
                    }
                }
            }
        });
    }

    /**
     * 加载该直播
     */
    private void loadLiveDetial() {

        // The stream is looked up by the viewer's uid and the item's liveId, both sent as query
        // parameters.
        String url = "https://www.fishing-app.example/api/index/liveDetail.html" + "?uid=" + user.uid + "&id=" + liveCollectItem.liveId;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {

                    // A missing "retisok" key throws JSONException, which is only printed, so the
                    // tap then has no visible effect. Code 0 shows the server's message, 403 opens
                    // the closed screen, and any other value, 1 included, opens the player.
                    int code = result.getInt("retisok");
                    if(code==0) {

                        String msg = result.getString("message");
                        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();

                    }else if(code==403) {//--关闭

                        Intent intent = new Intent(mContext, LiveCloseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("live",liveCollectItem);
                        intent.putExtras(bundle);
                        // NEW_TASK lets startActivity succeed even when mContext is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);

                    }else {

                        Intent intent = new Intent(mContext,LivePlayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("live",liveCollectItem);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 进入回播
     */
    private void showPastLive() {

        Intent intent = new Intent(mContext, LivePastPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live",liveCollectItem);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
