/*
 * Shows the current user's forum activity as three swipeable pages: posts, replies and favorites,
 * each with a tab title and a shared sliding underline. initializationView gets the user, builds
 * the three fragments and the ViewPager, wires the tab clicks and the page listener, and then
 * makes one request that feeds all three pages. Tab clicks move the pager, and the pager's
 * callbacks recolor the titles and move the underline based on currentIndex.
 */
package com.solvara.diaoyu.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.user.UserFavoriteFragment;
import com.solvara.diaoyu.view.fragment.user.UserPostFragment;
import com.solvara.diaoyu.view.fragment.user.UserReplyFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserForumActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    private TextView tvThreadPost, tvThreadReply, tvThreadFavorite;
    private LinearLayout llThreadPost, llThreadReply, llThreadFavorite;

    private ImageView mTabLineIv;

    private ViewPager viewPager;

    private UserPostFragment userPostFragment;
    private UserReplyFragment userReplyFragment;
    private UserFavoriteFragment userFavoriteFragment;

    private ArrayList<Fragment> listFragment;
    private FragmentAdapter mFragmentAdapter;

    /**
     * currentIndex holds the last page from onPageSelected and starts at 0, matching the page set
     * in initView. offsetX centers the underline inside a tab.
     */
    private int screenWidth, currentIndex, offsetX = 0;

    private User user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_user_forum);

        // Read before loadUserThread, which puts user.uid into the request.
        user = Global.curr.getUser(true);

        listFragment = new ArrayList<Fragment>();

        initView();
        addEventListeners();

        setTitle("我的贴子");
        loadUserThread();
    }

    private void initView(){

        llThreadPost = (LinearLayout) findViewById(R.id.thread_tab_post_ll);
        tvThreadPost = (TextView) findViewById(R.id.thread_tab_post);
        llThreadReply = (LinearLayout) findViewById(R.id.thread_tab_reply_ll);
        tvThreadReply = (TextView) findViewById(R.id.thread_tab_reply);
        llThreadFavorite = (LinearLayout) findViewById(R.id.thread_tab_favorite_ll);
        tvThreadFavorite = (TextView) findViewById(R.id.thread_tab_favorite);
        mTabLineIv = (ImageView) findViewById(R.id.tab_line_img);

        userPostFragment = new UserPostFragment();
        listFragment.add(userPostFragment);

        userReplyFragment = new UserReplyFragment();
        listFragment.add(userReplyFragment);

        userFavoriteFragment = new UserFavoriteFragment();
        listFragment.add(userFavoriteFragment);

        viewPager = (ViewPager) findViewById(R.id.message_view_page);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(mFragmentAdapter);
        // A limit of 2 keeps both other pages alive from any position, so none of the three
        // fragments is destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        initTabLineWidth();
    }

    private void addEventListeners() {
        llThreadPost.setOnClickListener(this);
        llThreadReply.setOnClickListener(this);
        llThreadFavorite.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {

        // Tab order post, reply, favorite matches the order in which the fragments were added, at
        // indices 0, 1 and 2.
        switch (v.getId()) {
            case R.id.thread_tab_post_ll:
                viewPager.setCurrentItem(0);
                break;
            case R.id.thread_tab_reply_ll:
                viewPager.setCurrentItem(1);
                break;
            case R.id.thread_tab_favorite_ll:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Each tab is a third of the screen. With 1080 px the third is 360 and offsetX is 120, so
        // with currentIndex 1, position 1 and offset 0.25 the margin is 0.25*360 + 360 + 120 =
        // 570.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
        if (currentIndex == 0 && position == 0) {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else if (currentIndex == 1 && position == 0) {
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else if (currentIndex == 1 && position == 1) {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else if (currentIndex == 1 && position == 2) {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else if (currentIndex == 2 && position == 2) {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else {
            // Every other case tracks the scroll directly: with position 1 and offset 0.5 the
            // margin is 1.5*360 = 540, plus 120 = 660.
            lp.leftMargin = (int) ((position + positionOffset) * (screenWidth * 1.0 / 3));
        }

        lp.leftMargin += offsetX;
        mTabLineIv.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position) {
        // Only the title of the selected page keeps text_select_color, and currentIndex is updated
        // afterwards for the next drag.
        resetTextView();
        switch (position) {
            case 0:
                tvThreadPost.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            case 1:
                tvThreadReply.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            case 2:
                tvThreadFavorite.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
        }
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();

        // Width and shift are both one ninth of the screen, which is a third of a tab, so the line
        // covers the middle third of each tab: on 1080 px it spans 120 to 240.
        offsetX = (int) (screenWidth / 9);

        lp.width = (int) (screenWidth / 9);
        lp.height = 2;
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * 重置 text
     */
    private void resetTextView() {
        tvThreadPost.setTextColor(getResources().getColor(R.color.text_color));
        tvThreadReply.setTextColor(getResources().getColor(R.color.text_color));
        tvThreadFavorite.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * 载入当前用户当前贴子
     */
    private void loadUserThread(){

        // One request asks for the first page of the user's feed with replies included. The same
        // result is parsed three times, with the default list, "replylist" and "favoritelist", one
        // for each fragment.
        String url = "https://www.fishing-app.example/api/feed/userfeed.html?curr_uid=" + user.uid + "&reply=1&pagenum=1";
        ServerHttp.getInstance().sendGet(url, new ServerCallback(){

            @Override
            public void success(JSONObject result) {
                super.success(result);
                userPostFragment.show(Parse.parseForum(result));
                userReplyFragment.show(Parse.parseForum(result,"replylist"));
                userFavoriteFragment.show(Parse.parseForum(result,"favoritelist"));
            }
        });

    }


}
