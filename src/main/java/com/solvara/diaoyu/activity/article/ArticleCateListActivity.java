/*
 * Shows a paged, pull-to-refresh list of articles for one category whose id comes from the
 * launching intent. On start, the first page is fetched and used to build the adapter. Pulling
 * down fetches page 1 again and replaces the rows. Reaching the last row fetches page currPage + 1
 * and appends it. Both paths apply their result 1000 ms after the response, inside a posted
 * Runnable. currPage and isRefreshDoing are shared between these callbacks and decide which page
 * is asked for next.
 */
package com.solvara.diaoyu.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.ArticleCollect;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ArticleListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArticleCateListActivity extends BaseActivity{

    private PullToRefreshListView mPullRefreshListView;
    private LoadFooter loadFootView;

    private LinearLayout viewContainer;

    /**
     * Defaults to 0 when the intent has no "cate_id" extra; it is sent as the cate parameter of
     * every request.
     */
    private int cateId = 0;

    private ArticleListAdapter articleListAdapter;

    /**
     * Highest page merged into the list so far, so the next append asks for currPage + 1. Example:
     * after the first load it is 1, scrolling to the end requests pagenum=2, and a non-empty page
     * 2 raises it to 2.
     */
    private int currPage = 1;

    /**
     * Stops repeated last-item events from sending overlapping page requests. It is cleared after
     * the delayed merge has run, or when the request fails.
     */
    private boolean isRefreshDoing = false;
    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_common);
        initView();

        Intent intent = getIntent();
        cateId = intent.getIntExtra("cate_id",0);
        setTitle(intent.getStringExtra("title"));

        // articleListAdapter is created when this first response arrives, or by a pull-down
        // refresh that comes first; appending relies on it.
        loadArticelList();
    }

    private void initView(){
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);

        // The footer is added to the inner ListView here, before any adapter is set, and shows the
        // loading and end states of appending.
        loadFootView = new LoadFooter(this.getApplicationContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerHttp.getInstance().sendGet("https://api.angler.example/api/article/alist.html?cate="
                        + cateId + "&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArticleCollect articleCollect = Parse.parseArticle(result);
                        // The rows are replaced and the refresh indicator is closed in the same
                        // delayed Runnable, so the indicator stays open until the new rows are
                        // shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshForumList(articleCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure only the indicator is closed; the rows and currPage are left
                        // as they were.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });

            }
        });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if(isRefreshDoing){
                            return;
                        }
                        isRefreshDoing = true;
                        // The footer switches to its loading state before the request is sent.
                        loadFootView.setLoadingMore();
                        // currPage advances only in addFrorumToBottom when the page has items, so
                        // after a failed or empty request the next last-item event asks for the
                        // same page again.
                        ServerHttp.getInstance().sendGet("https://api.angler.example/api/article/alist.html?cate="
                                + cateId + "&pagenum=" + (currPage + 1), new ServerCallback() {
                            @Override
                            public void success(JSONObject result) {
                                super.success(result);
                                final ArticleCollect articleCollect = Parse.parseArticle(result);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addFrorumToBottom(articleCollect);
                                        // The flag is cleared only after the merge has run, so a
                                        // second request cannot start before the current page has
                                        // been appended.
                                        isRefreshDoing = false;
                                    }
                                },1000);
                            }

                            @Override
                            public void error(VolleyError volleyError) {
                                isRefreshDoing = false;
                            }
                        });
                    }
                });
    }


    /**
     * Uses currPage, which is 1 at start, and replaces any adapter with one built from the whole
     * parsed page.
     */
    private void loadArticelList(){
        ServerHttp.getInstance().sendGet("https://api.angler.example/api/article/alist.html?cate="
                + cateId + "&pagenum=" + currPage, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                articleListAdapter = new ArticleListAdapter(getApplicationContext(),Parse.parseArticle(result));
                mPullRefreshListView.setAdapter(articleListAdapter);
            }
        });
    }

    /**
     * 刷新
     * @param articleCollect
     */
    private void refreshForumList(ArticleCollect articleCollect){
        // An empty refresh result leaves the rows and currPage untouched.
        if(articleCollect.getList().size() > 0){
            if(articleListAdapter == null){
                articleListAdapter = new ArticleListAdapter(getApplicationContext(), articleCollect);
                mPullRefreshListView.setAdapter(articleListAdapter);
            }else{
                // The adapter's own list is cleared and refilled, so the adapter keeps the same
                // collection object and only needs to be notified.
                articleListAdapter.getArticleCollect().getList().clear();
                showArticleList(articleCollect);
            }
            // The list now holds only page 1, so the next append requests page 2.
            currPage = 1;
        }
    }


    /**
     * 加在底部
     * @param articleCollect
     */
    private void addFrorumToBottom(ArticleCollect articleCollect){
        // A non-empty page is appended and counted. An empty page only marks the footer as ended,
        // and a later last-item event still requests the same page number.
        if(articleCollect.getList().size() > 0){
            showArticleList(articleCollect);
            currPage ++;
        }else{
            loadFootView.setLoadingEnd();
        }
    }

    private void showArticleList(ArticleCollect articleCollect){
        // Items are copied one by one into the list owned by the adapter's collection, and the
        // adapter is notified once at the end.
        ArrayList<ArticleCollectItem> arr = articleCollect.getList();
        for(int i = 0;i < arr.size(); i++){
            articleListAdapter.getArticleCollect().getList().add(arr.get(i));
        }
        articleListAdapter.notifyDataSetChanged();
    }
}
