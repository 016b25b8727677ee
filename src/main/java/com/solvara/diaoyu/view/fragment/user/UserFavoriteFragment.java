/*
 * Shows the logged-in user's favorite threads in a pull-to-refresh list. show binds a supplied
 * collection to a new adapter in favorite mode. After that, pulling down requests page 1 of the
 * user feed and reaching the last row requests currPage + 1; both read the "favoritelist" array
 * and apply it after a one-second delay. Both paths go through showForum, which appends into the
 * adapter's collection, so show must have installed an adapter first. currPage records the last
 * page merged.
 */
package com.solvara.diaoyu.view.fragment.user;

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
import com.solvara.diaoyu.collect.forum.ForumCollect;
import com.solvara.diaoyu.collect.forum.ForumCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ForumListAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserFavoriteFragment extends BaseFragment {
    private View layoutView;
    private PullToRefreshListView mPullRefreshListView;
    private User user;
    private View defaultView;
    private ForumListAdapter forumListAdapter;
    private LoadFooter loadFootView;
    private int currPage = 1;
    /**
     * True while a load-more request is pending, so repeated last-item events send only one page
     * request. It is cleared in the delayed runnable after success, or when the request fails.
     */
    private boolean isRefreshDoing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        // The user is read once here; every feed request takes its uid, so this must come before
        // any refresh or bottom load.
        user = Global.curr.getLoggedInUser();
        initView();
        return layoutView;
    }

    public void show(ForumCollect forumCollect) {
        // Each call builds a new adapter around the given collection, and later loads append into
        // the collection that this adapter returns.
        forumListAdapter = new ForumListAdapter(forumCollect, getContext());
        forumListAdapter.setShowFavorite();
        mPullRefreshListView.setAdapter(forumListAdapter);
        // The default view is hidden only when the collection has rows; otherwise it stays as laid
        // out.
        if (forumCollect.getList().size() > 0)
            defaultView.setVisibility(View.GONE);
    }

    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer is attached once, under the rows, for the loading and end states of bottom
        // loads.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-down request always asks for pagenum=1 with the logged-in uid.
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final ForumCollect forumCollect = Parse.parseForum(result, "favoritelist");
                        // The result is applied one second after it arrives, on the looper of the
                        // thread running success.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshForumList(forumCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // Ends the refresh animation on failure; the current rows stay.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // While a bottom request is pending, further last-item events do nothing.
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();
                    // For example, with currPage 1 this asks for pagenum=2, and currPage becomes 2
                    // only if that page has rows.
                    ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            final ForumCollect forumCollect = Parse.parseForum(result, "favoritelist");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrorumToBottom(forumCollect);
                                    // Cleared only after the rows are appended and currPage has
                                    // advanced, so the next last-item event asks for the following
                                    // page.
                                    isRefreshDoing = false;
                                }
                            }, 1000);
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

    private void showInfo() {
        ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&pagenum=" + currPage, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                ForumCollect forumCollect = Parse.parseForum(result);
                forumListAdapter = new ForumListAdapter(forumCollect, getContext());
                forumListAdapter.setUserForum();
                mPullRefreshListView.setAdapter(forumListAdapter);
            }
        });
    }

    private void refreshForumList(ForumCollect forumCollect) {
        if (forumCollect.getList().size() > 0) {
            // Clears the adapter's list in place and refills it through showForum, keeping the
            // same adapter. An empty reply keeps the old rows and page.
            forumListAdapter.getForumCollect().getList().clear();
            showForum(forumCollect);
            currPage = 1;
        }
    }

    private void addFrorumToBottom(ForumCollect forumCollect) {
        // An empty page shows the end state without advancing currPage, so the next bottom load
        // asks for that page again.
        if (forumCollect.getList().size() > 0) {
            showForum(forumCollect);
            currPage = currPage + 1;
        } else loadFootView.setLoadingEnd();
    }

    private void showForum(ForumCollect forumCollect) {
        ArrayList<ForumCollectItem> forumCollectItems = forumCollect.getList();
        // Appends item by item into the adapter's collection, then a single notifyDataSetChanged
        // redraws the list.
        for (int i = 0; i < forumCollectItems.size(); i++) {
            forumListAdapter.getForumCollect().getList().add(forumCollectItems.get(i));
        }
        forumListAdapter.notifyDataSetChanged();
    }
}
