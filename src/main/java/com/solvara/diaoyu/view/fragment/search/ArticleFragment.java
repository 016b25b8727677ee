/*
 * Shows search results of type 3 in a pull-to-refresh list with a paging footer. show encodes the
 * query, resets paging and fetches the first page, and initArticleList wraps that page in a new
 * adapter. Pulling down refetches page 1 and replaces the adapter's items through
 * refreshArticleList. Reaching the last row requests page currPage+1 and appends it through
 * addArticleBottom. Both listener paths read queryStr and share currPage and the adapter's
 * collection, and both wait one second after a response before changing the list.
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
import com.solvara.diaoyu.collect.ArticleCollect;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ArticleListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import org.json.JSONObject;


/**
 * 帖子搜索
 */

public class ArticleFragment extends BaseFragment {
    /**
     * Root view inflated in onCreateView; initView finds its children through it, so it must be
     * set first.
     */
    private View layoutView;
    private PullToRefreshListView mPullRefreshListView;
    private ArticleListAdapter articleListAdapter;

    private LoadFooter loadFootView;
    /**
     * Search text already URL-encoded by show and appended as-is to the title parameter of every
     * request.
     */
    private String queryStr;
    /**
     * Last page merged into the list; load-more asks for currPage+1. Reset to 1 by show and by a
     * non-empty refresh, raised only by addArticleBottom.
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
        // Encoding keeps spaces, ampersands and other reserved characters from breaking the query
        // string.
        queryStr=Uri.encode(searchStr);
        // Paging is reset here because initArticleList leaves currPage as it is.
        currPage=1;
        showThreadList();
    }

    private void showThreadList(){
        // The first page is requested without pagenum, and its result always replaces the adapter.
        ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=3&title="+queryStr, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ArticleCollect forumCollect= Parse.parseArticleList(result,"list");
                initArticleList(forumCollect);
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
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=3&title="+queryStr+"&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArticleCollect forumCollect= Parse.parseArticleList(result,"list");
                        // Results are applied one second later through a Handler on the current
                        // thread's Looper; onRefreshComplete runs in the same step, so the spinner
                        // stays up until the list has changed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshArticleList(forumCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure only the spinner is stopped; the list keeps its old items.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadFootView.setLoadingMore();
                // The page is fixed when the request is sent: with currPage 2 it asks for page 3.
                final int page=currPage+1;
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=3&title="+queryStr+"&pagenum="+page, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArticleCollect forumCollect= Parse.parseArticleList(result,"list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Appends only if nothing moved currPage in the meantime. If a
                                // refresh reset currPage to 1, then 3 != 2 and the page is
                                // dropped. If a duplicate request for page 3 already appended and
                                // raised currPage to 3, the second sees 3 != 4 and is dropped too.
                                if(page==currPage+1){
                                    addArticleBottom(forumCollect);
                                }
                            }
                        }, 1000);
                    }
                });
            }
        });

    }


    /**
     * 帖子列表
     * @param articleCollect
     */
    private void initArticleList(ArticleCollect articleCollect){
        articleListAdapter=new ArticleListAdapter(getContext(),articleCollect);
        mPullRefreshListView.setAdapter(articleListAdapter);
        // Footer state by count: 0 items shows the empty state, 1 to 9 hides the footer because no
        // further page is expected, and 10 or more leaves it ready for load-more.
        if(articleCollect.getList().size()<1){
            loadFootView.setDataEmpty();
        }else if(articleCollect.getList().size()<10){
            loadFootView.hidden();
        }

    }
    /**
     * 刷新
     * @param articleCollect
     */
    private void refreshArticleList(ArticleCollect articleCollect){
        // A refresh that lands before any search result arrived finds no adapter, so it builds one
        // instead.
        if(articleListAdapter==null){
            initArticleList(articleCollect);
            return;
        }
        // An empty refresh keeps the current items and page rather than blanking the list.
        if(articleCollect.getList().size()>0){
            currPage=1;
            // Items are copied into the adapter's own collection, so the same adapter and scroll
            // position stay in use.
            articleListAdapter.getArticleCollect().getList().clear();
            for (int i = 0; i < articleCollect.getList().size(); i++) {
                articleListAdapter.getArticleCollect().getList().add(articleCollect.getList().get(i));
            }
            articleListAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 滑动到底部加载数据
     * @param articleCollect
     */
    private void addArticleBottom(ArticleCollect articleCollect){
        // An empty page marks the end in the footer and leaves currPage unchanged, so a later
        // scroll asks for the same page again.
        if(articleCollect.getList().size()<1){
            loadFootView.setLoadingEnd();
        }else {
            currPage++;
            for (int i = 0; i < articleCollect.getList().size(); i++) {
                articleListAdapter.getArticleCollect().getList().add(articleCollect.getList().get(i));
            }
            articleListAdapter.notifyDataSetChanged();
        }
    }
}
