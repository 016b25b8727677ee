/*
 * Shows the logged-in user's own posts in a pull-to-refresh list. The adapter is created when show
 * receives an already parsed ForumCollect, or when showInfo receives one from the network. Refresh
 * and load-more then edit that adapter's collection list in place. Refresh fetches page 1 and
 * replaces the items only if it returns any, while reaching the last item fetches currPage + 1 and
 * appends it. Each response is parsed right away and applied 1000 ms later through a Handler.
 * forumListAdapter is dereferenced by those paths, so it stays null until show or showInfo assigns
 * it.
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
 * 个人帖子
 *
 */
public class UserPostFragment extends Fragment {

    private View layoutView; //视图
    private View defaultView;

    private PullToRefreshListView mPullRefreshListView; //上啦加载
    private ForumListAdapter forumListAdapter; //帖子 列表适配器
    private LoadFooter loadFootView; //底部加载提示

    /**
     * Read in onCreateView before initView; its uid goes into every request URL.
     */
    private User user; // 登录的用户
    /**
     * Highest page appended. It moves only on a non-empty page and returns to 1 after a non-empty
     * refresh.
     */
    private int currPage = 1; // 当前页码

    /**
     * Set when a load-more request starts and cleared after the delayed append or on failure, so
     * only one page request runs at a time.
     */
    private boolean isRefreshDoing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /** ----- 得到登录用户  -----*/
        user = Global.curr.getLoggedInUser();
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        initView();

        return layoutView;
    }

    public void show(ForumCollect forumCollect) {
        // A fresh adapter wraps the given collection, so later refresh and append calls change
        // forumCollect's own list.
        forumListAdapter = new ForumListAdapter(forumCollect, getContext());
        forumListAdapter.setUserForum();

        mPullRefreshListView.setAdapter(forumListAdapter);

        // The placeholder is hidden only when items exist; an empty collection leaves it as the
        // layout defines it.
        if (forumCollect.getList().size() > 0) {
            defaultView.setVisibility(View.GONE);
        }
    }

    // 初始化数据
    private void initView() {
        defaultView = layoutView.findViewById(R.id.bg_default_img);

        /** ----- 列表 -----*/
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);

        /** ----- 加载提示 -----*/
        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer is added before any setAdapter call, which older ListView versions require.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

        /** ----- 下拉刷新 -----*/
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Refresh asks for page 1; currPage changes only if that page turns out non-empty.
                ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&pagenum=1", new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);

                        // Parsed before the delay, so the Runnable only applies an already built
                        // collection.
                        final ForumCollect forumCollect = Parse.parseForum(result);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Data is applied first, then the spinner is stopped.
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
                if(!isRefreshDoing) {
                    isRefreshDoing = true;
                    // The footer changes again in this file only when an empty page calls
                    // setLoadingEnd.
                    loadFootView.setLoadingMore();

                    // Requests currPage + 1; for example, after page 1 this asks for page 2.
                    ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&pagenum=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(JSONObject result) {
                            super.success(result);

                            final ForumCollect forumCollect = Parse.parseForum(result);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrorumToBottom(forumCollect);
                                    // Cleared after the append runs, 1000 ms after the
                                    // response, or at once when the request fails.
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

    private void showInfo() {
        // Loads currPage and installs a new adapter, like show but with the collection fetched
        // here.
        ServerHttp.getInstance().sendGet("https://www.angler-club.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&pagenum=" + currPage, new ServerCallback() {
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

    //刷新数据列表
    private void refreshForumList(ForumCollect forumCollect) {
        // An empty result leaves the current items and currPage untouched. A non-empty one clears
        // the list, refills it, and resets the page.
        if(forumCollect.getList().size() > 0) {
            forumListAdapter.getForumCollect().getList().clear();
            showForum(forumCollect);
            currPage = 1;
        }
    }

    //向listview底部添加数据
    private void addFrorumToBottom(ForumCollect forumCollect) {
        // An empty page marks the end in the footer without moving currPage, so scrolling down
        // again requests the same page.
        if(forumCollect.getList().size() > 0) {
            showForum(forumCollect);
            currPage++;
        } else {   //显示没有更多信息
            loadFootView.setLoadingEnd();
        }
    }

    /**
     * Appends each item to the adapter's collection list and notifies once at the end.
     * refreshForumList clears the list first to turn this into a replace.
     */
    private void showForum(ForumCollect forumCollect) {
        ArrayList<ForumCollectItem> list = forumCollect.getList();
        for (int i = 0; i < list.size(); i++) {
            forumListAdapter.getForumCollect().getList().add(list.get(i));
        }
        forumListAdapter.notifyDataSetChanged();
    }

}
