/*
 * Shows a paged lottery list from the lottery endpoint, with a rule header, pull-to-refresh and
 * load-more at the bottom. The first load sends only the uid. A refresh asks for pagenum=1 and
 * replaces the rows. Load-more asks for page + 1 and increments page only when rows come back.
 * appendDuobaoToBottom serves both paths, and its flag chooses whether to clear first. Results are
 * applied one second after the response, inside a Handler runnable.
 */
package com.solvara.diaoyu.activity.duobao;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.duobao.DuobaoListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class DuobaoActivity extends BaseActivity {
	
	private User user;

	private PullToRefreshListView mPullRefreshListView;
	private LoadFooter loadFootView;

	/**
	 * On first use this list becomes the adapter's data; after that, rows are added to the
	 * adapter's own list taken from duobaoArrlist().
	 */
	private ArrayList<DuobaoCollectItem> duobaoArrList;
	private DuobaoListAdapter duobaoListAdapter;

	/**
	 * Last page shown; load-more requests page + 1 and a refresh sets it back to 1.
	 */
	private int page = 1;
	private int prepage = 10;
	
	/**
	 * Blocks a second load-more while one is in flight; cleared in the delayed runnable or on
	 * error.
	 */
	private boolean isRefreshDoing = false;
	
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_duobao);
		
		user = Global.curr.getUser(true);
		setTitle("幸运抽奖");
		
		initView();
		loadDuobaoData();
	}
	
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
		
		// The rule layout is inflated with no parent and added as a list header above the rows.
		View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.include_duobao_rule, null);
		mPullRefreshListView.getRefreshableView().addHeaderView(titleView);
		loadFootView = new LoadFooter(getApplicationContext());
		loadFootView.clearTopMargin();
		mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
		
		//下拉刷新
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ServerHttp.getInstance().sendGet("https://www.app-host.example/api/business/lottery.html" + "?uid="+user.uid+"&pagenum=1", new ServerCallback(){
					
					@Override
					public void success(JSONObject result) {
						super.success(result);
						
						// Parsing happens in the callback, and the final list is captured by the
						// delayed runnable.
						final ArrayList<DuobaoCollectItem> duobaoList = Parse.parseDuobaoList(result, "list");
						
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								// Passing true clears the current rows and resets page to 1 before
								// the new rows are added.
								appendDuobaoToBottom(duobaoList, true);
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
				if (isRefreshDoing == false) {
					isRefreshDoing = true;
					
					// For example, with page 1 this requests pagenum=2.
					ServerHttp.getInstance().sendGet("https://www.app-host.example/api/business/lottery.html" + "?uid="+user.uid+"&pagenum=" + (page+1), new ServerCallback(){
						
						@Override
						public void success(JSONObject result) {
							loadFootView.setLoadingMore();
							
							super.success(result);
							
							final ArrayList<DuobaoCollectItem> duobaoList = Parse.parseDuobaoList(result, "list");
							
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									// The flag is cleared only when the runnable runs, so no
									// second load-more starts during the one-second wait.
									isRefreshDoing = false;
									// Rows present: append, hide the footer and advance page. No
									// rows: show the footer's end state and keep page, so a later
									// scroll retries the same page.
									if (duobaoList.size() > 0) {
										appendDuobaoToBottom(duobaoList, false);
										loadFootView.hidden();
										page++;
									}else {
										loadFootView.setLoadingEnd();
									}
								}
								
							}, 1000);
						}
						

						@Override
						public void error(VolleyError volleyError) {
							// Only the flag is reset here, so the next time the last item becomes
							// visible the same page is requested again.
							isRefreshDoing = false;
						}
					});
				}
			}
			
		});
	}
	
	/**
	 * 加载夺宝数据
	 */
	private void loadDuobaoData() {
		ServerHttp.getInstance().sendGet("https://www.app-host.example/api/business/lottery.html" + "?uid="+user.uid, new ServerCallback(){
			
			@Override
			public void success(JSONObject result) {
				super.success(result);
				hideLoading();

				// Kept in the field so initDuobaoListView can hand it to the adapter.
				duobaoArrList = Parse.parseDuobaoList(result, "list");
				initDuobaoListView();
			}
				
		});
	}
	
	/**
	 * 初始化夺宝列表
	 */
	private void initDuobaoListView() {
		// This adapter gets the activity as context, while the footer and header use the
		// application context.
		duobaoListAdapter = new DuobaoListAdapter(this, duobaoArrList);
		mPullRefreshListView.setAdapter(duobaoListAdapter);
	}
	
	/**
	 * 追加夺宝列表Item
	 * @param duobaoArrList
	 */
	private void appendDuobaoToBottom(ArrayList<DuobaoCollectItem> duobaoArrList, boolean isRfresh) {
		// The adapter is still null if a refresh or load-more finishes before the first load. The
		// given rows then become the adapter's data whatever the flag, and page stays as it is.
		if (duobaoListAdapter == null) {
			this.duobaoArrList = duobaoArrList;
			initDuobaoListView();
			return;
		}
		ArrayList<DuobaoCollectItem> arrList = duobaoListAdapter.duobaoArrlist();
		// On a refresh the old rows are dropped first, so the list holds only the new first page.
		if (isRfresh) {
			arrList.clear();
			page = 1;
		}
		for(int i=0; i < duobaoArrList.size(); i++) {
			arrList.add(duobaoArrList.get(i));
		}
		duobaoListAdapter.notifyDataSetChanged();
	}
	
}
