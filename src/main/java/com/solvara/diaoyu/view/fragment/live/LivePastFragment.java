/*
 * Shows past live items in a pull-to-refresh grid, seeded by setData or show with a collection
 * whose list becomes the adapter's rows. Pulling down requests page 1, and reaching the last item
 * requests the page after currPage. Each parsed response waits one second on a Handler before
 * refreshList replaces rows or addBottomList appends them. Both paths share isLoading, so only one
 * of these requests runs at a time. onCreateView must run before setData, because show touches the
 * grid and the placeholder view.
 */
package com.solvara.diaoyu.view.fragment.live;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.solvara.diaoyu.BaseFragment;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveCollect;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.live.LiveGridAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePastFragment extends BaseFragment {

    private View layoutView;
    private View defaultView;
    private PullToRefreshGridView mPullRefreshGridView;
    private ScrollView sv;

    private LoadFooter loadFootView;
    private LinearLayout bottomContainer;
    private LinearLayout ll;
    private LinearLayout LLF;
    private User user;

    /**
     * Last page applied to the grid: paging asks for currPage + 1, a non-empty refresh resets it
     * to 1, and a non-empty appended page adds 1. For example, from 1 a scroll asks for page 2,
     * and ten returned items move it to 2.
     */
    private int currPage = 1;
    /**
     * Set before a request is sent and cleared inside the delayed runnable, after the results are
     * applied, or when the response cannot be parsed or the request fails. A pull or scroll during
     * that wait is ignored.
     */
    private boolean isLoading = false;

    private LiveCollect liveCollect;

    private LiveGridAdapter liveListAdapter;

    private GridView gridView;
    /**
     * Sent as the type query value in both requests; it stays 0 until setData runs.
     */
    private int type;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_gridview_pull, container, false);
        // Read once, when the view is created; its uid is put into every request this fragment
        // sends.
        user = Global.curr.getUser(true);
        initView();
        return layoutView;
    }

    public void setData(LiveCollect liveCollect, int type) {
        this.type = type;
        show(liveCollect);
    }

    public void show(LiveCollect liveCollect) {
        this.liveCollect = liveCollect;
        createMessageView();
        // The placeholder is hidden only for a non-empty collection; an empty one leaves the
        // layout's own visibility, and nothing here shows it again.
        if (liveCollect.getArrayList().size() > 0) {
            defaultView.setVisibility(View.GONE);
        }
    }

    private void createMessageView() {
        // A new adapter is built on each call, over the collection's list; the refresh and paging
        // paths later change rows through liveListAdapter.getArrayList().
        liveListAdapter = new LiveGridAdapter(getContext(), liveCollect.getArrayList());
        mPullRefreshGridView.setAdapter(liveListAdapter);
    }

    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);
        mPullRefreshGridView = (PullToRefreshGridView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        bottomContainer = (LinearLayout) layoutView.findViewById(R.id.bottom_container);
        // Footer placed under the grid; only refreshList changes its state, and only when a
        // refresh returns no items.
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        bottomContainer.addView(loadFootView);

        //下拉刷新
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (isLoading == false) {
                    isLoading = true;
                    // Always page 1 with ten items per page; the "list" object is parsed under the
                    // "past_live" key.
                    ServerHttp.getInstance().sendGet("https://www.app.example/api/index/liveList.html?uid=" + user.uid + "&type=" + type + "&perpage=10&&pagenum=1", new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            try {
                                final LiveCollect messageCollect = Parse.parseLiveCollect(result.getJSONObject("list"), "past_live");
                                // The Handler attaches to the looper of the thread running
                                // success, so that thread needs one. isLoading stays true through
                                // the one-second wait.
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        isLoading = false;
                                        refreshList(messageCollect);
                                        mPullRefreshGridView.onRefreshComplete();
                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isLoading = false;
                                mPullRefreshGridView.onRefreshComplete();
                            }
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            isLoading = false;
                            mPullRefreshGridView.onRefreshComplete();
                        }
                    });

                } else {
                    // Another load is running, so the pull is closed at once instead of being left
                    // open.
                    mPullRefreshGridView.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        //滚动到底触发
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (isLoading == false) {
                    isLoading = true;
                    // currPage only changes once results are applied, so a failed or unparsable
                    // request asks for the same page next time.
                    ServerHttp.getInstance().sendGet("https://www.app.example/api/index/liveList.html?uid=" + user.uid + "&type=" + type + "&perpage=10&&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            try {
                                final LiveCollect messageCollect = Parse.parseLiveCollect(result.getJSONObject("list"), "past_live");
                                Handler handler = new Handler();
                                Runnable runnable = new Runnable() {
                                    public void run() {
                                        isLoading = false;
                                        // The pull indicator plays no part in paging, so it is not
                                        // closed here.
                                        addBottomList(messageCollect);
                                    }
                                };
                                handler.postDelayed(runnable, 1000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                isLoading = false;
                            }
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            isLoading = false;
                        }
                    });

                }
            }
        });
    }

    /**
     * A non-empty result replaces every row and resets currPage to 1. An empty result keeps the
     * rows and only marks the footer as ended.
     */
    private void refreshList(LiveCollect liveCollect) {
        if (liveCollect.getArrayList().size() > 0) {
            liveListAdapter.getArrayList().clear();
            for (LiveCollectItem item : liveCollect.getArrayList()) {
                liveListAdapter.getArrayList().add(item);
            }
            liveListAdapter.notifyDataSetChanged();
            currPage = 1;
        } else {
            loadFootView.setLoadingEnd();
        }
    }

    /**
     * An empty page changes neither currPage nor the footer, so the next time the last item shows,
     * the same page is requested again.
     */
    private void addBottomList(LiveCollect liveCollect) {
        if (liveCollect.getArrayList().size() > 0) {
            ArrayList<LiveCollectItem> arr = liveCollect.getArrayList();
            for (int i = 0; i < arr.size(); i++) {
                liveListAdapter.getArrayList().add(arr.get(i));
            }
            liveListAdapter.notifyDataSetChanged();
            currPage++;
        }
    }
}
