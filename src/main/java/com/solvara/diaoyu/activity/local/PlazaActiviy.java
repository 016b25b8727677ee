/*
 * Shows a paged list of forum threads for the user's city, reusing the nearby-users layout. The
 * first page is loaded into a new adapter. Pull-to-refresh fetches page 1 again and rewrites the
 * existing adapter's list in place, creating an adapter only when none exists yet. Reaching the
 * last row fetches page currPage+1 and appends its threads. Results from both gestures are applied
 * after a one-second delay, and currPage only advances when a page actually adds threads.
 */
package com.solvara.diaoyu.activity.local;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ForumListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlazaActiviy extends BaseActivity{
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One-based number of the last page merged; the next scroll requests currPage+1.
	 */
	private int currPage = 1;
	private ForumListAdapter forumListAdapter;
	private LoadFooter loadFootView;
	private boolean isRefreshDoing = false;
	private User user ;
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_diao_you);//复用，不改界面了
		setTitle("广场");
		// Must be set before initView and loadPlazaData, because getQueryStr reads user.uid.
		user = Global.curr.getUser(true);
		initView();
		loadPlazaData();
	}

	private void initView() {
		this.mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		loadFootView = new LoadFooter(getApplicationContext());
		mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
		//设置下来刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新事件
						ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/piazza.html"+getQueryStr()+"&pagenum=1", new ServerCallback() {
							@Override
							public void success(JSONObject result) {
								super.success(result);
								final ForumCollect forumCollect = Parse.parseForum(result, "threadlist");
								// Delaying by one second keeps the refresh indicator visible until
								// the list is updated, since onRefreshComplete is called inside
								// the runnable.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										refreshForumList(forumCollect);
										mPullRefreshListView.onRefreshComplete();
									}
								}, 1000);
							}

							@Override
							public void error(VolleyError volleyError) {
								// On failure only the pull animation ends; the rows and page
								// counter are unchanged.
								mPullRefreshListView.onRefreshComplete();
							}
						});
					}
				});
		//设置滑动事件
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// This flag blocks overlapping next-page requests. It resets in the
						// delayed runnable after a successful reply, or when the request fails.
						if (!isRefreshDoing) {
							isRefreshDoing = true;
							loadFootView.setLoadingMore();
							//获取下一页数据
							ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/piazza.html"+getQueryStr() +"&pagenum="+(currPage+1), new ServerCallback() {
								@Override
								public void success(JSONObject result) {
									super.success(result);
									final ForumCollect forumCollect = Parse.parseForum(result, "threadlist");
									
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											addFrorumToBottom(forumCollect);
											isRefreshDoing = false;
										}
									}, 1000);
								}

								@Override
								public void error(VolleyError volleyError) {
									isRefreshDoing = false;
								}
							});
						}
					}
				});
	}
	private String getQueryStr(){
		// Only uid and city are sent; unlike the nearby-users query, no length parameter is added.
		// It starts with '?' so callers can append '&pagenum='.
		String query = "?uid="+user.uid+"&city="+Global.data.position.city;
		return query;
	}
	private void loadPlazaData() {
		// currPage is 1 at this point, so the first page is fetched.
		ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/piazza.html" + getQueryStr() +"&pagenum="+currPage, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
				ForumCollect forumCollect = Parse.parseForum(result, "threadlist");
				// The adapter is created by this first load or by a refresh. Refresh and scroll paging both
				// dereference forumListAdapter.
				forumListAdapter = new ForumListAdapter(forumCollect, getApplicationContext());
				mPullRefreshListView.setAdapter(forumListAdapter);
			}
		});
	}
	/**
	 * Handles a refresh that finishes before any adapter exists by building one over the reply,
	 * even an empty reply. Otherwise, only a non-empty reply replaces the rows, and an empty one
	 * changes nothing.
	 */
	private void refreshForumList(ForumCollect forumCollect){
		if(this.forumListAdapter == null){
			this.forumListAdapter = new ForumListAdapter(forumCollect, getApplicationContext());
			mPullRefreshListView.setAdapter(forumListAdapter);
			currPage = 1;
			return;
		}
		if(forumCollect.getList().size() > 0 ){
			// Clearing the list in place, rather than making a new adapter, keeps the ListView
			// bound to the same adapter instance while showPlazaForum refills it.
			this.forumListAdapter.getForumCollect().getList().clear();//清除
			this.showPlazaForum(forumCollect);
			currPage = 1;
		}
	}
	/**
	 * An empty page switches the footer to its end state and leaves currPage as it is, so the same
	 * page is requested again on the next scroll.
	 */
	private void addFrorumToBottom(ForumCollect forumCollect){
		if (forumCollect.getList().size() > 0 ) {
			this.showPlazaForum(forumCollect);
			currPage ++ ;
		}else{
			loadFootView.setLoadingEnd();
		}
	}
	/**
	 * Appends each thread to the list held by the adapter's collection, then notifies once so the
	 * ListView redraws with all new items.
	 */
	private void showPlazaForum(ForumCollect forumCollect){
		ArrayList<ForumCollectItem> list = forumCollect.getList();
		for(int i=0; i<list.size(); i++) {
			forumListAdapter.getForumCollect().getList().add(list.get(i));
		}
		forumListAdapter.notifyDataSetChanged();
	}
	

}
