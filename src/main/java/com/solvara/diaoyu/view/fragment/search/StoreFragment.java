/*
 * Presents search results of type 6 in a pull-to-refresh list with footer paging. show encodes the
 * query and loads the first page, and initStoreList attaches a new adapter and sets paging to 1.
 * Pulling down reloads page 1 and refills the adapter through refreshStoreList. Reaching the last
 * row loads page currPage+1 through addStoreList. The loadingMore flag allows only one load-more
 * request at a time. Both paths read queryStr and currPage, and they apply results after a
 * one-second delay.
 */
package com.solvara.diaoyu.view.fragment.search;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.StoreCollect;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.StoreListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import org.json.JSONObject;

public class StoreFragment extends BaseFragment {
    private View layoutView;
    private PullToRefreshListView mPullRefreshListView;
    private StoreListAdapter storeListAdapter;

    private LoadFooter loadFootView;
    private String queryStr;
    /**
     * Pages currently shown; addStoreList increments it and initStoreList and refreshStoreList set
     * it back to 1.
     */
    private int currPage = 1;
    private View defaultView;
    /**
     * True from sending a load-more request until its result is applied or it fails; repeat
     * last-row events are ignored while it is set.
     */
    private boolean loadingMore;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        initView();
        return layoutView;
    }

    @Override
    public void show(String searchStr) {
        // Encoding lets any user text be placed in the title parameter.
        queryStr=Uri.encode(searchStr);
        showThreadList();
    }

    private void showThreadList(){
        // The first page is requested without pagenum and always gets a new adapter.
        ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=6&title="+queryStr, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                StoreCollect diaoDianCollect= Parse.parseStore(result,"list");
                initStoreList(diaoDianCollect);
            }
        });
    }

    private void initView(){
        defaultView=layoutView.findViewById(R.id.bg_default_img);
        defaultView.setVisibility(View.GONE);
        //下拉刷新列表
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        loadFootView=new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=6&title="+queryStr+"&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final StoreCollect forumCollect= Parse.parseStore(result,"list");
                        // The refreshed page is applied one second later, at the same moment the
                        // pull indicator is released.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshStoreList(forumCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }
                });
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Blocks a second request for the same page while one is pending, so the rows are
                // not appended twice.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadFootView.setLoadingMore();
                // The page number is read when the request is sent: currPage 2 asks for page 3.
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=6&title="+queryStr+"&pagenum="+(currPage+1), new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final StoreCollect forumCollect= Parse.parseStore(result,"list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addStoreList(forumCollect);
                                // Cleared only after the delayed append, so the flag also covers
                                // the one-second wait.
                                loadingMore = false;
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // Cleared on failure as well; otherwise load-more would stay blocked for
                        // good.
                        loadingMore = false;
                    }
                });
            }
        });

    }


    /**
     * 店铺列表
     * @param storeCollect
     */
    private void initStoreList(StoreCollect storeCollect){
        currPage=1;
        storeListAdapter=new StoreListAdapter(getContext(),storeCollect);
        mPullRefreshListView.setAdapter(storeListAdapter);
        // 0 rows shows the empty state, 1 to 9 hides the footer, and 10 or more keeps it for the
        // next page.
        if(storeCollect.getList().size()<1){
            loadFootView.setDataEmpty();
        }else if(storeCollect.getList().size()<10){
            loadFootView.hidden();
        }

    }
    /**
     * 刷新
     * @param storeCollect
     */
    private void refreshStoreList(StoreCollect storeCollect){
        // A refresh finishing before the first search result has no adapter to refill, so one is
        // built.
        if(storeListAdapter==null){
            initStoreList(storeCollect);
            return;
        }
        if(storeCollect.getList().size()>0){
            // The adapter's collection is emptied first, so addStoreList fills it with only the
            // refreshed page.
            storeListAdapter.getStoreCollect().getList().clear();
            // addStoreList also raises currPage, e.g. from 3 to 4, so the reset to 1 must come
            // after it; otherwise load-more would skip pages.
            addStoreList(storeCollect);
            // 刷新后只加载了第一页
            currPage=1;
        }
    }
    /**
     * 滑动到底部加载数据
     * @param storeCollect
     */
    private void addStoreList(StoreCollect storeCollect){
        // An empty page shows the end footer and leaves currPage alone; on a refresh,
        // refreshStoreList's size check means this branch is never reached.
        if(storeCollect.getList().size()<1){
            loadFootView.setLoadingEnd();
        }else {
            currPage++;
            for (int i = 0; i < storeCollect.getList().size(); i++) {
                storeListAdapter.getStoreCollect().getList().add(storeCollect.getList().get(i));
            }
            storeListAdapter.notifyDataSetChanged();
        }
    }

}
