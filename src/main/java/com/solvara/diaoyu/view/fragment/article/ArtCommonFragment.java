/*
 * Shows a pull-to-refresh list of articles, paging further results in from the article endpoint.
 * Data arrives either through show(), which supplies a collection and the type string, or through
 * a pull refresh, which reloads page 1. Reaching the last row fetches page currPage + 1 and
 * appends it. Every response is parsed by Parse.parseArticle with the current type and applied
 * after a 1000 ms delay. The adapter's own collection is what both paths clear and extend. show()
 * and onCreateView may come in either order, because refreshArticleList only builds the adapter
 * once both a context and a collection exist.
 */
package com.solvara.diaoyu.view.fragment.article;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.ArticleCollect;
import com.solvara.diaoyu.collect.article.ArticleCollectItem;
import com.solvara.diaoyu.cusinterface.ViewCreateInterface;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ArticleListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class ArtCommonFragment extends Fragment {

    private View layoutView;
    private View defaultView;
    private Context context;

    private ArticleCollect articleCollect;

    private PullToRefreshListView mPullRefreshListView;
    private LoadFooter loadFootView;

    private Handler handler;
    /**
     * Number of the last page whose rows are in the list. Load-more requests currPage + 1, only a
     * non-empty page advances it, and a non-empty pull refresh resets it to 1.
     */
    private int currPage = 1;
    private boolean isRefreshDoing = false;

    private ViewCreateInterface viewCreateInterface;

    /**
     * Handed to Parse.parseArticle for every response; only show() sets it, so it stays null until
     * show() runs.
     */
    private String type;

    /**
     * Holds the collection that is on screen; refreshes and appends change that collection in
     * place rather than building a new adapter.
     */
    private ArticleListAdapter articleListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        context = getContext();
        initView();
        // Covers the case where show() ran before the view existed; otherwise articleCollect is
        // null and this does nothing.
        refreshArticleList();
        return layoutView;
    }

    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer is attached here, before refreshArticleList sets any adapter, because older
        // ListView versions reject footers added after setAdapter.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh always asks for page 1, whatever currPage holds.
                String url = "https://www.app-host.example/api/article.html?pagenum=1";
                ServerHttp.getInstance().sendGet(url, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArticleCollect articleCollect = Parse.parseArticle(result, type);
                        Handler handler = new Handler();
                        // The indicator keeps spinning through this 1000 ms delay and stops only
                        // after the new rows are applied.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //刷新列表
                                refreshForumList(articleCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure the indicator is still stopped, and the rows and currPage
                        // stay as they were.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This flag blocks repeated last-item events from starting another request while
                // one is pending. It is reset after the delayed append has run, or when the
                // request fails.
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();
                    // For example, with currPage 1 this requests pagenum=2, and currPage becomes 2
                    // only once that page comes back non-empty.
                    String url = "https://www.app-host.example/api/article.html?pagenum=" + (currPage + 1);
                    ServerHttp.getInstance().sendGet(url, new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            final ArticleCollect articleCollect = Parse.parseArticle(result, type);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrorumToBottom(articleCollect);
                                    isRefreshDoing = false;
                                }
                            }, 1000);
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Clearing the flag lets the next last-item event retry the same page
                            // number.
                            isRefreshDoing = false;
                        }
                    });
                }
            }
        });
    }

    public void setCallBack(ViewCreateInterface viewCreateInterface) {
        this.viewCreateInterface = viewCreateInterface;
    }

    /**
     * May run before or after onCreateView; each call builds a fresh adapter over the given
     * collection.
     */
    public void show(ArticleCollect articleCollect, String type) {
        this.type = type;
        this.articleCollect = articleCollect;
        refreshArticleList();
    }

    private void refreshArticleList() {
        // context is set only in onCreateView, so a call from show() before the view exists does
        // nothing, and onCreateView repeats it.
        if (context != null && articleCollect != null) {
            // An empty collection leaves the placeholder as it is, and nothing in this class makes
            // it visible again.
            if (articleCollect.getList().size() > 0) {
                defaultView.setVisibility(View.GONE);
            }
            articleListAdapter = new ArticleListAdapter(context, articleCollect);
            mPullRefreshListView.setAdapter(articleListAdapter);
        }
    }

    private void refreshForumList(ArticleCollect articleCollect) {
        // With no adapter yet, the refreshed page goes through show(), which also stores it as
        // articleCollect under the current type.
        if (articleListAdapter == null) {
            show(articleCollect, type);
            return;
        }
        // An empty refresh result keeps the existing rows and currPage.
        if (articleCollect.getList().size() > 0) {
            // Clearing and refilling the adapter's own list keeps the same adapter instance, and
            // currPage returns to 1 because only page 1 is now shown.
            articleListAdapter.getArticleCollect().getList().clear();
            showArticle(articleCollect);
            currPage = 1;
        }
    }

    private void addFrorumToBottom(ArticleCollect articleCollect) {
        // An empty page marks the footer as finished and leaves currPage unchanged, so a later
        // last-item event asks for the same page again.
        if (articleCollect.getList().size() > 0) {
            showArticle(articleCollect);
            currPage++;
        } else
            loadFootView.setLoadingEnd();
    }

    /**
     * Copies each item into the adapter's list and then calls notifyDataSetChanged once. It needs
     * articleListAdapter to be set already.
     */
    private void showArticle(ArticleCollect articleCollect) {
        ArrayList<ArticleCollectItem> list = articleCollect.getList();
        for (int i = 0; i < list.size(); i++) {
            articleListAdapter.getArticleCollect().getList().add(list.get(i));
        }
        articleListAdapter.notifyDataSetChanged();
    }
}
