/*
 * Shows one user's follow list on page 0 and fan list on page 1, with a tab row and a sliding
 * underline. Setup runs in a fixed order: the layout, the views and the two FansFragment pages,
 * the listeners, the intent data (which gives both fragments the user and a list type and picks
 * the start page), and then one network request whose result fills both lists. Tab clicks and
 * swipes both go through the ViewPager. Its callbacks recolor the titles, record currentIndex, and
 * move the underline based on that index.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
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
import com.solvara.diaoyu.view.fragment.fans.FansFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserFansActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout tabFansBtn, tabLikeBtn;
    private TextView txtFans, txtLike;
    private ImageView tabLineImg;
    /**
     * screenWidth is the display width in pixels, offsetX is added to every underline position so
     * the line sits centered in its tab, and currentIndex is the page last reported by
     * onPageSelected, which picks the branch in onPageScrolled.
     */
    private int screenWidth, currentIndex, offsetX = 0;
    private ViewPager viewPager;

    private ArrayList<Fragment> fragmentList;
    private FragmentAdapter fragmentAdapter;

    /**
     * Both pages are FansFragment instances and differ only in the type string that initGetData
     * gives each one.
     */
    private FansFragment fansFragment,likeFragment;

    private User user;

    private String type;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_user_fans);

        fragmentList = new ArrayList<Fragment>();

        setTitle("明星钓友");

        initView();
        addEventListeners();
        // initGetData must follow initView because it configures the fragments and the ViewPager
        // that initView creates. loadUserFansData must come last because it reads user.uid.
        initGetData();

        loadUserFansData();
    }

    /**
     * initialization the view
     */
    private void initView(){
        tabFansBtn = (LinearLayout) findViewById(R.id.tab_fans_fans);
        tabLikeBtn = (LinearLayout) findViewById(R.id.tab_fans_like);
        txtFans = (TextView) findViewById(R.id.fans_fans_title);
        txtLike = (TextView) findViewById(R.id.fans_like_title);
        tabLineImg = (ImageView) findViewById(R.id.tab_line_img);
        viewPager = (ViewPager) findViewById(R.id.fans_page_nav);

        initTabLineWidth();

        likeFragment = new FansFragment();
        fragmentList.add(likeFragment);

        fansFragment = new FansFragment();
        fragmentList.add(fansFragment);

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    private void addEventListeners() {
        tabFansBtn.setOnClickListener(this);
        tabLikeBtn.setOnClickListener(this);

        // Shows the header search button, which opens SearchActivity with a search_cate extra
        // naming the category.
        findViewById(R.id.header_search).setVisibility(View.VISIBLE);
        findViewById(R.id.header_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent search = new Intent(getApplicationContext(), SearchActivity.class);
                search.putExtra("search_cate", "钓友");
                UserFansActivity.this.startActivity(search);
            }
        });


    }

    @Override
    public void onClick(View v) {

        // The fans tab goes to page 1 and the like tab to page 0, matching the order in which the
        // fragments were added.
        switch (v.getId()) {
            case R.id.tab_fans_fans:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_fans_like:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // With a 1080 px screen each half is 540 and offsetX is 180. Dragging away from page 0 at
        // offset 0.5 gives 0.5*540 + 0 + 180 = 450. Dragging back from page 1 at offset 0.5 gives
        // -0.5*540 + 540 + 180 = 450, so both directions meet at the same point. Resting on page 1
        // gives 540 + 180 = 720.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLineImg.getLayoutParams();
        if (currentIndex == 0 && position == 0) {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
        } else if (currentIndex == 1 && position == 0) {
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
        } else if (currentIndex == 1 && position == 1) {
            lp.leftMargin = (int) (screenWidth / 2 * 1);
        }
        lp.leftMargin += offsetX;

        tabLineImg.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position) {

        // Clearing both colors first leaves only the selected title highlighted. currentIndex is
        // set last, and later drags read it.
        resetTextView();
        switch (position) {
            case 0:
                txtLike.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            case 1:
                txtFans.setTextColor(getResources().getColor(R.color.text_select_color));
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
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLineImg.getLayoutParams();

        // The line is one sixth of the screen wide and is shifted one sixth to the right, which
        // centers it in a half-width tab: on 1080 px it spans 180 to 360 within 0 to 540.
        offsetX = (int) (screenWidth / 6);

        lp.width = (int) (screenWidth / 6);
        lp.height = 2;
        tabLineImg.setLayoutParams(lp);
    }


    /**
     * 重置 text
     */
    private void resetTextView() {
        txtFans.setTextColor(getResources().getColor(R.color.text_color));
        txtLike.setTextColor(getResources().getColor(R.color.text_color));
    }


    private void initGetData() {
        Intent currView = getIntent();
        String title = currView.getStringExtra("title");

        if(title != null)
            setTitle(title);

        type = currView.getStringExtra("type");
        String uid = currView.getStringExtra("curr_uid");

        user = new User();
        // curr_uid must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException for null or any other text.
        user.uid = Integer.parseInt(uid);
        int fans_num = currView.getIntExtra("fans_num", 0);
        int like_num = currView.getIntExtra("like_num", 0);

        txtFans.setText("粉丝(" + fans_num + ")");
        txtLike.setText("关注(" + like_num + ")");

        likeFragment.setUserAndType(user,"like");
        fansFragment.setUserAndType(user,"fans");

        initCurrTab();
    }

    /**
     * 初始化读取默认当前选择Tab值
     */
    private void initCurrTab()
    {
        // type must be present: "fans" opens page 1 and any other value opens page 0.
        if(type.equals("fans"))
            viewPager.setCurrentItem(1);
        else
            viewPager.setCurrentItem(0);


    }


    /**
     * Loading User
     */
    private void loadUserFansData()
    {
        // The query carries the logged-in user's uid and the viewed user's uid. The single result
        // is parsed twice, once for fans and once for follows, and each list goes to its own
        // fragment.
        String url = "https://www.fishing-app.example/api/follow/getFriendList.html?uid=" + Global.curr.getLoggedInUser().uid
                + "&curr_uid=" + user.uid;
        ServerHttp.getInstance().sendGet(url, new ServerCallback(){
            @Override
            public void success(JSONObject result) {
                super.success(result);

                fansFragment.showUserList(Parse.parseUserFans(result));
                likeFragment.showUserList(Parse.parseUserLike(result));

            }
        });

    }
}
