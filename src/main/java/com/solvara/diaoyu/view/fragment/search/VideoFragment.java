/*
 * Shows video results for a search query in a pull-to-refresh list. Each request goes to the
 * search endpoint with type=8 and the URL-encoded query as title. show resets paging and requests
 * the first page at once; initVideoList then installs a new adapter and sets the footer. Pulling
 * down reloads page 1 into the existing adapter's list, and reaching the last row fetches currPage
 * + 1 and appends it. Both results are applied after a one-second delay, and the loadingMore flag
 * keeps bottom loads to one request at a time.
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
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.video.VideoListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoFragment extends BaseFragment {
    private View layoutView;
    private PullToRefreshListView mPullRefreshListView;
    private View defaultView;
    private LoadFooter loadFootView;
    private String queryStr;
    private VideoListAdapter videoListAdapter;
    /**
     * The last page merged. show and a non-empty refresh reset it to 1, and it advances only when
     * a bottom page has rows.
     */
    private int currPage = 1;
    /**
     * Set when a bottom request starts. It is cleared by that request's delayed success runnable
     * or its error, by a refresh result, or by a new show.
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
        queryStr = searchStr;
        currPage = 1;
        // Clears a flag that a pending bottom load from the previous query may still hold, so the
        // new results can load more.
        loadingMore = false;
        showThreadList();
    }

    private void showThreadList() {
        // Unlike the refresh and bottom requests, the first page is requested without pagenum.
        ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/search.html?type=8&title=" + Uri.encode(queryStr), new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ArrayList<VideoCollectItem> videoCollectItems = Parse.parseVideoList(result);
                initVideoList(videoCollectItems);
            }
        });
    }

    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);
        defaultView.setVisibility(View.GONE);
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/search.html?type=8&title=" + Uri.encode(queryStr) + "&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArrayList<VideoCollectItem> videoCollectItems = Parse.parseVideoList(result);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A refresh also releases the bottom-load guard, so loading more
                                // works again against the reloaded list.
                                loadingMore = false;
                                refreshVideoList(videoCollectItems);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        },1000);
                    }
                });
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Ignores repeated last-item events while a bottom request is pending.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                loadFootView.setLoadingMore();
                // The page number is read when the request is sent: with currPage 1 this asks for
                // pagenum=2.
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/search.html?type=8&title=" + Uri.encode(queryStr) + "&pagenum=" + (currPage + 1), new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ArrayList<VideoCollectItem> videoCollectItems = Parse.parseVideoList(result);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is released only after the one-second delay, so
                                // last-item events in that window send nothing.
                                loadingMore = false;
                                addVideoList(videoCollectItems);
                            }
                        },1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // Releases the guard on failure so the next last-item event asks for the
                        // same page again.
                        loadingMore = false;
                    }
                });
            }
        });
    }

    /**
     * Footer rule: no results shows the empty state, 1 to 9 hides the footer, and 10 or more
     * puts it back into its loading state for bottom loading.
     */
    private void initVideoList(ArrayList<VideoCollectItem> videoCollectItems) {
        videoListAdapter = new VideoListAdapter(getContext(), videoCollectItems);
        mPullRefreshListView.setAdapter(videoListAdapter);
        if (videoCollectItems.size() < 1) {
            loadFootView.setDataEmpty();
        }else if (videoCollectItems.size() < 10) {
            loadFootView.hidden();
        } else {
            loadFootView.setLoadingMore();
        }
    }

    private void refreshVideoList(ArrayList<VideoCollectItem> videoCollectItems) {
        if (videoCollectItems.size() > 0) {
            currPage = 1;
            // Rewrites the adapter's own list in place instead of building a new adapter, then
            // notifies it. An empty refresh keeps the current rows and page.
            videoListAdapter.getArrayList().clear();
            for (int i = 0; i < videoCollectItems.size(); i++) {
                videoListAdapter.getArrayList().add(videoCollectItems.get(i));
            }
            videoListAdapter.notifyDataSetChanged();
        }
    }

    private void addVideoList(ArrayList<VideoCollectItem> videoCollectItems) {
        // An empty page shows the end state and leaves currPage alone, so a later bottom load asks
        // for the same page.
        if (videoCollectItems.size() < 1) {
            loadFootView.setLoadingEnd();
        } else {
            currPage = currPage + 1;
            for (int i = 0; i < videoCollectItems.size(); i++) {
                videoListAdapter.getArrayList().add(videoCollectItems.get(i));
            }
            videoListAdapter.notifyDataSetChanged();
        }
    }
}
