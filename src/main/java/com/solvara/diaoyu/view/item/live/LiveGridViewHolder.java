/*
 * Binds one live-stream tile and routes taps on it. setData fills the image and texts, installs
 * the click listener and resets the padding. On a tap, a user who is not logged in goes to
 * LoginActivity and a stream with status 2 opens LivePastPlayActivity. Any other status first
 * requests the stream's detail from the server, then opens LiveCloseActivity or LivePlayActivity
 * depending on the reply. Every stream screen receives the item as a Serializable under "live".
 */
package com.solvara.diaoyu.view.item.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.LoginActivity;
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

public class LiveGridViewHolder {
	private Context mContext;
	private View layoutView;
    private ImageView pic;

    private TextView txtClickNum;
    private TextView txtWatchNum;
    private TextView txtTitle;
    private TextView txtTime;
    private TextView txtNickname;

    private FrameLayout liveContainer;
	private LiveCollectItem liveCollectItem;

    /**
     * Read once when the holder is built. The detail request takes its uid from this field, not
     * from the user checked at tap time.
     */
    private User user = Global.curr.getUser(true);
	public LiveGridViewHolder(Context context, View layoutView){
		this.mContext = context;
		this.layoutView = layoutView;
		initView();
	}

    public void setData(LiveCollectItem liveCollectItem){
		this.liveCollectItem = liveCollectItem;
		showDetail();
        addEventListeners();
        // Sets padding to left 15, top 15, right 15 and bottom 0, in pixels. Every bind restores
        // the left 15, so clearLeftPadding has to be called after setData.
        liveContainer.setPadding(15,15,15,0);
	}

    public void clearLeftPadding(){
        liveContainer.setPadding(0,15,15,0);
    }

	private void initView(){
        pic = (ImageView) layoutView.findViewById(R.id.pic);

        txtWatchNum = (TextView) layoutView.findViewById(R.id.live_watch_num);
        txtTitle = (TextView) layoutView.findViewById(R.id.title);
        txtTime = (TextView) layoutView.findViewById(R.id.time);
        txtNickname = (TextView) layoutView.findViewById(R.id.nickname);

        liveContainer = (FrameLayout) layoutView.findViewById(R.id.live_container);
	}

	private void showDetail(){
        Glide.with(mContext)
                .load(liveCollectItem.pic)
                .asBitmap()
                .into(pic);

        // The watch-number view shows the item's clickNum.
        txtWatchNum.setText(liveCollectItem.clickNum + "");
        txtTitle.setText(liveCollectItem.title);
        txtTime.setText(liveCollectItem.time);
        txtNickname.setText(liveCollectItem.user.nickname);
	}

    private void addEventListeners(){
        // Setting the listener on each bind replaces the previous one. The listener reads
        // liveCollectItem at click time, so a reused row acts on the item bound last.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("FishView","status " + liveCollectItem.status);
                // Login is checked again at tap time, so a user who logged out after binding is
                // sent to LoginActivity instead of a stream.
                User user = Global.curr.getLoggedInUser();
                if(user == null){
                    Intent intent = new Intent(mContext,LoginActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets the start work through mContext even when it is
                    // not an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }else {
                    if (liveCollectItem.status == 2) {
                        showPastLive();
                    } else {
                        loadLiveDetial();
                    }
                }
            }
        });
    }


    private void loadLiveDetial(){
        // Sends a GET to the live-detail endpoint with the uid of the captured user and the
        // stream's liveId as query parameters. The reply is handled in success below.
        ServerHttp.getInstance().sendGet("https://www.angler-live.example/api/index/liveDetail.html?uid=" + user.uid + "&id=" + liveCollectItem.liveId, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // A retisok of 403 opens LiveCloseActivity; any other value opens
                    // LivePlayActivity. If retisok is missing or not an int, getInt throws, the
                    // stack trace is printed and no screen opens.
                    if(result.getInt("retisok") == 403){
                        Intent intent = new Intent(mContext,LiveCloseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("live", liveCollectItem);
                        intent.putExtras(bundle);
                        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }else {

                        Intent intent = new Intent(mContext, LivePlayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("live", liveCollectItem);
                        intent.putExtras(bundle);
                        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void showPastLive(){
        Intent intent = new Intent(mContext, LivePastPlayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live", liveCollectItem);
        intent.putExtras(bundle);
        intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


}
