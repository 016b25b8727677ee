/*
 * Shows the logged-in user's replies in a pull-to-refresh list; its requests add reply=1 and parse
 * the replylist array. show creates the adapter, in reply mode, from a collection that is already
 * parsed. Refresh and load-more then edit that adapter's collection in place. Refresh fetches page
 * 1 and replaces the items only if it returns any, while reaching the last item fetches currPage +
 * 1 and appends it. Each response is applied 1000 ms after it arrives. forumListAdapter is null
 * until show runs, and both list paths dereference it.
 */
package com.solvara.diaoyu.view.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/**
 * 个人回复
 *
 */
public class UserReplyFragment extends Fragment {

    private View layoutView; //视图
    private View defaultView;

    private PullToRefreshListView mPullRefreshListView; //上啦加载
    private ForumListAdapter forumListAdapter; //回复 列表适配器
    private LoadFooter loadFootView; //底部加载提示

    /**
     * Read in onCreateView before initView; its uid goes into every request URL.
     */
    private User user; // 登录的用户
    /**
     * Highest reply page appended. It is reset to 1 only after a non-empty refresh.
     */
    private int currPage = 1; // 当前页码

    /**
     * Guards load-more so only one page request is pending at a time.
     */
    private boolean isRefreshDoing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned for the fragment to attach.
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);

        /** ----- 得到登录用户  -----*/
        user = Global.curr.getLoggedInUser();

        /** ----- 初始化数据 ----- **/
        initView();

        return layoutView;
    }

    public void show(ForumCollect forumCollect) {
        forumListAdapter = new ForumListAdapter(forumCollect, getContext());
        // Reply mode is set before the adapter is attached to the list.
        forumListAdapter.setReplyForum();
        mPullRefreshListView.setAdapter(forumListAdapter);

        // The placeholder is hidden only when replies exist.
        if (forumCollect.getList().size() > 0) {
            defaultView.setVisibility(View.GONE);
        }
    }

    // 初始化数据
    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);

        /** ----- 列表 -----*/
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);

        /** ----- 加载提示  -----*/
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer is added before any setAdapter call, which older ListView versions require.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

        /** ----- 下拉刷新 -----*/
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Refresh asks for reply page 1.
                ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&reply=1&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);

                        // Items are read from the replylist array, not the default key.
                        final ForumCollect forumCollect = Parse.parseForum(result, "replylist");

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The list is updated first, then the spinner is stopped.
                                refreshForumList(forumCollect);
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

        /** -----  上拉加载 ----- **/
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Events are ignored while isRefreshDoing is true.
                if(!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();

                    // Requests the page after currPage; for example, currPage 3 requests page 4.
                    ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&reply=1&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);

                            final ForumCollect forumCollect = Parse.parseForum(result, "replylist");

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrorumToBottom(forumCollect);
                                    // Cleared here, after the append (or on a failed request),
                                    // so only one load-more runs at a time.
                                    isRefreshDoing = false;
                                }
                            }, 1000);
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            // Only the flag is cleared, so the next last-item event retries the
                            // same page.
                            isRefreshDoing = false;
                        }
                    });
                }
            }

        });
    }

    //刷新数据列表
    private void refreshForumList(ForumCollect forumCollect) {
        // An empty refresh keeps the current replies and currPage. A non-empty one clears the
        // list, refills it, and resets the page.
        if(forumCollect.getList().size() > 0) {
            forumListAdapter.getForumCollect().getList().clear();
            showForum(forumCollect);
            currPage = 1;
        }
    }

    //向listview底部添加数据
    private void addFrorumToBottom(ForumCollect forumCollect) {
        // An empty page marks the end in the footer and leaves currPage alone, so a later scroll
        // asks for that page again.
        if(forumCollect.getList().size() > 0) {
            showForum(forumCollect);
            currPage++;
        } else {   //显示没有更多信息
            loadFootView.setLoadingEnd();
        }
    }

    /**
     * Copies each item into the adapter's own collection list and notifies once at the end.
     */
    private void showForum(ForumCollect forumCollect) {
        ArrayList<ForumCollectItem> list = forumCollect.getList();
        for (int i = 0; i < list.size(); i++) {
            forumListAdapter.getForumCollect().getList().add(list.get(i));
        }
        forumListAdapter.notifyDataSetChanged();
    }

}
