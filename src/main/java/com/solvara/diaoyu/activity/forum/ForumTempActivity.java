/*
 * Lists saved forum drafts read from the local database, with a footer that marks an empty list.
 * Startup loads records through getLimitRecord(1, 100), builds the adapter over that list, then
 * shows the footer's empty state when nothing came back or hides it otherwise. initView must run
 * before the adapter is set, since it finds the list view and attaches the footer.
 */
package com.solvara.diaoyu.activity.forum;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumListTempItem;
import com.solvara.diaoyu.db.ForumDbHelper;
import com.solvara.diaoyu.view.adapter.ForumTempAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

/**
 * 草稿箱
 *
 */
public class ForumTempActivity extends BaseActivity {
	
	// 论坛数据库帮助类
	private ForumDbHelper forumDbHelper;
	// 论坛草稿箱适配器
	private ForumTempAdapter forumTempAdapter;
	// 刷新组件
	private PullToRefreshListView mPullRefreshListView;
	private LoadFooter loadFootView;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		
		setContentView(R.layout.activity_forum_temp);
		
		forumDbHelper = new ForumDbHelper(getApplicationContext());
		// Drafts are read once here, before the views exist; the list stays as loaded while the
		// screen is open.
		ArrayList<ForumListTempItem> arrayList = forumDbHelper.getLimitRecord(1, 100);

		setTitle("草稿箱");
		
		initView();

		// 创建适配器
		forumTempAdapter = new ForumTempAdapter(this, arrayList);
		mPullRefreshListView.setAdapter(forumTempAdapter);
		if (arrayList.size() <= 0) {
			loadFootView.setDataEmpty();
		} else {
			loadFootView.hidden();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		
		loadFootView = new LoadFooter(getApplicationContext());
		mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
		// 列表滚到底部事件
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				
				// Reaching the last row only hides the footer; it loads no further drafts.
				loadFootView.hidden();
				
			}

		});

	}

}
