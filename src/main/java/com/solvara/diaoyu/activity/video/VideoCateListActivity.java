/*
 * Shows a paged grid of video category items for the category id passed as the "cateid" intent
 * extra, which defaults to 0. On start, one request loads the category and its first list, sets
 * the title and builds the adapter. Pull-to-refresh asks for page 1 again and, after a one-second
 * delay, replaces the adapter's items in place. Reaching the last visible item asks for page
 * currPage + 1 and appends it. isRefreshDoing makes later responses be dropped while a delayed
 * refresh is still pending.
 */
package com.solvara.diaoyu.activity.video;

import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.video.VideoCateItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.video.VideoCateGridAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoCateListActivity extends BaseActivity {
    private PullToRefreshGridView mPullRefreshGridView;
    private ArrayList<VideoCateItem> cateArrList;
    private int cateId;
    private VideoCateItem currVideoCateItem;
    private VideoCateGridAdapter videoCateGridAdapter;
    private LoadFooter loadFootView;
    /**
     * Counts pages already shown. An append asks for currPage + 1: after page 1 it requests
     * pagenum=2 and moves to 2 only if that page had items.
     */
    private int currPage = 1;
    private int perPage = 10;
    private User user;
    /**
     * Stays true from a refresh response until its delayed apply runs, and is set briefly around
     * each append. Responses arriving while it is true are discarded, not queued.
     */
    private boolean isRefreshDoing = false;

    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_common_grid);
        cateArrList = new ArrayList<VideoCateItem>();

        cateId = getIntent().getIntExtra("cateid", 0);
        // user.uid goes into every request URL, so user must be non-null before any request is
        // sent.
        user = Global.curr.getUser(true);

        initView();
        loadVideoCategory();
    }

    private void initView() {
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_scrollview);

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> pullToRefreshBase) {
                ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/video/categoryList.html?uid="
                        + user.uid + "&id=" + cateId + "&pagenum=1&perpage=" + perPage, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        // A second refresh response that arrives within the one-second delay is
                        // ignored rather than applied twice.
                        if (!isRefreshDoing) {
                            isRefreshDoing = true;
                            final ArrayList<VideoCateItem> tmpProductList = Parse.parseVideoCateList(result);
                            // The parsed list is applied only after 1000 ms. The pull spinner
                            // therefore stays visible for at least that long.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshVideoList(tmpProductList);
                                    // Resetting to 1 makes the next last-item request ask for page
                                    // 2 again, matching the freshly replaced list.
                                    currPage = 1;
                                    mPullRefreshGridView.onRefreshComplete();
                                    isRefreshDoing = false;
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // Without this, a failed refresh would leave the pull spinner running. The
                        // last-item request overrides only success.
                        mPullRefreshGridView.onRefreshComplete();
                    }
                });
            }
        });

        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/video/categoryList.html?uid="
                        + user.uid + "&id=" + cateId + "&pagenum=" + (currPage + 1) + "&perpage=" + perPage, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        if (!isRefreshDoing) {
                            isRefreshDoing = true;
                            // If no adapter exists yet, addBottomVideo drops the page and leaves
                            // currPage unchanged, so the same page is asked for again on the next
                            // scroll.
                            addBottomVideo(Parse.parseVideoCateList(result));
                            isRefreshDoing = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * This first request sends no pagenum or perpage. It creates the adapter, unless a refresh
     * answered first and did so; addBottomVideo needs one to exist.
     */
    private void loadVideoCategory() {
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/video/categoryList.html?uid=" + user.uid + "&id=" + cateId, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                // The "category" object supplies currVideoCateItem, whose title becomes the screen
                // title below.
                currVideoCateItem = Parse.parseVideoCate(result, "category");
                cateArrList = Parse.parseVideoCateList(result);

                // This always builds a new adapter, replacing one that an earlier refresh may
                // already have set.
                initVideoCate();
                setTitle(currVideoCateItem.title);
            }
        });
    }

    private void initVideoCate() {
        videoCateGridAdapter = new VideoCateGridAdapter(getApplicationContext(), cateArrList);
        mPullRefreshGridView.setAdapter(videoCateGridAdapter);
        videoCateGridAdapter.notifyDataSetChanged();
    }

    private void refreshVideoList(ArrayList<VideoCateItem> arr) {
        // A refresh that lands before the first load has no adapter to edit, so it adopts the list
        // and builds the adapter itself.
        if (videoCateGridAdapter == null) {
            cateArrList = arr;
            initVideoCate();
            return;
        }
        // Clearing and refilling the adapter's own list keeps the same adapter on the grid, so
        // only notifyDataSetChanged is needed.
        videoCateGridAdapter.getArrayList().clear();
        for (int i = 0; i < arr.size(); i++) {
            videoCateGridAdapter.getArrayList().add(arr.get(i));
        }
        videoCateGridAdapter.notifyDataSetChanged();
    }

    private void addBottomVideo(ArrayList<VideoCateItem> arr) {
        if (videoCateGridAdapter == null) {
            return;
        }
        // An empty page leaves currPage unchanged: at page 3, an empty page 4 means the next
        // scroll asks for page 4 again.
        if (arr.size() > 0) {
            for (int i = 0; i < arr.size(); i++) {
                videoCateGridAdapter.getArrayList().add(arr.get(i));
            }
            videoCateGridAdapter.notifyDataSetChanged();
            currPage++;
        }
    }
}
