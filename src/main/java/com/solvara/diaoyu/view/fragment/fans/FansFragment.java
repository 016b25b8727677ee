/*
 * Shows a pull-to-refresh list of users for a given user, fetched page by page from the
 * follow/getFriendList endpoint and parsed as fans or likes depending on type. setUserAndType must
 * run before the view is created, because onCreateView and both request URLs read fUser. The
 * caller must also call showUserList to build the adapter, unless a pull-down refresh builds it
 * first. Pulling down reloads page 1 and replaces the adapter's list in place; reaching the last
 * item requests currPage + 1 and appends it, with isRefreshDoing letting only one such request run
 * at a time. Both replies are applied after a one-second delay.
 */
package com.solvara.diaoyu.view.fragment.fans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.ViewCreateInterface;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.user.UserFansAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import org.json.JSONObject;

public class FansFragment extends Fragment {
    private Context context;
    private View view;
    private PullToRefreshListView mPullRefreshListView;
    private ViewCreateInterface callBack;
    private LinearLayout viewContainer;
    private View defaultView;
    private UserFansAdapter userFansAdapter;
    private LoadFooter loadFootView;//刷新提示文字
    /**
     * Highest page merged into the list. A non-empty refresh resets it to 1 and each non-empty
     * appended page raises it by one, so the next load-more asks for currPage + 1.
     */
    private int currPage = 1;
    /**
     * fUser is the user whose list is shown and comes from setUserAndType; user is the logged-in
     * user read in onCreateView. Both go into every request URL.
     */
    private User fUser,user;

    private Handler handler;
    /**
     * Only "fans" and "like" are handled by refreshForumList and addFrorumToBottom; with any other
     * value both ignore every reply.
     */
    private String type;//获取方式

    /**
     * Set while a next-page request is pending. It is cleared after the delayed append has run, or
     * when the request fails, so repeated last-item events in the meantime send no further requests.
     */
    private boolean isRefreshDoing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_common_pull, container, false);
        context = getContext();
        // Must be set before sentReadNewFans, which compares its uid with fUser's.
        user = Global.curr.getLoggedInUser();
        initView();
        sentReadNewFans();//发送通知
        return view;
    }

    private void initView() {
        defaultView = view.findViewById(R.id.bg_default_img);

        mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);

        loadFootView = new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        // The footer is added to the inner ListView so it scrolls after the last row and can show
        // the loading-more or end-of-list state.
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);

        /**
         * 下拉刷新
         */
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/follow/getFriendList.html?uid="
                        + user.uid + "&curr_uid=" + fUser.uid + "&page=1", new ServerCallback() {
                    @Override
                    public void success(final JSONObject result) {
                        super.success(result);

                        final JSONObject reResult = result;
                        // onRefreshComplete runs only after this delayed update, so the refresh
                        // indicator stays up for at least one second after the reply arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshForumList(reResult);
                                mPullRefreshListView.onRefreshComplete();//关闭刷新效果
                            }
                        }, 1000);

                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure only the indicator is closed; the rows and currPage are kept.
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
                if (!isRefreshDoing) {
                    isRefreshDoing = true;
                    loadFootView.setLoadingMore();
                    // Example: with currPage 1 this asks for page=2; a non-empty reply makes
                    // currPage 2, so the next request asks for page=3.
                    ServerHttp.getInstance().sendGet("https://www.angler-app.example/api/follow/getFriendList.html?uid="
                            + user.uid + "&curr_uid=" + fUser.uid + "&page=" + (currPage + 1), new ServerCallback() {
                        @Override
                        public void success(final JSONObject result) {
                            super.success(result);

                            final JSONObject reResult = result;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    addFrorumToBottom(reResult);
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

    /**
     * Must be called before the fragment's view is created, because onCreateView calls
     * sentReadNewFans, which reads fUser.uid.
     */
    public void setUserAndType(User fUser, String type) {
        this.fUser = fUser;
        this.type = type;
    }

    /**
     * Builds the adapter that refreshForumList, addFrorumToBottom and addUserList modify in place;
     * a refresh that answers first builds it there. With fewer than 5 users, the
     * footer is shown as the end of the list.
     */
    public void showUserList(UserCollect userCollect) {
        userFansAdapter = new UserFansAdapter(context, userCollect);
        mPullRefreshListView.setAdapter(userFansAdapter);

        // An empty collection leaves the default background visible.
        if (userCollect.getUserList().size() > 0) defaultView.setVisibility(View.GONE);

        if (userCollect.getUserList().size() < 5) {
            loadFootView.setLoadingEnd();
        }
    }

    /**
     * Replaces the list with a page-1 reply. An empty reply changes nothing, not even currPage, so
     * the earlier rows stay. If no adapter exists yet, showUserList builds one from this
     * collection instead of clearing.
     */
    private void refreshForumList(JSONObject result) {
        if ("fans".equals(type)) {
            UserCollect userCollect = Parse.parseUserFans(result);

            if (userCollect.getUserList().size() > 0) {
                if (userFansAdapter == null) {
                    showUserList(userCollect);
                } else {
                    // The adapter's own list is cleared and refilled, so the adapter already set
                    // on the ListView stays in use.
                    userFansAdapter.getUserCollect().getUserList().clear();
                    addUserList(userCollect);
                }
                currPage = 1;
            }
        }

        if ("like".equals(type)) {
            UserCollect userCollect = Parse.parseUserLike(result);

            if (userCollect.getUserList().size() > 0) {
                if (userFansAdapter == null) {
                    showUserList(userCollect);
                } else {
                    userFansAdapter.getUserCollect().getUserList().clear();
                    addUserList(userCollect);
                }
                currPage = 1;
            }
        }

    }

    /**
     * Appends a load-more reply. An empty reply marks the footer as the end of the list and leaves
     * currPage unchanged, so a later last-item event asks for the same page again.
     */
    private void addFrorumToBottom(JSONObject result) {
        if ("fans".equals(type)) {
            UserCollect userCollect = Parse.parseUserFans(result);

            if (userCollect.getUserList().size() > 0) {
                addUserList(userCollect);
                currPage++;
            } else {
                loadFootView.setLoadingEnd();
            }
        }

        if ("like".equals(type)) {
            UserCollect userCollect = Parse.parseUserLike(result);

            if (userCollect.getUserList().size() > 0) {
                addUserList(userCollect);
                currPage++;
            } else {
                loadFootView.setLoadingEnd();
            }
        }
    }

    /**
     * Copies each user into the adapter's collection and then notifies once, so the list redraws a
     * single time per page.
     */
    private void addUserList(UserCollect userCollect) {
        for (User item : userCollect.getUserList()) {
            userFansAdapter.getUserCollect().getUserList().add(item);
        }

        userFansAdapter.notifyDataSetChanged();
    }

    /**
     * 清除通知
     */
    private void sentReadNewFans() {
        // Only when viewing one's own list: the unread fans count is cleared, and a broadcast with
        // this action announces the change to its receivers.
        if (user.uid == fUser.uid) {//自己
            Global.data.notice.fansNum = 0;
            getActivity().sendBroadcast(new Intent("com.diaoyu365.com.notice.change"));//发送读取数量了
        }
    }

}
