/*
 * Shows two swipeable feeds in a TabLayout: newest posts, built with type 1, and friends' posts,
 * built with type 2. A write button opens the short-post editor with a preset category. After
 * layout, the tab strip is reached through reflection so that each tab gets equal weight and fixed
 * side margins.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ForumWriteShortActivity;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.user.UserFriendFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class UserFriendActivity extends BaseFragmentActivity
{

    private TabLayout mTab;
    private ViewPager mViewPager;
    private TextView txtWrite;


    private FragmentAdapter pageAdapter;

    /** Tab Title Array */
    private ArrayList<String> titileList;

    /** Tab Page */
    private ArrayList<Fragment> pageFragmentList;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_user_friend);

        titileList = new ArrayList<String>();
        pageFragmentList = new ArrayList<Fragment>();

        initView();

        setTitle("钓友圈");

        titileList.add("最新动态");
        titileList.add("好友动态");

        // The titles and fragments are added in the same order, so titileList index i names page
        // i.
        pageFragmentList.add(new UserFriendFragment().setType(1));
        pageFragmentList.add(new UserFriendFragment().setType(2));

        pageAdapter = new FragmentAdapter(getSupportFragmentManager(), pageFragmentList, titileList);
        mViewPager.setAdapter(pageAdapter);

        // setupWithViewPager builds the tabs from the adapter, so it must come after setAdapter.
        mTab.setupWithViewPager(mViewPager);

        mViewPager.setCurrentItem(0);

        txtWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The category object is passed as a Serializable under "select_cate" so that
                // ForumWriteShortActivity opens with that category already chosen.
                ForumCateCollectItem cateCollectItem = new ForumCateCollectItem();
                cateCollectItem.cateId = 12;
                cateCollectItem.title = "钓友圈";

                Bundle bundle = new Bundle();
                bundle.putSerializable("select_cate", cateCollectItem);

                Intent write = new Intent(getApplicationContext(), ForumWriteShortActivity.class);
                write.putExtras(bundle);

                UserFriendActivity.this.startActivity(write);
            }
        });
    }

    private void initView(){

        mTab = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        txtWrite = (TextView) findViewById(R.id.write);

        // initView runs before setupWithViewPager adds the tabs, so posting delays setIndicator
        // until the strip has its children.
        mTab.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(mTab, 40, 40);
            }
        });
    }

    /**
     * Reaches the tab strip through reflection and sets margins on each tab.
     */
    public void setIndicator (TabLayout tabs, int leftDip, int rightDip) {
        // Depends on TabLayout declaring a field named slidingTabIndicator (its name in support
        // library 28). getDeclaredField searches only the exact runtime class.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // setAccessible lets Field.get read the field even if it is not public.
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels using the system display density: at density 3.0, 40 dip is 120
        // px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // A zero width with weight 1 gives every tab an equal share of the strip after the
            // left and right margins are taken out.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
