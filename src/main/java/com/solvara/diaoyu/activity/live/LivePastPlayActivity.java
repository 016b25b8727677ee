/*
 * Plays back a recorded broadcast full screen. initializationView reads the LiveCollectItem passed
 * under "live" and locks landscape when its screenType is 1. It then requests the past-live record
 * from the server. The success callback replaces liveCollectItem with the parsed record and hands
 * its pastPlayUrl to the VideoView. A failure code or an unreadable reply shows a toast and leaves
 * the video unstarted.
 */
package com.solvara.diaoyu.activity.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePastPlayActivity extends BaseActivity {
	private VideoView videoView;
	private User user;
	private LiveCollectItem liveCollectItem;
	private String playUrl;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		user = Global.curr.getUser(true);
		Intent intent = this.getIntent();
		// The activity must be started with a LiveCollectItem extra under "live", or this lookup
		// or cast fails. The liveId and screenType used below come from this item.
		liveCollectItem = (LiveCollectItem) intent.getExtras().get("live");
		// Only screenType 1 forces landscape. Any other value leaves the activity's orientation
		// unchanged.
		if (liveCollectItem.screenType == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
		}
		setContentView(R.layout.activity_live_past_play);
		initView();
		loadPastLive();
	}

	/**
	 * Only logs the new orientation. Nothing is relaid out here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
		}
	}

	private void loadPastLive() {
		ServerHttp.getInstance().sendGet("https://www.liveapp.example/api/index/getPastLive.html?uid=" + user.uid + "&id=" + liveCollectItem.liveId, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
				try {
					// retisok 0 is the only failure code checked. Any other value is treated as
					// success, and "result" is read.
					int retisok = result.getInt("retisok");
					if (retisok == 0) {
						Toast.makeText(LivePastPlayActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						return;
					}
					JSONObject jsonResult = result.getJSONObject("result");
					// The server record replaces the item from the intent, so playback uses the
					// server's pastPlayUrl rather than anything in the extra.
					liveCollectItem = Parse.parseLiveItem(jsonResult);
					playUrl = liveCollectItem.pastPlayUrl;
					playPastLive();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LivePastPlayActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void initView() {
		videoView = (VideoView)this.findViewById(R.id.video_view);
	}

	/**
	 * Runs only from the load callback, after playUrl is set. A new MediaController is attached
	 * for playback controls, the stream is started, and the view takes focus.
	 */
	private void playPastLive(){
		Uri url = Uri.parse(playUrl);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(url);
		videoView.start();
		videoView.requestFocus();
	}
}
