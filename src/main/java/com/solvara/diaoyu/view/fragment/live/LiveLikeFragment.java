/*
 * Shows a pull-to-refresh list parsed as live items from the user/messageList endpoint, ten per
 * page, for the current user. setData must come after the view exists; it builds the adapter that
 * refreshes and appends then change in place. Pulling down reloads page 1 and replaces the rows
 * after a one-second delay. Reaching the last item asks for currPage + 1 and appends it only if no
 * other reply has moved currPage in the meantime. Replies are read from the top-level "list" key.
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

import org.json.JSONObject;

public class LiveLikeFragment extends BaseFragment {
    private View layoutView;
    private User user;
    private PullToRefreshListView mPullRefreshListView;
    private LiveCollect liveCollect;
    private LiveListAdapter liveListAdapter;
    private View defaultView;
    /**
     * Last page merged: 1 after a non-empty refresh, plus one for each non-empty appended page.
     */
    private int currPage = 1;
    private LoadFooter loadFootView;//刷新提示文字

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        user = Global.curr.getUser(true);
        initView();
        return layoutView;
    }

    /**
     * Must be called after onCreateView, since show reads views that initView looks up.
     */
    public void setData(LiveCollect liveCollect) {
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

        // With fewer than 5 first-page items the footer is hidden.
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
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/user/messageList.html?uid="
                        + user.uid + "&perpage=10&&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(final JSONObject result) {
                        super.success(result);

                        // Parsed from the reply's top-level "list" key; the key does not depend on
                        // any type.
                        final LiveCollect messageCollect = Parse.parseLiveCollect(result, "list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshList(messageCollect);
                                // The indicator closes only after the delayed update, so it stays
                                // up for at least one second after the reply.
                                mPullRefreshListView.onRefreshComplete();//关闭刷新效果
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // A failed refresh keeps the rows and currPage.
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
                // Captured for the delayed check below; for example, currPage 1 requests
                // pagenum=2.
                final int page = currPage + 1;
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/user/messageList.html?uid="
                        + user.uid + "&perpage=10&&pagenum=" + page, new ServerCallback() {
                    @Override
                    public void success(final JSONObject result) {
                        super.success(result);

                        final LiveCollect messageCollect = Parse.parseLiveCollect(result, "list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // If another reply for page 2 was applied first, currPage is
                                // already 2 and this check (2 == 3) fails, so the duplicate page
                                // is not appended.
                                if (page == currPage + 1) {
                                    addBottomList(messageCollect);
                                }
                            }
                        }, 1000);
                    }
                });
            }
        });
    }

    /**
     * A non-empty reply replaces the rows and resets currPage to 1; an empty reply keeps the rows
     * and sets the footer to its end state.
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
        // An empty page shows the end state but keeps currPage, so a later last-item event asks
        // for the same page again.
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
