/*
 * Shows a paged list of videos for one category, with a filter header above the rows and a loading
 * footer below. On start it reads the category id and filter from the intent and asks the server
 * for the category's filter flags and title. Only when that answers does it request the first page
 * and build the adapter. Pulling down reloads page one into the same adapter; reaching the last
 * row requests page currPage + 1 and appends it. A filter tap in the header arrives as a Handler
 * message that replaces cateId and flag and reloads page one.
 */
package com.solvara.diaoyu.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.video.SearchCollectItem;
import com.solvara.diaoyu.collect.video.VideoCateItem;
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.video.VideoListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;
import com.solvara.diaoyu.view.item.video.VideoFlagView;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoListActivity extends BaseActivity {
    /* 组件 */
    private PullToRefreshListView mPullRefreshListView;
    private VideoFlagView flagView; //筛选按钮
    private LoadFooter loadFootView;  //底部加载
    private ListView lvVideoList;

    /* 数据源 */
    private VideoListAdapter videoListAdapter;
    /**
     * Items from the latest first-page answer; later pages are added only to the adapter's own
     * list, which is what the screen shows.
     */
    private ArrayList<VideoCollectItem> videlList;
    /**
     * Category answer: its flags fill the header and its title becomes the screen title.
     */
    private VideoCateItem videoCateItem;

    private Handler mHandler;

    /* 传入数据 */
    private int cateId;
    /**
     * Filter value sent as the flag query parameter of every list request; it is set from the
     * intent and replaced by header selections.
     */
    private String flag = "";

    /* 计数 */
    private int currPage = 1;
    /**
     * Page size sent with each list request; refreshShowStatus tests against the literal 10, which
     * matches this value.
     */
    private int perPage = 10;

    /**
     * Set while a next-page request is pending; a pull-down that arrives meanwhile is ended at
     * once without reloading.
     */
    private boolean isRefreshDoing = false;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_video_list);

        initView();

        Intent intent = getIntent();
        cateId = intent.getIntExtra("cateid", 0);
        flag = intent.getStringExtra("flag");

        loadData();

        // Header filter taps arrive here; loadVideoCateFlag hands this handler to flagView
        // together with the current filter.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                selectFlagLoad(msg);
            }
        };

    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        lvVideoList = mPullRefreshListView.getRefreshableView();
        // The header and footer are built and added to the list before loadVideoList or
        // refreshVideoList sets an adapter, as ListView on older Android versions requires.
        flagView = new VideoFlagView(getApplicationContext());
        loadFootView = new LoadFooter(getApplicationContext());
        loadFootView.clearTopMargin();

        /* 添加头部筛选和底部加载 */
        lvVideoList.addHeaderView(flagView);
        lvVideoList.addFooterView(loadFootView);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    refreshVideoList();
                    isRefreshDoing = false;
                } else {
                    // A next-page request is still pending, so the pull indicator is closed
                    // straight away and nothing is reloaded.
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Guards against starting a second page request while one is still pending. The
                // answer, or a failed request, clears the flag.
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();
                    // Asks for the page after the last one appended, e.g. currPage 1 gives
                    // pagenum=2, with the same category, page size and filter as the first page.
                    ServerHttp.getInstance().sendGet("https://www.video-api.example/api/video/index.html?type=" + cateId + "&pagenum=" + (currPage + 1) + "&perpage=" + perPage + "&flag=" + flag, new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            ArrayList<VideoCollectItem> videoList = Parse.parseVideoList(result);
                            addBottomVideo(videoList);
                            isRefreshDoing = false;
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            isRefreshDoing = false;
                        }
                    });
                }
            }
        });
    }

    private void loadData() {
        loadVideoCateFlag();
    }

    private void loadVideoCateFlag() {
        ServerHttp.getInstance().sendGet("https://www.video-api.example/api/video/category.html?type=" + cateId, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                videoCateItem = Parse.parseVideoCate(result, "cate");
                // No filter flags: the header is removed, so the list starts with the first video.
                if (videoCateItem.flags.length < 1) {
                    Log.i("FishViewCate", "is null");
                    lvVideoList.removeHeaderView(flagView);
                } else {
                    // The search item carries the current category and flag so the header can show
                    // the active filter; a selection comes back through mHandler.
                    SearchCollectItem searchItem = new SearchCollectItem();
                    searchItem.cateId = cateId;
                    searchItem.flag = flag;
                    flagView.setData(videoCateItem.flags, searchItem, mHandler);
                }
                setTitle(videoCateItem.title);

                // The first page is requested only after the category answers, so the header is
                // settled before any rows appear.
                loadVideoList();
            }
        });
    }

    private void loadVideoList() {
        // Always page 1, whatever currPage holds.
        ServerHttp.getInstance().sendGet("https://www.video-api.example/api/video/index.html?type=" + cateId + "&pagenum=1&perpage=" + perPage + "&flag=" + flag, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                videlList = Parse.parseVideoList(result);
                // Paging assumes this first load has finished; a pull-down that answers first
                // creates the adapter itself.
                videoListAdapter = new VideoListAdapter(getApplicationContext(), videlList);
                lvVideoList.setAdapter(videoListAdapter);
                hideLoading();

                refreshShowStatus(videlList);
            }
        });
    }

    /*
    * Pull down
    * */
    private void refreshVideoList() {
        ServerHttp.getInstance().sendGet("https://www.video-api.example/api/video/index.html?type=" + cateId + "&pagenum=1&perpage=" + perPage + "&flag=" + flag, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);

                if (videoListAdapter == null) {
                    videoListAdapter = new VideoListAdapter(getApplicationContext(), new ArrayList<VideoCollectItem>());
                    lvVideoList.setAdapter(videoListAdapter);
                }
                // The adapter's own list is emptied and refilled, so the same adapter stays bound
                // to the ListView and only needs notifyDataSetChanged.
                videoListAdapter.getArrayList().clear();
                videlList = Parse.parseVideoList(result);
                for (int i = 0; i < videlList.size(); i++) {
                    videoListAdapter.getArrayList().add(videlList.get(i));
                }

                videoListAdapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
                // An empty answer leaves currPage as it was; otherwise paging restarts after page
                // 1.
                if (videlList.size() > 0) {
                    currPage = 1;
                }

                refreshShowStatus(videlList);
            }

            @Override
            public void error(VolleyError volleyError) {
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /*
    * Pull up
    * */
    private void addBottomVideo(ArrayList<VideoCollectItem> videoList) {
        for (int i = 0; i < videoList.size(); i++) {
            videoListAdapter.getArrayList().add(videoList.get(i));
        }
        videoListAdapter.notifyDataSetChanged();
        // currPage advances only when more than one item came back, e.g. 10 items for page 2 make
        // currPage 2; with zero or one item the footer switches to its end state and currPage
        // stays.
        if (videoList.size() > 1) {
            currPage++;
        } else {
            loadFootView.setLoadingEnd();
        }
    }

    private void refreshShowStatus(ArrayList<VideoCollectItem> videoArrList) {
        // Example: 0 items show the empty state, 7 items show the end state, and 10 items leave
        // the footer as it is so paging can go on.
        if (videoArrList.size() < 1) {
            loadFootView.setDataEmpty();
        } else if (videoArrList.size() < 10) {
            loadFootView.setLoadingEnd();
        }
    }

    private void selectFlagLoad(Message msg) {
        // Only code 501 is handled; its obj must be a SearchCollectItem, or the cast throws.
        if (msg.what == 501) {
            SearchCollectItem item = (SearchCollectItem) msg.obj;
            cateId = item.cateId;
            flag = item.flag;
            flagView.refreshStatus(item);
            // The new category and flag take effect in this reload, which starts again from page
            // 1.
            refreshVideoList();
        }
    }

}
