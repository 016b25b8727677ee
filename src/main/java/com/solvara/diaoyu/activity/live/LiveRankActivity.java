/*
 * Shows the contribution ranking for the current user. On start it fetches the ranking, parses the
 * "list" array into User objects and appends one LiveRankViewItem per user to a LinearLayout.
 */
package com.solvara.diaoyu.activity.live;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.item.live.LiveRankViewItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class LiveRankActivity extends BaseActivity {
	private User user;
	private LinearLayout liveRankContainer;
	private ArrayList<User> arrayList;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_live_rank);
		user = Global.curr.getUser(true);
		setTitle("贡献榜");
		initView();
		loadLiveRank();
	}

	private void initView() {
		liveRankContainer = (LinearLayout)this.findViewById(R.id.live_rank_container);
	}

	private void loadLiveRank() {
		ServerHttp.getInstance().sendGet("https://www.liveapp.example/api/index/liveRank.html?uid=" + user.uid, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
				// arrayList is assigned only here, so showRankList depends on this callback having
				// run first.
				arrayList = Parse.parseUserList(result, "list");
				showRankList();
			}
		});
	}

	/**
	 * Rows are only appended and the container is not cleared, so a second load would duplicate
	 * them.
	 */
	private void showRankList() {
		for(int i = 0; i < arrayList.size(); i ++) {
			LiveRankViewItem liveRankViewItem = new LiveRankViewItem(this.getApplicationContext());
			// Ranks are 1-based: the user at index 0 is shown as rank 1, index 1 as rank 2.
			liveRankViewItem.setData(arrayList.get(i), i+1);
			liveRankContainer.addView(liveRankViewItem);
		}
	}
}
