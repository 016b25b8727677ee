/*
 * Shows another user's home page: a profile header, a paged list of that user's feed posts, and
 * buttons to send a private message or to follow and unfollow. On creation it takes the friend
 * from the launching intent. It then sends two independent requests: one for the profile, which
 * replaces friend and sets the follow label, and one for the first feed page, which builds the
 * list adapter. Pulling down refetches page 1 and replaces the list. Reaching the bottom fetches
 * page currPage + 1 and appends it, and isRefreshDoing keeps these loads from overlapping. Follow
 * taps go through isCanClick, so a second tap is ignored until the server answers.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solvara.diaoyu.BaseActivity;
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
import com.solvara.diaoyu.view.item.user.UserHomeHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户主页
 */
public class UserHomeActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Its inner ListView carries userHomeHeader as a header row and loadFootView as a footer row,
     * and the feed adapter sits between them.
     */
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Stays null until a feed reply builds it, in loadUserForum or in a refresh with data.
     * Refreshing and appending then edit its collection's list in place.
     */
    private ForumListAdapter forumListAdapter;
    
    private UserHomeHeader userHomeHeader;
    
    /**
     * Starts as the User passed in the intent and is replaced by the parsed profile in
     * loadUserInfo. Its uid goes into every feed and follow request, and its followType drives the
     * follow label.
     */
    private User friend; //好友信息
    /**
     * Only its uid is used here, as the viewer id in the profile request.
     */
    private User user;
    
    /**
     * Footer row whose state shows loading, end of list or no data.
     */
    private LoadFooter loadFootView;
    /**
     * Set true only when the first feed page returns at least one post.
     */
    private boolean isInit = false;
    /**
     * Number of the last feed page taken into the list; bottom loads ask for currPage + 1. For
     * example, after the first load it is 1, a bottom load asks for page 2 and, if that page has
     * posts, it becomes 2. A refresh with data sets it back to 1.
     */
    private int currPage = 1;
    
    private boolean isCanClick = true; //是否可以点击,记录暂时不能再点击了
    /**
     * Set when a load-more request starts and cleared after its items are added, or when it fails.
     * onLastItemVisible can fire again while at the bottom, and this stops that from requesting
     * the same page twice.
     */
    private boolean isRefreshDoing = false; //页面刷新中
    
    /**
     * Shown only while the header row has scrolled out of view; see onScroll.
     */
    private RelativeLayout navbarLayoutView;
    
    private LinearLayout btnPriMessage;
    private LinearLayout btnFollowIt;
    
    /**
     * Label that reads 已关注 or 加关注, set by refreshStatus from friend.followType.
     */
    private TextView txtFollowStatus;
    
    /**
     * The order matters: initView must run first because addEventListeners and both requests use
     * the views it finds. friend must be set before loadUserInfo and loadUserForum, because both
     * build their URLs from friend.uid.
     */
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_user_home);
        initView();
        
        Intent intent = getIntent();
        
        user = Global.curr.getUser(true);
        
        // The launching intent has to carry a User under "user". Both requests below read
        // friend.uid straight away.
        friend = (User) intent.getExtras().get("user"); // 好友
        
        addEventListeners();
        
        // hideLoading runs only in loadUserForum's success path, so the loading view stays up
        // until the feed arrives.
        showLoading();
        
        loadUserInfo();
        
        // Sent without waiting for loadUserInfo, so either reply may come back first.
        loadUserForum(); //请求用户朋友圈信息
    }
    
    private void initView(){
        
        txtFollowStatus = (TextView) findViewById(R.id.follow_txt);
        
        btnPriMessage = (LinearLayout) findViewById(R.id.user_message);
        
        btnFollowIt = (LinearLayout) findViewById(R.id.user_message_follow);
        
        navbarLayoutView = (RelativeLayout) findViewById(R.id.navbar);
        
        // 获取要控制的pull to Refresh ListView
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        
        // The header is built with the application context and then given this activity through
        // setActivity.
        userHomeHeader = new UserHomeHeader(getApplicationContext());
        userHomeHeader.setActivity(UserHomeActivity.this);
        
        // Added before any adapter exists; the feed adapter is only set later, inside the request
        // callbacks.
        mPullRefreshListView.getRefreshableView().addHeaderView(
                userHomeHeader);
        
        // The same footer row is reused for every paging state instead of being swapped out.
        loadFootView = new LoadFooter(getApplicationContext());
        loadFootView.clearTopMargin();
        mPullRefreshListView.getRefreshableView().addFooterView(loadFootView);
        
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        
                        // Asks explicitly for page 1, so a refresh always starts the paging over.
                        ServerHttp.getInstance()
                                .sendGet(
                                        "https://www.fishing-app.example/api/feed/userfeed.html"
                                                + "?pagenum=1&curr_uid="
                                                + friend.uid,
                                        new ServerCallback() {

                                            @Override
                                            public void success(
                                                    JSONObject result) {
                                                super.success(result);
                                                final ForumCollect forumCollect = Parse
                                                        .parseForum(result);
                                                
                                                // Applies the result one second after the reply, so
                                                // the refresh indicator stays up for at least that
                                                // long.
                                                new Handler()
                                                        .postDelayed(
                                                                new Runnable() {
                                                                    
                                                                    public void run() {
                                                                        
                                                                        refreshForumList(forumCollect);
                                                                        mPullRefreshListView
                                                                                .onRefreshComplete();
                                                                        
                                                                    }
                                                                }, 1000);
                                                
                                            }

                                            @Override
                                            public void error(VolleyError volleyError) {
                                                // On failure it only stops the indicator, and the
                                                // list and currPage stay as they were.
                                                mPullRefreshListView.onRefreshComplete();
                                            }

                                        });
                        
                    }
                    
                });
        
        // 滚动到底监听
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
            
            @Override
            public void onLastItemVisible() {
                
                // A bottom load only starts when no other load is running, and the flag is cleared
                // in both callbacks.
                if(!isRefreshDoing){
                    isRefreshDoing = true;
                    
                    // The footer shows it is loading until addFrorumToBottom either appends posts
                    // or marks the end.
                    loadFootView.setLoadingMore();
                    
                    // Asks for the page after currPage; with currPage 1 this requests pagenum=2.
                    // currPage itself only changes once posts are added.
                    ServerHttp.getInstance().sendGet(
                            "https://www.fishing-app.example/api/feed/userfeed.html" + "?pagenum="
                                    + (currPage + 1) + "&curr_uid="
                                    + friend.uid, new ServerCallback() {
                                
                                @Override
                                public void success(JSONObject result) {
                                    super.success(result);
                                    
                                    final ForumCollect forumCollect = Parse
                                            .parseForum(result);
                                    new Handler().postDelayed(new Runnable() {
                                        
                                        public void run() {
                                            addFrorumToBottom(forumCollect); // 更新底部数据
                                            // Cleared after addFrorumToBottom has advanced
                                            // currPage, so the next request builds on the new page
                                            // number.
                                            isRefreshDoing = false;
                                            
                                        }
                                    }, 1000);
                                    
                                }

                                @Override
                                public void error(VolleyError volleyError) {
                                    // currPage is unchanged, so the next time the bottom is
                                    // reached the same page is requested again.
                                    isRefreshDoing = false;
                                }
                                
                            });
                }
            }
        });
        
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                
                // An index of 1 or more means the header row has scrolled off the top, so the
                // navbar takes its place. At 0 the header is visible and the navbar is hidden.
                if(firstVisibleItem >= 1){
                    navbarLayoutView.setVisibility(View.VISIBLE);
                }else{
                    navbarLayoutView.setVisibility(View.GONE);
                }
                
            }
            
        });
    }
    
    private void addEventListeners(){
        btnPriMessage.setOnClickListener(this);
        btnFollowIt.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.user_message:
                showMessageChat();
                break;

            case R.id.user_message_follow:
                followUser();
                break;
        }
        
    }
    
    // 请求用户信息
    private void loadUserInfo(){
        
        // Sends both the viewed user's id and the viewer's id. The "uinfo" object in the reply
        // becomes the new friend, so its followType comes from the server. If that key is missing,
        // the error is only printed and friend stays as passed in the intent.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/getUserInfo.html" + "?user_id=" + friend.uid + "&uid=" + user.uid,
                new ServerCallback() {

                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        
                        try {
                            friend = Parse.parseUser(result
                                    .getJSONObject("uinfo"));
                            
                            // The header is filled only from the server profile, never from the
                            // intent's User.
                            userHomeHeader.setFriend(friend);
                            
                            refreshStatus();
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }
    
    // 加载用户好友圈
    private void loadUserForum() {
        
        // The first request carries no page number and is treated as page 1, which matches
        // currPage's starting value.
        ServerHttp.getInstance().sendGet(
                "https://www.fishing-app.example/api/feed/userfeed.html" + "?curr_uid="
                        + friend.uid,
                new ServerCallback() {

                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        ForumCollect forumCollect = Parse.parseForum(result);
                        // Builds a new adapter from this reply and replaces whatever the list
                        // held.
                        forumListAdapter = new ForumListAdapter(forumCollect,
                                getApplication());
                        forumListAdapter.setUserForum(false);
                        mPullRefreshListView.setAdapter(forumListAdapter);
                        
                        // An empty reply shows the no-data footer. Fewer than 5 posts, for example
                        // 3, marks the end. With 5 or more the footer is left alone, so reaching
                        // the bottom keeps loading.
                        if (forumCollect.getList().size() <= 0) {
                            loadFootView.setDataEmpty();
                        } else {
                            if (forumCollect.getList().size() < 5) {
                                loadFootView.setLoadingEnd();
                            }
                            isInit = true;
                        }
                        
                        hideLoading();
                    }
                });
    }
    
    /**
     * Works only after the login check passes, and hands the current friend object to ChatActivity
     * under "friend".
     */
    private void showMessageChat(){
        if(isLogin()){ //验证是否可以登录
            // 聊天列表
            Bundle bundle = new Bundle();
            bundle.putSerializable("friend", friend);
            Intent intent = new Intent(getApplicationContext(),
                    ChatActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
    
    private void followUser(){
        if(isLogin() && isCanClick){ //验证是否可以登录,如果用户能点击才可以继续运行后以代码,这里主要解决连续点击的问题
            
            // Cleared before the request is sent; only the success and error callbacks of
            // addFollow and delFollow set it back to true.
            isCanClick = false;
            
            // A followType above 0 counts as already following, so the same button toggles between
            // the two requests.
            if(friend.followType > 0){ //已关注,删关注
                delFollow();
            }else{ //没关注,加
                addFollow();
            }
            
        }
    }
    
    /**
     * The follower uid comes from Global.curr.getLoggedInUser(), not the user field. isCanClick is reset
     * as soon as a reply arrives, or the request fails. followType becomes 1 only when retisok is 1.
     */
    private void addFollow(){
        final User self = Global.curr.getLoggedInUser();
        HashMap<String, String> para = new HashMap<String, String>();
        
        // The request posts the follower as "uid" and the followed user as "fuid".
        para.put("uid", "" + self.uid);
        para.put("fuid", "" + friend.uid);
        
        ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/follow/add.html", para, new ServerCallback() {

            @Override
            public void success(JSONObject result) {
                super.success(result);
                isCanClick = true;
                
                int code;
                try {
                    // If "retisok" is missing, getInt throws and the error is only printed, so
                    // followType and the label stay the same. isCanClick has already been reset
                    // above.
                    code = result.getInt("retisok");
                    if(code == 1){
                        friend.followType = 1;
                        refreshStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(VolleyError volleyError) {
                isCanClick = true;
            }
            
        });
    }
    
    /**
     * Mirrors addFollow against the delete endpoint. followType returns to 0 only when retisok is
     * 1; any failure just re-enables the button.
     */
    private void delFollow(){
        final User self = Global.curr.getLoggedInUser();
        HashMap<String, String> para = new HashMap<String, String>();
        
        para.put("uid", "" + self.uid);
        para.put("fuid", "" + friend.uid);
        
        ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/follow/del.html", para, new ServerCallback() {

            @Override
            public void success(JSONObject result) {
                super.success(result);
                isCanClick = true;
                
                int code;
                try {
                    code = result.getInt("retisok");
                    if(code == 1){
                        friend.followType = 0;
                        refreshStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(VolleyError volleyError) {
                isCanClick = true;
            }
            
        });
    }
    
    /**
     * Called after the profile loads and after each successful follow change, so the label follows
     * friend.followType.
     */
    private void refreshStatus(){
        if(friend.followType > 0){
            txtFollowStatus.setText("已关注");
        }else{
            txtFollowStatus.setText("加关注");
        }
    }
    
    //刷新朋友圈列表
    private void refreshForumList(ForumCollect forumCollect) {
        // A non-empty page replaces the list contents and resets currPage to 1. An empty reply
        // leaves the list and currPage untouched and only marks the end in the footer.
        if (forumCollect.getList().size() > 0) {
            // 有数据,更新界面
            
            // 先清理存在的数据
            if (forumListAdapter == null) {
                // Taken when no adapter exists yet, for example when the first feed request did
                // not succeed; the refreshed page becomes the adapter's data.
                forumListAdapter = new ForumListAdapter(forumCollect, getApplication());
                forumListAdapter.setUserForum(false);
                mPullRefreshListView.setAdapter(forumListAdapter);
            } else {
                // Clears the adapter's own list and refills that same list, so the existing
                // adapter stays attached to the ListView.
                forumListAdapter.getForumCollect().getList().clear();
                showForumList(forumCollect);
            }
            currPage = 1;
            
        } else {
            loadFootView.setLoadingEnd();
        }
    }
    
    private void showForumList(ForumCollect forumCollect) {
        // Copies each item into the adapter's collection and then notifies only once, after the
        // loop.
        ArrayList<ForumCollectItem> items = forumCollect.getList();
        for (int i = 0; i < items.size(); i++) {
            forumListAdapter.getForumCollect().getList().add(items.get(i));
        }
        
        forumListAdapter.notifyDataSetChanged();
    }
    
    private void addFrorumToBottom(ForumCollect forumCollect) {
        // currPage moves forward only when the page had posts. An empty page marks the end and
        // leaves currPage as it was, so a later bottom load asks for the same page again.
        if (forumCollect.getList().size() > 0) {
            
            showForumList(forumCollect);
            currPage++;
        } else {
            loadFootView.setLoadingEnd();
        }
    }
    
}
