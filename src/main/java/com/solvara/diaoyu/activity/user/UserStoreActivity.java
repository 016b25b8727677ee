/*
 * Lists the logged-in user's favourited stores under the title 我的渔具店. Each request asks the
 * favourites endpoint for type 6 and passes the current position from Global.data.position. The
 * first load fetches page currPage and builds the adapter. Pulling down fetches page 1 and
 * replaces the list. Reaching the bottom fetches page currPage + 1 and appends it, and
 * isRefreshDoing keeps bottom loads from overlapping. Results from both refresh and bottom loads
 * are applied one second after the reply.
 */
package com.solvara.diaoyu.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.StoreCollect;
import com.solvara.diaoyu.collect.item.StoreCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.StoreListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserStoreActivity extends BaseActivity {
    
    /**
     * Its inner ListView carries loadFootView as a footer row under the store rows.
     */
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Stays null until loadMyStore succeeds or a refresh returns stores; later pages are added to
     * its collection's list in place.
     */
    private StoreListAdapter storeListAdapter;
    /**
     * Its uid is sent with every favourites request.
     */
    private User user;
    
    private LoadFooter loadFootView;
    
    /**
     * Number of the last store page taken into the list. Bottom loads ask for currPage + 1, a page
     * with stores advances it, and a refresh with data resets it to 1.
     */
    private int currPage = 1;
    
    /**
     * Set when a bottom load starts and cleared after its result is applied or the request fails,
     * so repeated bottom events do not request the same page twice.
     */
    private boolean isRefreshDoing = false; // 页面刷新中
    
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_common);
        
        user = Global.curr.getUser(true);
        
        setTitle("我的渔具店");
        
        initView();
        
        // The loading view is hidden only in loadMyStore's success callback.
        showLoading();
        loadMyStore();
    }
    
    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        
        loadFootView = new LoadFooter(getApplicationContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                
                // The position is read at the moment of each request, so a refresh uses wherever
                // Global.data.position points then.
                ServerHttp.getInstance().sendGet(
                        "https://www.fishing-app.example/api/fav/my.html" + "?uid="
                                + user.uid + "&type=6&page=1&longt="
                                + Global.data.position.lont + "&lat="
                                + Global.data.position.lat,
                        new ServerCallback() {
                            
                            @Override
                            public void success(JSONObject result) {
                                super.success(result);
                                
                                final StoreCollect storeCollect = Parse
                                        .parseStore(result, "list");
                                
                                // The one-second delay keeps the refresh indicator visible for at
                                // least that long after the reply.
                                new Handler().postDelayed(new Runnable() {
                                    
                                    public void run() {
                                        refreshForumList(storeCollect);
                                        mPullRefreshListView
                                                .onRefreshComplete();
                                        
                                    }
                                }, 1000);
                                
                            }
                            

                            @Override
                            public void error(VolleyError volleyError) {
                                // A failed refresh only stops the indicator, and the list stays as
                                // it was.
                                mPullRefreshListView.onRefreshComplete();
                            }
                        });
                
            }
            
        });
        
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    
                    @Override
                    public void onLastItemVisible() {
                        if (!isRefreshDoing) {
                            
                            isRefreshDoing = true;
                            
                            // The footer shows it is loading until addFrorumToBottom appends
                            // stores or marks the end.
                            loadFootView.setLoadingMore();
                            
                            // Requests the page after currPage; with currPage 1 this asks for
                            // page=2.
                            ServerHttp.getInstance().sendGet(
                                    "https://www.fishing-app.example/api/fav/my.html"
                                            + "?uid=" + user.uid
                                            + "&type=6&page=" + (currPage + 1)
                                            + "&longt=" + Global.data.position.lont
                                            + "&lat=" + Global.data.position.lat,
                                    new ServerCallback() {
                                        
                                        @Override
                                        public void success(JSONObject result) {
                                            super.success(result);
                                          
                                            final StoreCollect storeCollect = Parse.parseStore(result, "list");
                                            
                                            new Handler()
                                                    .postDelayed(
                                                            new Runnable() {
                                                                
                                                                public void run() {
                                                                    addFrorumToBottom(storeCollect); // 更新底部数据
                                                                    // Cleared after addFrorumToBottom has advanced
                                                                    // currPage, so the next bottom load asks for the
                                                                    // following page.
                                                                    isRefreshDoing = false;
                                                                    
                                                                }
                                                            }, 1000);
                                            
                                        }
                                        

                                        @Override
                                        public void error(VolleyError volleyError) {
                                            // currPage is unchanged, so the next bottom load
                                            // retries the same page.
                                            isRefreshDoing = false;
                                        }
                                    });
                        }
                    }
                });
        
    }
    
    // 刷新店铺列表
    private void refreshForumList(StoreCollect storeCollect) {
        // Only a non-empty reply changes anything. Unlike the bottom load, an empty refresh leaves
        // the list, the footer and currPage as they were.
        if (storeCollect.getList().size() > 0) {
            // 有数据,更新界面
            // 先清理存在的数据
            if (storeListAdapter == null) {
                // Taken when no adapter exists yet, for example when the first load did not
                // succeed; the refreshed page becomes the adapter's data.
                storeListAdapter = new StoreListAdapter(
                        getApplicationContext(), storeCollect, true);
                mPullRefreshListView.setAdapter(storeListAdapter);
            } else {
                // Clears the adapter's own list and refills it, so the same adapter stays
                // attached.
                storeListAdapter.getStoreCollect().getList().clear();
                showStore(storeCollect);
            }
            
            currPage = 1;
        } 
    }
    
    // 添加店铺
    private void addFrorumToBottom(StoreCollect storeCollect) {
        // A page with stores is appended and advances currPage, for example from 1 to 2. An empty
        // page marks the end and keeps currPage, so the next bottom load asks for that page again.
        if (storeCollect.getList().size() > 0) {
            
            showStore(storeCollect);
            currPage++;
            
        } else {
            loadFootView.setLoadingEnd();
        }
    }

    private void showStore(StoreCollect storeCollect) {
       
        // Copies each item into the adapter's list, then notifies once after the loop.
        ArrayList<StoreCollectItem> list = storeCollect.getList();
        for (int i = 0; i < list.size(); i++) {
            storeListAdapter.getStoreCollect().getList().add(list.get(i));
        }

        storeListAdapter.notifyDataSetChanged();
    }

    private void loadMyStore() {
        // Uses currPage, which is 1 here, so the first load and a refresh both start at page 1.
        ServerHttp.getInstance().sendGet(
                "https://www.fishing-app.example/api/fav/my.html" + "?uid=" + user.uid
                        + "&type=6&page=" + currPage + "&longt="
                        + Global.data.position.lont + "&lat="
                        + Global.data.position.lat, new ServerCallback() {

                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        
                        hideLoading();
                        
                        StoreCollect storeCollect = Parse.parseStore(result,
                                "list");
                        
                        // Builds a fresh adapter from the first page, replacing any earlier one.
                        storeListAdapter = new StoreListAdapter(
                                getApplicationContext(), storeCollect, true);
                        mPullRefreshListView.setAdapter(storeListAdapter);
                        
                        // An empty first page shows the no-data footer. One to four stores hide
                        // the footer. With 5 or more the footer is left as it is, so reaching the
                        // bottom loads more.
                        if (storeCollect.getList().size() <= 0) {
                            loadFootView.setDataEmpty();
                        } else if(storeCollect.getList().size() < 5){
                            loadFootView.hidden();
                        }
                    }
                });
    }
    
}
