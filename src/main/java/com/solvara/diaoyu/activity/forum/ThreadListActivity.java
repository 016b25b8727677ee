/*
 * Shows a paged, pull-to-refresh list of forum threads for one category, with every page fetched
 * from the same server feed using the category id, page number, sort order and user id.
 * Initialization reads the category from the intent or from saved state, builds the header and
 * footer views, wires the listeners and requests page currPage. The first successful load creates
 * the adapter. A pull-down refetches page 1 and replaces the list contents, and reaching the last
 * item fetches page currPage + 1 and appends it. A broadcast receiver, registered during
 * initialization and unregistered in onDestroy, redraws the list whenever it fires.
 */
package com.solvara.diaoyu.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.SearchActivity;
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.receiver.ThreadChangeReceiver;
import com.solvara.diaoyu.view.adapter.ForumListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;
import com.solvara.diaoyu.view.item.forum.ForumListCateHeader;
import com.solvara.diaoyu.view.item.forum.ForumWriteView;

import org.json.JSONObject;

/**
 * 帖子分类列表
 */
public class ThreadListActivity extends BaseFragmentActivity {

    /**
     * Sent as order_by in every feed request, so a new value affects only requests made after it
     * is set.
     */
    public int orderBy = 1;
    //当前选择的tab index
    public int currTabIndex = 0;

    private PullToRefreshListView mPullRefreshListView;

    private ForumCateCollectItem forumCateCollectItem;
    private ForumListCateHeader forumListCateHeader;
    /**
     * Copied from the category item in getSendData and used in every request and in checkCanAdd.
     */
    private int cateId;
    /**
     * Last page merged into the list: load-more asks for currPage + 1, so after pages 1 and 2 the
     * next request carries pagenum=3.
     */
    private int currPage = 1;
    private LoadFooter loadFootView;

    private ImageView btnAddForum;

    private boolean isInit = false;
    /**
     * Set while a load-more request is in flight, so repeated last-item events do not request the
     * same page twice. It is cleared in the success and error callbacks.
     */
    private boolean isRefreshDoing = false;
    /**
     * Holds the most recent load-more result until it is appended.
     */
    private ForumCollect tmpForumCollect;
    private TextView txtForumTitle;

    /**
     * Null until the first successful load calls showForumList; refreshAllForum and the receiver
     * callback check for that.
     */
    private ForumListAdapter forumListAdapter;
    private User user;
    //写帖子
    private ForumWriteView forumWritePopWindow;

    private ThreadChangeReceiver threadChangeReceiver;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        // Fetched before any request because every feed URL includes user.uid.
        user = Global.curr.getUser(true);
        // 获取传值
        getSendData(savedInstanceState);
        // 加载布局
        setContentView(R.layout.activity_thread_cate);
        // 加载视图
        initView();
        //检查是否可以添加
        checkCanAdd();
        // 添加事件
        addEventListeners();
        //加载数据
        loadForumCateData();

        // The callback only redraws the existing adapter, and does nothing if no page has loaded
        // yet.
        threadChangeReceiver = new ThreadChangeReceiver(new OnCallBackListener() {
            @Override
            public void callBack() {
                if (forumListAdapter != null) {
                    forumListAdapter.notifyDataSetChanged();
                }
            }
        });
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(threadChangeReceiver, threadChangeReceiver.getFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(threadChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets getSendData restore the category from the bundle when the activity is recreated.
        outState.putSerializable("cate", forumCateCollectItem);
    }

    private void initView() {
        txtForumTitle = (TextView) findViewById(R.id.header_title);
        btnAddForum = (ImageView) findViewById(R.id.btn_add);
        forumWritePopWindow = new ForumWriteView();
        forumWritePopWindow.init(this);
        // 加载帖子列表
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        // The header gets the category item now; its detail section is filled later from the first
        // response.
        forumListCateHeader = new ForumListCateHeader(getApplicationContext(), forumCateCollectItem);

        // 加载更多
        loadFootView = new LoadFooter(getApplicationContext());

        // Header and footer are attached here, before showForumList sets an adapter.
        mPullRefreshListView.getRefreshableView().addHeaderView(forumListCateHeader);
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

    }

    private void addEventListeners() {
        //刷新监听
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A refresh always asks for page 1, whatever currPage is.
                ServerHttp.getInstance().sendGet("https://www.angler.example/api/feed.html?cate_id=" + cateId
                        + "&pagenum=1&order_by=" + orderBy + "&uid=" + user.uid, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        //刷新事件
                        final ForumCollect refreshCollect = Parse.parseForum(result);
                        // The result is applied and the pull indicator closed 1000 ms after the
                        // response. A failed request closes the indicator at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshAllForum(refreshCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);

                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        //底部滚动事件
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A second last-item event that arrives while a request is pending is ignored.
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();
                    //加载数据
                    ServerHttp.getInstance().sendGet("https://www.angler.example/api/feed.html?cate_id=" + cateId
                            + "&pagenum=" + (currPage + 1) + "&order_by=" + orderBy + "&uid=" + user.uid, new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            // Stored in the field and then appended; an empty page leaves the list
                            // and currPage unchanged.
                            tmpForumCollect = Parse.parseForum(result);

                            addFrorumToBottom(tmpForumCollect);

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

        btnAddForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle =new Bundle();
                // The current category is passed to the write screen under the key select_cate.
                bundle.putSerializable("select_cate", forumCateCollectItem);

                Intent intent =new Intent(getApplicationContext(), ForumWriteSwipActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        findViewById(R.id.header_search).setVisibility(View.VISIBLE);
        findViewById(R.id.header_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                // The search screen opens with search_cate set to the posts label.
                intent.putExtra("search_cate", "贴子");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取传值
     */
    private void getSendData(Bundle savedInstanceState) {
        // On a fresh start the category comes from the intent extra "cate"; on recreation it comes
        // from the copy saved by onSaveInstanceState.
        if(savedInstanceState == null) {
            forumCateCollectItem = (ForumCateCollectItem) this.getIntent().getExtras().get("cate");
            cateId = forumCateCollectItem.cateId;
        } else {
            forumCateCollectItem = (ForumCateCollectItem) savedInstanceState.getSerializable("cate");
            cateId = forumCateCollectItem.cateId;
        }
    }

    /**
     * 检查是否可以添加, 16,17不能添加
     */
    private void checkCanAdd() {
        if(cateId == 16 || cateId == 17) {
            // Only hides the button; other categories keep the visibility set by the layout.
            btnAddForum.setVisibility(View.GONE);
        }
    }

    public void setCateTitle(String title) {
        txtForumTitle.setText(title);
    }

    /**
     * 重置帖子相关
     */
    public void resetForumCate() {
        // Clears the adapter's backing list in place without notifying it. The caller refills the
        // list and notifies, and the adapter must already exist.
        currPage = 1;
        forumListAdapter.getForumCollect().getList().clear();
    }

    public void loadForumCateData() {
        // The loading indicator is hidden in the success callback, together with showing the
        // header detail and the list.
        showLoading();
        //加载数据
        ServerHttp.getInstance().sendGet("https://www.angler.example/api/feed.html?cate_id=" + cateId + "&pagenum=" + currPage
                + "&order_by=" + orderBy + "&uid=" + user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideLoading();
                //显示板块详情
                forumListCateHeader.showForumCateDetail(ThreadListActivity.this, result);
                ForumCollect forumCollect = Parse.parseForum(result);
                showForumList(forumCollect);
            }
        });
    }

    private void showForumList(ForumCollect forumCollect) {
        // Each call builds a new adapter, which replaces the previous list entirely rather than
        // merging into it.
        forumListAdapter = new ForumListAdapter(forumCollect, getApplication());
        mPullRefreshListView.setAdapter(forumListAdapter);
    }

    /**
     * 下拉刷新
     * @param forumCollect
     */
    private void refreshAllForum(ForumCollect forumCollect) {
        // An empty refresh keeps the current list and currPage. A non-empty one replaces the
        // contents, or creates the adapter if none exists yet.
        if(forumCollect.getList().size() > 0) {
            if(forumListAdapter == null) {
                showForumList(forumCollect);
            } else {
                resetForumCate();
                refreshForumList(forumCollect);
            }
            // After a refresh, the next load-more asks for page 2.
            currPage = 1;
        }
    }

    /**
     * 底部滚动
     * @param forumCollect
     */
    private void addFrorumToBottom(ForumCollect forumCollect) {
        // currPage advances only on a non-empty page, so after an empty page 3 the next scroll
        // asks for page 3 again.
        if(forumCollect.getList().size() > 0) {
            refreshForumList(forumCollect);
            currPage = currPage + 1;
        }
    }

    /**
     * 刷新list
     * @param forumCollect
     */
    private void refreshForumList(ForumCollect forumCollect) {
        // Items are appended to the adapter's own collection one at a time, followed by a single
        // notify for the whole batch.
        for(ForumCollectItem forumCollectItem : forumCollect.getList()) {
            forumListAdapter.getForumCollect().addList(forumCollectItem);
        }
        forumListAdapter.notifyDataSetChanged();
    }
}
