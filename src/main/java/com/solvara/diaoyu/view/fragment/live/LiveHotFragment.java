/*
 * Shows a pull-to-refresh list of live streams fetched from the index/liveList endpoint, ten per
 * page, for the current user and a numeric type. After the view exists, a caller passes the first
 * page through setData, which builds the adapter that later refreshes and appends change in place.
 * Pulling down reloads page 1 and replaces the rows; reaching the last item asks for currPage + 1
 * and appends it. Every reply is parsed from its "list" object and applied after a one-second
 * delay.
 */
package com.solvara.diaoyu.view.fragment.live;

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
import com.solvara.diaoyu.collect.live.LiveCollect;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.live.LiveListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveHotFragment extends BaseFragment {
    private View layoutView;
    private User user;
    private PullToRefreshListView mPullRefreshListView;
    private LiveCollect liveCollect;
    private LiveListAdapter liveListAdapter;
    private View defaultView;
    /**
     * Last page merged. A non-empty refresh resets it to 1 and each non-empty appended page raises
     * it by one.
     */
    private int currPage = 1;
    private LoadFooter loadFootView;//刷新提示文字
    /**
     * Sent as the type query parameter and also picks the JSON array: 2 reads "hot_live", and any
     * other value reads "like_live".
     */
    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        user = Global.curr.getUser(true);
        initView();

        return layoutView;
    }

    /**
     * Must run after onCreateView, because show uses defaultView and the list view that initView
     * looks up.
     */
    public void setData(LiveCollect liveCollect, int type) {
        this.type = type;
        show(liveCollect);
    }

    public void show(LiveCollect liveCollect) {
        this.liveCollect = liveCollect;
        createMessageView();
        if (liveCollect.getArrayList().size() > 0) {
            defaultView.setVisibility(View.GONE);
        }
    }

    private void createMessageView() {
        liveListAdapter = new LiveListAdapter(getContext(), liveCollect.getArrayList());
        mPullRefreshListView.setAdapter(liveListAdapter);

        // With fewer than 5 first-page items the footer is hidden rather than set to an end state.
        if (liveCollect.getArrayList().size() < 5) {
            loadFootView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);

        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);

        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        /********
         *连接服务器读取数据
         *****/
        /**
         * 下拉刷新
         */
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/liveList.html?uid="
                        + user.uid + "&type=" + type + "&perpage=10&&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(final JSONObject result) {
                        super.success(result);

                        try {
                            JSONObject listResult = result.getJSONObject("list");
                            String jsonName = "like_live";
                            // Example: type 2 parses listResult's "hot_live" array; type 1 parses
                            // "like_live".
                            if (type ==2) jsonName = "hot_live";
                            final LiveCollect messageCollect = Parse.parseLiveCollect(listResult, jsonName);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList(messageCollect);
                                    mPullRefreshListView.onRefreshComplete();//关闭刷新效果
                                }
                            }, 1000);
                        } catch (JSONException e) {
                            // A reply without a "list" object only closes the indicator; the rows
                            // stay as they were.
                            e.printStackTrace();
                            mPullRefreshListView.onRefreshComplete();//关闭刷新效果
                        }

                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        /*
          The last item in the list becomes visible.
         */
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The requested page is captured now so the delayed step can tell whether another
                // reply has already advanced currPage.
                final int page = currPage + 1;
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/index/liveList.html?uid="
                        + user.uid + "&type=" + type + "&perpage=10&&pagenum=" + page, new ServerCallback() {
                    @Override
                    public void success(final JSONObject result) {
                        super.success(result);

                        try {
                            JSONObject listResult = result.getJSONObject("list");
                            String jsonName = "like_live";
                            if (type ==2) jsonName = "hot_live";

                            final LiveCollect messageCollect = Parse.parseLiveCollect(listResult, jsonName);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops stale replies. If two last-item events both asked for
                                    // page 2, the first one applied raises currPage to 2, so the
                                    // second sees 2 != 3 and is discarded.
                                    if (page == currPage + 1) {
                                        addBottomList(messageCollect);
                                    }
                                }
                            }, 1000);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * Needs the adapter built by show. A non-empty reply replaces all rows and resets currPage to
     * 1; an empty one keeps the rows and marks the footer as the end.
     */
    private void refreshList(LiveCollect messageCollect) {
        if (messageCollect.getArrayList().size() > 0) {
            liveListAdapter.getArrayList().clear();
            for(LiveCollectItem collectItem:messageCollect.getArrayList()){
                liveListAdapter.getArrayList().add(collectItem);
            }
            liveListAdapter.notifyDataSetChanged();
            currPage = 1;
        } else {
            loadFootView.setLoadingEnd();
        }
    }

    /**
     *
     * 加载底部,分页更新
     *
     */
    private void addBottomList(LiveCollect messageCollect) {
        // An empty page marks the end and leaves currPage as it was, so the next last-item event
        // requests the same page again.
        if (messageCollect.getArrayList().size() > 0) {
            ArrayList<LiveCollectItem> list = messageCollect.getArrayList();
            for(int i=0;i<list.size();i++){
                liveListAdapter.getArrayList().add(list.get(i));
            }
            liveListAdapter.notifyDataSetChanged();
            currPage++;
        } else {
            loadFootView.setLoadingEnd();
        }
    }
}
