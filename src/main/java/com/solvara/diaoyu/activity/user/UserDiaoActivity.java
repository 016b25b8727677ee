/*
 * Lists the current user's DiaoDian entries with pull-to-refresh and load-more paging. The first
 * page is fetched on start and installed in a new adapter. Pulling down refetches page 1 and
 * replaces the adapter's items, and reaching the last item fetches page currPage + 1 and appends
 * it. Every request sends the user's uid, type=2 and the current longitude and latitude from
 * Global.data.position. currPage records the last page shown, isRefreshDoing keeps load-more from
 * sending overlapping requests, and the footer shows loading, end-of-data or empty states.
 */
package com.solvara.diaoyu.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.DiaoDianCollect;
import com.solvara.diaoyu.collect.item.DiaoDianCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.DiaoDianListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserDiaoActivity extends BaseActivity {

    private User user;
    /**
     * Last page merged into the list. It is 1 after the first load or a non-empty refresh, and it
     * is incremented only when a load-more page returned items.
     */
    private int currPage = 1;
    /**
     * Set when a load-more request starts and cleared after a successful delayed append or on
     * error; last-item events that arrive in between are ignored.
     */
    private boolean isRefreshDoing = false;
    private PullToRefreshListView mPullRefreshListView;
    //footer_view
    private LoadFooter loadFootView;
    private DiaoDianListAdapter diaoDianListAdapter;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_common);

        user = Global.curr.getUser(true);

        setTitle("我的钓点");
        // The loading indicator is hidden only in loadMyDiaoDian's success callback.
        showLoading();

        initView();
        addEventListeners();
        loadMyDiaoDian();
    }


    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        loadFootView = new LoadFooter(getApplicationContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always asks for page 1, whatever currPage is.
                String url = "https://www.angler.example/api/fav/my.html?uid=" + user.uid + "&type=2&page=1&longt=" + Global.data.position.lont + "&lat=" + Global.data.position.lat;
                ServerHttp.getInstance().sendGet(url, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);

                        final DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result, "list");
                        // The result is applied 1000 ms later, so the pull indicator stays visible
                        // for at least that long before onRefreshComplete.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //刷新钓点列表
                                refreshForumList(diaoDianCollect);
                                mPullRefreshListView.onRefreshComplete();

                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure the indicator closes at once and the list stays as it was.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

                // This guard keeps the listener from starting another request while a page is
                // still in flight.
                if (isRefreshDoing == false) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();

                    // Requests the page after the last one shown; currPage itself advances only
                    // after items arrive.
                    String url = "https://www.angler.example/api/fav/my.html?uid=" + user.uid + "&type=2&page=" + (currPage + 1) + "&longt=" + Global.data.position.lont + "&lat=" + Global.data.position.lat;
                    ServerHttp.getInstance().sendGet(url, new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);

                            final DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result, "list");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    //加载更多钓点
                                    addFrorumToBottom(diaoDianCollect);
                                    // The flag is cleared only after the delayed append, so the
                                    // next page cannot be requested before this one is on screen.
                                    isRefreshDoing = false;

                                }
                            }, 1000);
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Clearing the flag lets the next scroll to the bottom request the
                            // same page again, because currPage was not advanced.
                            isRefreshDoing = false;
                        }
                    });
                }
            }
        });
    }

    private void addEventListeners() {

    }

    private void refreshForumList(DiaoDianCollect diaoCollect) {
        // An empty refresh result is ignored: the old items stay and currPage is not reset.
        if (diaoCollect.getList().size() > 0) {
            if (diaoDianListAdapter == null) {
                // The adapter is null here only if the initial load never succeeded; in that case
                // the refreshed collection becomes the adapter's data directly.
                diaoDianListAdapter = new DiaoDianListAdapter(getApplicationContext(), diaoCollect, true);
                mPullRefreshListView.setAdapter(diaoDianListAdapter);
            } else {
                // The adapter's own list is cleared and refilled, so the same adapter stays bound
                // to the ListView.
                diaoDianListAdapter.getDiaoDianCollect().getList().clear();
                showDiaoDian(diaoCollect);
            }
            // Resetting to 1 makes the next load-more ask for page 2.
            currPage = 1;
        }
    }

    private void addFrorumToBottom(DiaoDianCollect diaoCollect) {
        if (diaoCollect.getList().size() > 0) {
            showDiaoDian(diaoCollect);
            currPage++;
        } else {
            // An empty page marks the end of the data; currPage stays the same, so a later scroll
            // asks for that page again.
            loadFootView.setLoadingEnd();
        }
    }

    private void showDiaoDian(DiaoDianCollect diaoCollect) {
        ArrayList<DiaoDianCollectItem> diaoList = diaoCollect.getList();
        Log.i("FishView", "diao list size " + diaoList.size());

        for (int i = 0; i < diaoList.size(); i++) {
            // Items are copied one by one into the adapter's list, so refresh and load-more share
            // this path. This call requires diaoDianListAdapter to be non-null.
            diaoDianListAdapter.getDiaoDianCollect().getList().add(diaoList.get(i));
        }

        // Without this call the ListView would not redraw with the new rows.
        diaoDianListAdapter.notifyDataSetChanged();

    }


    private void loadMyDiaoDian() {
        String url = "https://www.angler.example/api/fav/my.html?uid=" + user.uid + "&type=2&page=" + currPage + "&longt=" + Global.data.position.lont + "&lat=" + Global.data.position.lat;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                hideLoading();
                final DiaoDianCollect diaoDianCollect = Parse.parseDiaoDian(result, "list");
                // A new adapter is built even for an empty result, so later refreshes usually take
                // the branch that reuses it.
                diaoDianListAdapter = new DiaoDianListAdapter(getApplicationContext(), diaoDianCollect, true);
                mPullRefreshListView.setAdapter(diaoDianListAdapter);
                // Empty results show the empty state, fewer than 5 items hide the footer, and 5 or
                // more leave it unchanged. For example, 0 items show the empty message, 3 items
                // hide the footer and 8 items keep it for load-more.
                if (diaoDianCollect.getList().size() <= 0) {
                    loadFootView.setDataEmpty();
                } else if (diaoDianCollect.getList().size() < 5) {
                    loadFootView.hidden();
                }
            }
        });

    }
}
