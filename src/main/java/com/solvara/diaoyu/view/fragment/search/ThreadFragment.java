/*
 * Shows forum-thread results for a search query in a pull-to-refresh list. Each request goes to
 * the search endpoint with type=1 and the URL-encoded query as the title parameter. show stores
 * the query and loads the first page once the view is prepared. Pulling down reloads page 1, and
 * reaching the last row requests the next page; the results of both are applied after a one-second
 * delay. currPage is shared by these paths: the first load and a non-empty refresh reset it to 1,
 * and each non-empty appended page advances it by one.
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
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ForumListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import org.json.JSONObject;

public class ThreadFragment extends BaseFragment {

    private View layoutView;
    private PullToRefreshListView mPullRefreshListView;
    private View defaultView;
    private ForumListAdapter forumListAdapter;
    private LoadFooter loadFootView;
    /**
     * The last page merged into the list; the next bottom load requests currPage + 1.
     */
    private int currPage=1;
    /**
     * Search text sent as the title parameter; show sets it and every request reads it.
     */
    private String queryStr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        initView();
        // Runs after initView, so the list and footer exist before show or lazyLoadData can fill
        // them.
        setViewReady();//设置View准备完毕
        return layoutView;

    }
    @Override
    public void show(String queryStr){
        this.queryStr=queryStr;
        // Before the view is prepared the query is only stored, and lazyLoadData later sends the
        // request with it.
        if (super.isViewPrepared){
            showThreadList();
        }
    }

    private void showThreadList(){
        // The first request sends no pagenum; its "list" array becomes a fresh adapter in
        // initForumList.
        ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/search.html?type=1&title="+Uri.encode(queryStr), new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ForumCollect forumCollect=Parse.parseForum(result, "list");
                initForumList(forumCollect);
            }
        });
    }

    private void initView(){
        defaultView=layoutView.findViewById(R.id.bg_default_img);
        defaultView.setVisibility(View.GONE);
        mPullRefreshListView = (PullToRefreshListView)layoutView.findViewById(R.id.pull_refresh_scrollview);
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer is attached before any adapter is set, so it sits under the rows for the
        // loading, empty and end states.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/search.html?type=1&title=" + Uri.encode(queryStr) + "&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ForumCollect forumCollect = Parse.parseForum(result, "list");
                        // new Handler() binds to the looper of the thread running success, and the
                        // list swap and the end of the refresh animation happen one second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshForumList(forumCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        },1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // Stops the refresh indicator on failure so the list leaves its pulling
                        // state; the old rows stay.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                loadFootView.setLoadingMore();
                // The page is captured now so the delayed result can be checked against currPage
                // when it arrives.
                final int page=currPage+1;
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/search.html?type=1&title="+Uri.encode(queryStr)+"&pagenum=" + page, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ForumCollect forumCollect = Parse.parseForum(result, "list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Appends only if no other page was merged in the meantime. With
                                // currPage 2 this request asks for page 3; if another response has
                                // already moved currPage to 3, then 3 no longer equals 3 + 1 and
                                // the result is dropped.
                                if(page==currPage+1){
                                    addForumBottom(forumCollect);
                                }
                            }
                        },1000);
                    }
                });
            }
        });
    }

    private void initForumList(ForumCollect forumCollect){
        // A new search restarts paging, so the next bottom load asks for page 2.
        currPage=1;
        forumListAdapter = new ForumListAdapter(forumCollect, getContext());
        mPullRefreshListView.setAdapter(forumListAdapter);
        // Footer rule: no rows shows the empty state, 1 to 9 rows hide the footer, and 10 or more
        // leave it as it is.
        if (forumCollect.getList().size() < 1) {
            loadFootView.setDataEmpty();
        }else if (forumCollect.getList().size() < 10) {
            loadFootView.hidden();
        }
    }

    private void refreshForumList(ForumCollect forumCollect){
        // An empty refresh keeps the rows and the page already shown.
        if (forumCollect.getList().size()>0){
            currPage=1;
            forumListAdapter.setForumCollect(forumCollect);
            forumListAdapter.notifyDataSetChanged();
        }
    }

    private void addForumBottom(ForumCollect forumCollect){
        // An empty page shows the end state without advancing currPage, so a later bottom load
        // asks for the same page again.
        if (forumCollect.getList().size()<1){
            loadFootView.setLoadingEnd();
        }else{
            currPage=currPage+1;
            for (int i=0;i<forumCollect.getList().size();i++)
                forumListAdapter.getForumCollect().addList(forumCollect.getList().get(i));
            forumListAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        // Loads only when a non-empty query was stored before the view was ready.
        if (!queryStr.equals("")){
            showThreadList();
        }
    }
}
