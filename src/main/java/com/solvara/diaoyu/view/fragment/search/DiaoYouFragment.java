/*
 * Lists users returned by search type 10 in a pull-to-refresh list with load-more paging. show
 * encodes the query, captures the current user and fetches the first page, which initDiaoYouList
 * puts into a new UserFansAdapter. Pulling down refetches page 1 into the same adapter, and
 * reaching the last row fetches currPage+1 and appends it. Every request adds the captured user's
 * uid, so show must run before either listener fires. Responses from both listeners are applied
 * after a one-second delay.
 */
package com.solvara.diaoyu.view.fragment.search;

import android.net.Uri;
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
import com.solvara.diaoyu.collect.user.UserCollect;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.user.UserFansAdapter;
import com.solvara.diaoyu.view.item.LoadFooter;

import org.json.JSONObject;

/**
 * 钓友 10
 *
 */

public class DiaoYouFragment extends BaseFragment {
    private View layoutView;
    private PullToRefreshListView mPullRefreshListView;
    private UserFansAdapter userFansAdapter;

    private LoadFooter loadFootView;
    /**
     * Encoded search text, reused unchanged by refresh and load-more.
     */
    private String queryStr;
    /**
     * Count of pages already in the list; refresh resets it to 1 and addDiaoYouList raises it per
     * non-empty page.
     */
    private int currPage = 1;
    private View defaultView;
    /**
     * User captured by show; its uid goes into the query string of every search request.
     */
    private User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_common_pull, container, false);
        initView();
        return layoutView;
    }

    @Override
    public void show(String searchStr) {
        queryStr=Uri.encode(searchStr);
        // The user is looked up on each show, so requests follow whichever user is current when
        // the search starts.
        user= Global.curr.getUser(true);
        showThreadList();
    }

    private void showThreadList(){
        // The initial request carries no pagenum; later requests state the page explicitly.
        ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=10&title="+queryStr+"&uid="+user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                UserCollect diaoDianCollect= Parse.parseUserCollect(result,"list");
                initDiaoYouList(diaoDianCollect);
            }
        });
    }

    private void initView(){
        defaultView=layoutView.findViewById(R.id.bg_default_img);
        defaultView.setVisibility(View.GONE);
        //下拉刷新列表
        mPullRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.pull_refresh_scrollview);
        loadFootView=new LoadFooter(getContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=10&title="+queryStr+"&pagenum=1&uid="+user.uid, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final UserCollect forumCollect= Parse.parseUserCollect(result,"list");
                        // The result is held for one second, then the list is replaced and the
                        // pull indicator released together.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshDiaoYouList(forumCollect);
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 1000);
                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On error the indicator is released and the list keeps its current rows.
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadFootView.setLoadingMore();
                // Captured so the delayed callback can tell whether its page is still the next
                // one: currPage 3 gives page 4.
                final int page = currPage+1;
                ServerHttp.getInstance().sendGet("https://www.app-server.example/api/index/search.html?type=10&title="+queryStr+"&pagenum="+page+"&uid="+user.uid, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        final UserCollect forumCollect= Parse.parseUserCollect(result,"list");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The page is added only if currPage is unchanged since the
                                // request. A refresh that set it to 1, or an earlier response for
                                // the same page that raised it to 4, makes the test fail, and the
                                // rows are discarded.
                                if (page == currPage + 1) {
                                    addDiaoYouList(forumCollect);
                                }
                            }
                        }, 1000);
                    }
                });
            }
        });

    }


    /**
     * 用户列表
     * @param userCollect
     */
    private void initDiaoYouList(UserCollect userCollect){
        // A new search starts paging from page 1 again.
        currPage=1;
        userFansAdapter=new UserFansAdapter(getContext(),userCollect);
        mPullRefreshListView.setAdapter(userFansAdapter);
        // No users shows the empty footer, 1 to 9 hides the footer since the result fits in one
        // page, and 10 or more leaves it for load-more.
        if(userCollect.getUserList().size()<1){
            loadFootView.setDataEmpty();
        }else if(userCollect.getUserList().size()<10){
            loadFootView.hidden();
        }

    }
    /**
     * 刷新
     * @param userCollect
     */
    private void refreshDiaoYouList(UserCollect userCollect){
        // Requires that initDiaoYouList has already created userFansAdapter. An empty result
        // changes nothing.
        if(userCollect.getUserList().size()>0){
            currPage=1;
            // The adapter's own list is cleared and refilled so the same adapter stays attached to
            // the ListView.
            userFansAdapter.getUserCollect().getUserList().clear();
            for (int i = 0; i < userCollect.getUserList().size(); i++) {
                userFansAdapter.getUserCollect().getUserList().add(userCollect.getUserList().get(i));
            }
            userFansAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 滑动到底部加载数据
     * @param userCollect
     */
    private void addDiaoYouList(UserCollect userCollect){
        // An empty page shows the end state and keeps currPage, so the next scroll repeats the
        // same page number.
        if(userCollect.getUserList().size()<1){
            loadFootView.setLoadingEnd();
        }else {
            currPage++;
            for (int i = 0; i < userCollect.getUserList().size(); i++) {
                userFansAdapter.getUserCollect().getUserList().add(userCollect.getUserList().get(i));
            }
            userFansAdapter.notifyDataSetChanged();
        }
    }
}
