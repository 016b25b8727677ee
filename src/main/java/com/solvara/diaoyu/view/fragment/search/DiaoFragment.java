/*
 * Shows search results of type 2 in a pull-to-refresh list that pages through a footer. show
 * encodes the query and fetches the first page, and initDiaoDianList builds a fresh adapter for it
 * and resets paging. Pulling down refetches page 1 and swaps the adapter's items in place.
 * Scrolling to the last row requests the page after currPage and appends it. The listeners share
 * queryStr, currPage and the adapter's collection, and they apply each response only after a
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
import com.solvara.diaoyu.collect.DiaoDianCollect;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.DiaoDianListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import org.json.JSONObject;

public class DiaoFragment extends BaseFragment {
    private View layoutView;
    private PullToRefreshListView mPullRefreshListView;
    private LoadFooter loadFootView;
    private DiaoDianListAdapter diaoDianListAdapter;
    /**
     * Query as encoded by show; every request reads it, so show must run before the user pulls or
     * scrolls.
     */
    private String queryStr;
    /**
     * Number of pages now in the list; set to 1 by initDiaoDianList and by a non-empty refresh,
     * raised by addDiaoDianBottom.
     */
    private int currPage = 1;
    private View defaultView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        initView();
        return layoutView;
    }

    @Override
    public void show(String searchStr) {
        // Uri.encode makes the user's text fit inside the title query parameter.
        queryStr=Uri.encode(searchStr);
        showThreadList();
    }

    private void showThreadList(){
        // The first request carries no pagenum; its result replaces any adapter built earlier.
        ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=2&title="+queryStr, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                DiaoDianCollect diaoDianCollect= Parse.parseDiaoDian(result,"list");
                initDiaoDianList(diaoDianCollect);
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
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=2&title="+queryStr+"&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final DiaoDianCollect forumCollect= Parse.parseDiaoDian(result,"list");
                        // The parsed page waits one second before it is applied and before the
                        // pull spinner is released, so both happen together.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshDiaoDianList(forumCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // A failed refresh stops the spinner and leaves the current items
                        // untouched.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadFootView.setLoadingMore();
                // The next page number is captured now, e.g. currPage 1 gives 2, and checked again
                // when the response is applied.
                final int page=currPage+1;
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=2&title="+queryStr+"&pagenum="+page, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final DiaoDianCollect forumCollect= Parse.parseDiaoDian(result,"list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips stale results: a refresh that reset currPage, or an
                                // earlier identical request that already appended and raised
                                // currPage, makes page differ from currPage+1, so the rows are not
                                // added twice.
                                if(page==currPage+1){
                                    addDiaoDianBottom(forumCollect);
                                }
                            }
                        }, 1000);
                    }
                });
            }
        });

    }


    /**
     * 钓点列表
     * @param forumCollect
     */
    private void initDiaoDianList(DiaoDianCollect forumCollect){
        // A new search always restarts paging at page 1, even if currPage had advanced for an
        // earlier query.
        currPage=1;
        diaoDianListAdapter=new DiaoDianListAdapter(getContext(),forumCollect);
        mPullRefreshListView.setAdapter(diaoDianListAdapter);
        // No rows shows the empty-data footer; 1 to 9 rows hides it as a short last page; 10 or
        // more keeps it for loading more.
        if(forumCollect.getList().size()<1){
            loadFootView.setDataEmpty();
        }else if(forumCollect.getList().size()<10){
            loadFootView.hidden();
        }

    }
    /**
     * 刷新
     * @param storeCollect
     */
    private void refreshDiaoDianList(DiaoDianCollect storeCollect){
        // Refresh can finish before the first search result, so a missing adapter is built from
        // scratch.
        if(diaoDianListAdapter==null){
            initDiaoDianList(storeCollect);
            return;
        }
        // With an empty result the old list and currPage stay as they are.
        if(storeCollect.getList().size()>0){
            currPage=1;
            // The adapter keeps its collection object; clearing and refilling it and then calling
            // notifyDataSetChanged updates the rows without a new adapter.
            diaoDianListAdapter.getDiaoDianCollect().getList().clear();
            for (int i = 0; i < storeCollect.getList().size(); i++) {
                diaoDianListAdapter.getDiaoDianCollect().getList().add(storeCollect.getList().get(i));
            }
            diaoDianListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 滑动到底部加载数据
     * @param storeCollect
     */
    private void addDiaoDianBottom(DiaoDianCollect storeCollect){
        // An empty page only flags the end; currPage stays, so the same page number is asked for
        // on the next scroll.
        if(storeCollect.getList().size()<1){
            loadFootView.setLoadingEnd();
        }else {
            // Only a non-empty page advances currPage, keeping it equal to the pages actually
            // shown.
            currPage++;
            for (int i = 0; i < storeCollect.getList().size(); i++) {
                diaoDianListAdapter.getDiaoDianCollect().getList().add(storeCollect.getList().get(i));
            }
            diaoDianListAdapter.notifyDataSetChanged();
        }
    }

}
