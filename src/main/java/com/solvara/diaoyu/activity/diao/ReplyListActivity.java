/*
 * Shows a paged list of replies fetched from the replylist endpoint, with pull-to-refresh at the
 * top and load-more when the last row becomes visible. initializationView reads the current user,
 * builds the list and footer, then getData takes type and id from the intent and loads page 1.
 * Every request URL comes from getQueryStr, so user, id and type must be set before any request is
 * sent. A refresh replaces the adapter's rows and resets currPage to 1. Load-more asks for
 * currPage + 1 and advances currPage only when that page has rows. Both paths apply their results
 * after a one-second Handler delay.
 */
package com.solvara.diaoyu.activity.diao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.message.ReplyCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.diao.DiaoReplyListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

/*
 * 评论列表
 */
public class ReplyListActivity extends BaseActivity {

	/**
	 * Current user; its uid goes into every query string, so it is read before getData runs.
	 */
	private User user;
	
	private PullToRefreshListView mPullRefreshListView;
	private LoadFooter loadFootView;
	/**
	 * Last page shown; load-more always requests currPage + 1 and refresh puts it back to 1.
	 */
	private int currPage = 1;
	private DiaoReplyListAdapter replyListAdapter;
	private boolean isRefreshDoing = false;
	
	/**
	 * Set from the intent extras in getData; type falls back to 2 and id to 0 when the extra is
	 * missing.
	 */
	private int type;
	private int id;
	
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_common);
		
		user = Global.curr.getUser(true);
		initView();
		setTitle("评论");
		
		showLoading();
		getData();
	}
	
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		
		// The footer starts hidden and is only shown by the load-more listener, which calls
		// setLoadingMore.
		loadFootView = new LoadFooter(getApplicationContext());
		loadFootView.clearTopMargin();
		loadFootView.hidden();
		mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ServerHttp.getInstance().sendGet("https://www.app-host.example/api/diaodian/replylist.html" + getQueryStr() + "&page=1", new ServerCallback(){
					@Override
					public void success(final JSONObject result) {
						super.success(result);
						
						// The parsed rows are applied one second later, and onRefreshComplete runs
						// inside the same runnable, so the refresh indicator stays up until the
						// list has changed.
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								// If the first load has not built the adapter yet,
								// refreshReplyList creates it from these rows.
								refreshReplyList(Parse.parseReplyList(result, "replylist"));
								mPullRefreshListView.onRefreshComplete();
							}
							
						}, 1000);
					}

					@Override
					public void error(VolleyError volleyError) {
						mPullRefreshListView.onRefreshComplete();
					}
				});
			}
			
		});
		
		//底部滚动事件
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Allows only one load-more request at a time. The flag is cleared in the
				// delayed runnable after a successful response, or when the request fails.
				if (isRefreshDoing == false) {
					isRefreshDoing = true;
					loadFootView.setLoadingMore();
					
					// For example, with currPage 1 this requests page=2, and currPage becomes 2
					// only inside addReplyToBottom.
					ServerHttp.getInstance().sendGet("https://www.app-host.example/api/diaodian/replylist.html" + getQueryStr() + "&page=" + (currPage + 1),
						new ServerCallback(){
							@Override
							public void success(final JSONObject result) {
								super.success(result);
								
								new Handler().postDelayed(new Runnable(){
									@Override
									public void run() {
										addReplyToBottom(Parse.parseReplyList(result, "replylist"));
										mPullRefreshListView.onRefreshComplete();
										isRefreshDoing = false;
									}
									
								}, 1000);
							}
							

							@Override
							public void error(VolleyError volleyError) {
								isRefreshDoing = false;
								mPullRefreshListView.onRefreshComplete();
							}
						});
				}
			}
			
		});
	}
	
	private void getData() {
		//参数
		Intent intent = getIntent();
		// Read before loadData because getQueryStr puts both values into the URL.
		type = intent.getIntExtra("type", 2);
		id = intent.getIntExtra("id", 0);
		
		loadData();
	}
	
	private void loadData() {
		ServerHttp.getInstance().sendGet("https://www.app-host.example/api/diaodian/replylist.html" + getQueryStr() + "&page=1", 
			new ServerCallback(){
				
				@Override
				public void success(JSONObject result) {
					super.success(result);
					// hideLoading is called only in this success path.
					hideLoading();

					ArrayList<ReplyCollectItem> replyCollectItems = Parse.parseReplyList(result, "replylist");
					initShowReplyList(replyCollectItems);
				}
					
			});
	}
	
	//初始化评论列表
	private void initShowReplyList(ArrayList<ReplyCollectItem> arr) {
		// A new adapter replaces any earlier one; later refreshes and appends change its own list
		// through arrayList().
		replyListAdapter = new DiaoReplyListAdapter(getApplicationContext(), arr);
		mPullRefreshListView.setAdapter(replyListAdapter);
	}
	
	//刷新评论列表
	private void refreshReplyList(ArrayList<ReplyCollectItem> arr) {
		// Reset first, so the next load-more asks for page 2 even when the adapter is built here.
		currPage = 1;
		if (replyListAdapter == null) {
			initShowReplyList(arr);
			return;
		}
		// Clearing and refilling the adapter's own list keeps the same adapter, and
		// notifyDataSetChanged redraws it.
		replyListAdapter.arrayList().clear();
		for(int i=0; i<arr.size(); i++) {
			replyListAdapter.arrayList().add(arr.get(i));
		}
		replyListAdapter.notifyDataSetChanged();
	}
	
	private void addReplyToBottom(ArrayList<ReplyCollectItem> arr) {
		// An empty page switches the footer to its end state and leaves currPage unchanged, so a
		// later scroll to the bottom asks for the same page again.
		if (arr.size() < 1) {
			loadFootView.setLoadingEnd();
		}else {
			for(int i=0; i<arr.size(); i++) {
				replyListAdapter.arrayList().add(arr.get(i));
			}
			replyListAdapter.notifyDataSetChanged();
			loadFootView.hidden();
			currPage++;
		}
	}
	
	//每页条数
	private int perpage = 10;
	
	//请求参数
	private String getQueryStr() {
		// For example, uid 5, id 3, type 2 gives "?uid=5&id=3&type=2&perpage=10"; callers then
		// append "&page=N".
		String str = "?uid=" + user.uid
						+ "&id=" + id
						+ "&type=" + type
						+ "&perpage=" + perpage;
		return str;
	}
	
}
