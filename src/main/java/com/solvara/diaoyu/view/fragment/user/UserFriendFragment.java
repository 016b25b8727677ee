/*
 * Shows the logged-in user's friend-feed posts in a pull-to-refresh list, with a footer that
 * reports load-more progress. onCreateView reads the user from Global.curr and calls initView,
 * which attaches the footer and an empty adapter and registers the refresh and last-item
 * listeners. lazyLoadData then fetches page 1 and installs a new adapter. Pull-down refresh
 * replaces the adapter's list contents, and reaching the last item appends the next page, with
 * currPage holding the highest page shown. Both listeners wait 1000 ms after a successful response
 * before changing the list.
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
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserFriendCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.user.UserFriendAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钓友圈
 *
 */
public class UserFriendFragment extends BaseFragment {

    private View layoutView; //视图
    private View defaultView;

    private PullToRefreshListView mPullRefreshListView; //上啦加载

    private UserFriendAdapter userFriendAdapter; //钓友圈 列表适配器
    private LoadFooter loadFootView; //底部加载提示

    private User user; // 登录的用户

    /**
     * Highest page shown so far. Load-more asks for currPage + 1 and increments it only when that
     * page has items, and refresh resets it to 1; after pages 1 and 2 it is 2, so the next request
     * asks for page 3.
     */
    private int currPage = 1; // 当前页码
    /**
     * Sent as the type parameter in every request. setType returns this so it can be chained after
     * construction, before any request is built.
     */
    private int type = 1; // 钓友圈类型

    /**
     * True while a load-more request is pending. It is cleared after the delayed append runs, or
     * when the request fails, so at most one load-more is in flight.
     */
    private boolean isRefreshDoing = false;

    /**
     * Backing list handed to the adapter. lazyLoadData reassigns it, and refresh and append then
     * edit the adapter's list through getUserFriendList.
     */
    private ArrayList<UserFriendCollectItem> arrayList; // 钓友圈列表

    public UserFriendFragment() { }

    public UserFriendFragment setType(int type) {
        this.type = type;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated view is returned instead of being added to
        // container.
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);

        setViewReady();

        /** ----- 得到登录用户  -----*/
        user = Global.curr.getUser(true);

        /** ----- 初始化数据 ----- **/
        initView();

        return layoutView;
    }

    /**
     * First page load. It replaces the empty userFriendAdapter that initView sets, which refresh
     * and load-more both edit.
     */
    @Override
    protected void lazyLoadData() {
        setLoadAlready();

        // Requests page 1 for this uid and type. No error override is given here, so on failure
        // the empty adapter from initView stays in place.
        ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/friendIndex.html?uid=" + user.uid + "&pagenum=1&type=" + type, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);

                JSONObject reResult = result;
                try {
                    // Items come from the postlist array; on JSONException neither the list nor
                    // the adapter is replaced.
                    arrayList = Parse.parseUserFriendList(reResult, "postlist");
                    // Both fields are reassigned, so later refresh and append calls work on this
                    // new list, not on the one created in initView.
                    userFriendAdapter = new UserFriendAdapter(getContext(), arrayList);
                    mPullRefreshListView.setAdapter(userFriendAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // 初始化数据
    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);

        /** ----- 列表  -----*/
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);

        /** ----- 加载提示 -----*/
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer is added before setAdapter because older Android ListView versions require
        // addFooterView to come before setAdapter.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        arrayList = new ArrayList<UserFriendCollectItem>();
        // An empty adapter is set up front so refresh and load-more have a list to edit even
        // before lazyLoadData's response arrives.
        userFriendAdapter = new UserFriendAdapter(getContext(), arrayList);
        mPullRefreshListView.setAdapter(userFriendAdapter);

        /** ----- 下拉刷新 -----*/
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Refresh always asks for page 1; currPage is reset only after the response is
                // applied.
                ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/friendIndex.html?uid=" + user.uid + "&pagenum=1&type=" + type, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final JSONObject reResult = result;

                        // The Handler binds to the looper of the thread running success, so the
                        // Runnable runs on that thread after 1000 ms and the spinner stays visible
                        // at least that long.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshForumList(reResult);
                                mPullRefreshListView.onRefreshComplete();
                                // Hiding the footer clears any loading or end state left by an
                                // earlier load-more.
                                loadFootView.hidden();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure only the spinner stops; the list and currPage are unchanged.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        /** -----  上拉加载 ----- **/
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Ignores last-item events while a page request is pending, so page requests never
                // overlap.
                if(!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();

                    // Asks for the page after currPage; for example, currPage 2 requests page 3.
                    ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/friendIndex.html?uid=" + user.uid + "&pagenum=" + (currPage + 1) + "&type=" + type, new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);

                            final JSONObject reResult = result;

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrorumToBottom(reResult);
                                    // Cleared only after the delayed append, so events during the
                                    // 1000 ms wait are still ignored.
                                    isRefreshDoing = false;
                                    mPullRefreshListView.onRefreshComplete();
                                }
                            }, 1000);
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Clearing the flag lets the next last-item event retry the same page;
                            // the footer keeps the state set by setLoadingMore.
                            isRefreshDoing = false;
                            mPullRefreshListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    //刷新数据列表
    private void refreshForumList(JSONObject jsonObject) {
        try {
            // The local list shadows the field. Its items are copied into the adapter's own list
            // rather than replacing it.
            ArrayList<UserFriendCollectItem> arrayList = Parse.parseUserFriendList(jsonObject, "postlist");
            // Clearing first makes refresh replace the items instead of merging them, so an empty
            // page 1 empties the list.
            userFriendAdapter.getUserFriendList().clear();
            for (int i = 0; i < arrayList.size(); i++) {
                userFriendAdapter.getUserFriendList().add(arrayList.get(i));
            }
            userFriendAdapter.notifyDataSetChanged();
            // Reset so the next load-more asks for page 2.
            currPage = 1;
        }catch (JSONException e) {

        }
    }

    //向listview底部添加数据
    private void addFrorumToBottom(JSONObject jsonObject) {

        try {
            ArrayList<UserFriendCollectItem> arrayList = Parse.parseUserFriendList(jsonObject, "postlist");

            // An empty page is taken as the end. The footer shows its end state and currPage stays
            // the same, so scrolling down again requests that page again.
            if (arrayList.size() > 0) {
                loadFootView.hidden();

                for (int i = 0; i < arrayList.size(); i++) {
                    userFriendAdapter.getUserFriendList().add(arrayList.get(i));
                }
                userFriendAdapter.notifyDataSetChanged();
                currPage++;
            } else {   //显示没有更多信息

                loadFootView.setLoadingEnd();
            }
        }catch (JSONException e) {

            // On a parse failure the footer is hidden, and currPage and the list stay unchanged.
            loadFootView.hidden();
        }
    }


}
