/*
 * Shows a paged list of nearby users from the friend-side endpoint, sending the current user's id
 * and stored coordinates with each request. The first page is loaded at start-up into a new
 * adapter. Pull-to-refresh fetches page 1 again and, if rows come back, swaps in a fresh adapter
 * and resets the page counter. Reaching the last row fetches page currPage+1 and appends its rows
 * to the adapter's collection. Both gesture paths apply their results after a one-second delay,
 * and currPage only advances when a page adds rows, so an empty page is requested again on the
 * next scroll.
 */
package com.solvara.diaoyu.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.SearchActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.DiaoYouListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class DiaoYouActivity extends BaseActivity{
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One-based number of the last page merged into the list; scrolling to the end asks for
	 * currPage+1.
	 */
	private int currPage = 1;
	/**
	 * Sent as the length query parameter by getQueryStr, so every request from this screen asks
	 * for the same page size.
	 */
	private int length = 10;// 每一个请求10条
	private LoadFooter loadFootView;
	private DiaoYouListAdapter diaoYouListAdapter;
	private boolean isRefreshDoing = false;
	private User user ;
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		// Must run before initView and loadDiaoYouData, because getQueryStr reads user.uid.
		user = Global.curr.getUser(true);
		setContentView(R.layout.activity_diao_you);
		setTitle("附近的钓友");
		initView();
		loadDiaoYouData();
	}

	private void initView() {
		this.mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		loadFootView = new LoadFooter(getApplicationContext());
		loadFootView.clearTopMargin();
		// Added to the inner ListView as a footer, so the loading or ended indicator sits below
		// the last row.
		mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
		//设置下来刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新事件
						ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/friend/getFriendSide.html"	+ getQueryStr()+"&pagenum=1", new ServerCallback() {
							@Override
							public void success(JSONObject result) {
								super.success(result);
								final UserCollect userCollect = Parse.parseUserCollect(result, "list");
								// The one-second delay keeps the pull indicator on screen until
								// the list has been replaced, because onRefreshComplete runs
								// inside the delayed runnable.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										refreshForumList(userCollect);
										mPullRefreshListView.onRefreshComplete();
									}
								}, 1000);
							}

							@Override
							public void error(VolleyError volleyError) {
								// A failed refresh only ends the pull animation; the shown rows
								// and currPage stay as they were.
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
						// This flag stops a second next-page request while one is pending. It is
						// cleared in the delayed runnable after a successful reply, or when the
						// request fails.
						if (!isRefreshDoing) {
							isRefreshDoing = true;
							loadFootView.setLoadingMore();
							//获取下一页数据
							ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/friend/getFriendSide.html"	+ getQueryStr() +"&pagenum="+(currPage+1), new ServerCallback() {
								@Override
								public void success(JSONObject result) {
									super.success(result);
									final UserCollect userCollect = Parse.parseUserCollect(result, "list");
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											addFrorumToBottom(userCollect);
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
		
		//搜索
		this.findViewById(R.id.header_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
				intent.putExtra("search_cate","钓友");
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Builds the shared start of every query, beginning with '?' so callers can append
	 * '&pagenum='. Coordinates are read from Global at each call, so a changed position reaches
	 * the next request.
	 */
	private String getQueryStr(){
		String query = "?uid="+user.uid+"&longt="+Global.data.position.lont+"&lat="+Global.data.position.lat;
		query += "&length="+this.length;
		return query;
	}
	private void loadDiaoYouData() {
		// Uses currPage, which is still 1 at start-up, so this fetches the first page.
		ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/friend/getFriendSide.html"	+ getQueryStr() +"&pagenum="+currPage, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
				UserCollect diaoYouCollect = Parse.parseUserCollect(result, "list");
				// The adapter is created here, and again by each refresh that brings rows.
				diaoYouListAdapter = new DiaoYouListAdapter(getApplicationContext(),diaoYouCollect);

				mPullRefreshListView.setAdapter(diaoYouListAdapter);
			}
		});
	}
	/**
	 * Replaces the whole list with a new adapter over the returned collection; an empty reply
	 * leaves the old rows and the page counter untouched.
	 */
	private void refreshForumList(UserCollect userCollect){
		if(userCollect.getUserList().size() > 0 ){
			diaoYouListAdapter = new DiaoYouListAdapter(getApplicationContext(),userCollect);
			mPullRefreshListView.setAdapter(diaoYouListAdapter);
			currPage = 1;
		}
	}
	/**
	 * A non-empty page is appended and counted as loaded; an empty page switches the footer to its
	 * end state without advancing currPage.
	 */
	private void addFrorumToBottom(UserCollect userCollect){
		if (userCollect.getUserList().size() > 0 ) {
			this.showDiaoYou(userCollect);
			currPage ++ ;
		}else{
			loadFootView.setLoadingEnd();
		}
	}
	/**
	 * Copies each user into the adapter's own collection, so the adapter instance stays bound, and
	 * notifies once after all rows are added.
	 */
	private void showDiaoYou(UserCollect userCollect){
		ArrayList<User> list = userCollect.getUserList();
		for(int i=0; i<list.size(); i++) {
			diaoYouListAdapter.getDiaoYouCollect().addUser(list.get(i));
		}
		diaoYouListAdapter.notifyDataSetChanged();
	}
}
