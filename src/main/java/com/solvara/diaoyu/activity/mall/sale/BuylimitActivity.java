/*
 * Flash-sale screen with four day tabs over a ViewPager. It loads the current user's sale list,
 * writes each item's name and title into the tab with the same index, gives each item its own
 * fragment, and opens the pager on the second page. A thin indicator under the tabs is sized to a
 * quarter of the screen and slid in onPageScrolled. onPageSelected recolours the tab texts and
 * records currentIndex, which the slide arithmetic depends on. The tab order yesterday, today,
 * tomorrow, after tomorrow is fixed by the order views are added in initView, and it must match
 * the page indexes used in onClick and onPageSelected.
 */
package com.solvara.diaoyu.activity.mall.sale;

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
import com.solvara.diaoyu.collect.sale.BuylimitCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.mall.sale.BuylimitFragment;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 类描述：限时抢购
 */
public class BuylimitActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private LinearLayout tabYesterday;
    private TextView txtYesterday;
    private TextView txtYesterdayDes;
    private LinearLayout tabToday;
    private TextView txtToday;
    private TextView txtTodayDesc;
    private LinearLayout tabTomorrow;
    private TextView txtTomorrow;
    private TextView txtTomorrowDesc;
    private LinearLayout tabAfterTomorrow;
    private TextView txtAfterTomorrow;
    private TextView txtAfterTomorrowDesc;

    private ImageView mTabLineIv;
    private ViewPager viewPager;

    /**
     * Tab title views by page index, 0 to 3; filled in initView in tab order and indexed by item
     * position in showBuylimitList.
     */
    private ArrayList<TextView> txtTitileArr;
    private ArrayList<TextView> txtDescArr;

    private FragmentAdapter fragmentAdapter;
    private ArrayList<Fragment> listFragment;

    private ArrayList<BuylimitCollectItem> buylimitCollectItems;

    private User user;

    /**
     * 偏移量
     */
    private int offsetX = 0;
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * Page last reported by onPageSelected; starts at 0 and selects which branch of onPageScrolled
     * moves the indicator.
     */
    private int currentIndex;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_buylimit);
        listFragment = new ArrayList<Fragment>();
        txtTitileArr = new ArrayList<TextView>();
        txtDescArr = new ArrayList<TextView>();

        user = Global.curr.getUser(true);
        this.setTitle("限时抢购");

        // initView must run first: addEventListeners attaches listeners to the views it finds, and
        // the load callback fills the lists it builds.
        initView();
        addEventListeners();
        loadBuylimitData();

    }

    private void initView() {

        tabYesterday = (LinearLayout) findViewById(R.id.tab_buylimit_yesterday);
        txtYesterday = (TextView) findViewById(R.id.tab_buylimit_yesterday_txt);
        txtTitileArr.add(txtYesterday);
        txtYesterdayDes = (TextView) findViewById(R.id.tab_buylimit_yesterday_status);
        txtDescArr.add(txtYesterdayDes);

        tabToday = (LinearLayout) findViewById(R.id.tab_buylimit_today);
        txtToday = (TextView) findViewById(R.id.tab_buylimit_today_txt);
        txtTitileArr.add(txtToday);
        txtTodayDesc = (TextView) findViewById(R.id.tab_buylimit_today_status);
        txtDescArr.add(txtTodayDesc);

        tabTomorrow = (LinearLayout) findViewById(R.id.tab_buylimit_tomorrow);
        txtTomorrow = (TextView) findViewById(R.id.tab_buylimit_tomorrow_txt);
        txtTitileArr.add(txtTomorrow);
        txtTomorrowDesc = (TextView) findViewById(R.id.tab_buylimit_tomorrow_status);
        txtDescArr.add(txtTomorrowDesc);

        tabAfterTomorrow = (LinearLayout) findViewById(R.id.tab_buylimit_after_tomorrow);
        txtAfterTomorrow = (TextView) findViewById(R.id.tab_buylimit_after_tomorrow_txt);
        txtTitileArr.add(txtAfterTomorrow);
        txtAfterTomorrowDesc = (TextView) findViewById(R.id.tab_buylimit_after_tomorrow_status);
        txtDescArr.add(txtAfterTomorrowDesc);

        mTabLineIv = (ImageView) findViewById(R.id.tab_line_img);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    private void loadBuylimitData() {
        ServerHttp.getInstance().sendGet("https://www.fishing-shop.example/api/mall/buyLimit.html?uid=" + user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                buylimitCollectItems = Parse.parseBuyLimitList(result, "list");
                showBuylimitList();
            }
        });
    }

    private void showBuylimitList() {
        // The response may hold at most four items, one per tab text view; a fifth would index
        // past the end of txtTitileArr.
        for (int i = 0; i < buylimitCollectItems.size(); i++) {
            BuylimitCollectItem item = buylimitCollectItems.get(i);
            txtTitileArr.get(i).setText(item.name);
            txtDescArr.get(i).setText(item.title);

            BuylimitFragment buylimitFragment = new BuylimitFragment();
            buylimitFragment.setData(buylimitCollectItems.get(i));
            listFragment.add(buylimitFragment);

        }
        // The adapter is created only after every fragment is in listFragment, so the pager sees
        // the full set of pages.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(fragmentAdapter);
        // Opens on index 1, the today tab in the order set by initView.
        viewPager.setCurrentItem(1);
        // screenWidth stays 0 until this runs, so any slide reported before it, including any from
        // the setCurrentItem call above, computes a zero base margin.
        initTabLineWidth();
    }

    private void addEventListeners() {
        tabYesterday.setOnClickListener(this);
        tabToday.setOnClickListener(this);
        tabTomorrow.setOnClickListener(this);
        tabAfterTomorrow.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab jumps to the page with its own index; the pager's change callbacks then move
        // the indicator and recolour the texts.
        switch (v.getId()) {
            case R.id.tab_buylimit_yesterday:
                this.viewPager.setCurrentItem(0);
                break;

            case R.id.tab_buylimit_today:
                this.viewPager.setCurrentItem(1);
                break;

            case R.id.tab_buylimit_tomorrow:
                this.viewPager.setCurrentItem(2);
                break;

            case R.id.tab_buylimit_after_tomorrow:
                this.viewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the current scroll, and positionOffset is the
        // fraction, 0 to 1, of the way to position + 1. When currentIndex equals position, the
        // user is moving right and the margin grows from currentIndex quarters. When currentIndex
        // is position + 1, the user is moving left and the margin shrinks from currentIndex
        // quarters by the part not yet covered.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();

        if (currentIndex == 0 && position == 0)// 0->1
        {
            // Example with screenWidth 1080, a quarter of 270: currentIndex 0, position 0, offset
            // 0.5 gives 135 + 0 = 135 pixels.
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));

        } else if (currentIndex == 1 && position == 0) // 1->0
        {
            // Example with a quarter of 270: currentIndex 1, position 0, offset 0.25 gives -0.75 *
            // 270 + 270 = 67.5, truncated to 67.
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));

        } else if (currentIndex == 1 && position == 1) // 1->2
        {
            // The second term uses integer division while the first does not; with screenWidth
            // 1081 the quarter is 270.25 in the first term and 270 in the second.
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));

        } else if (currentIndex == 2 && position == 1) // 2->1
        {
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));

        } else if (currentIndex == 2 && position == 2) // 2->3
        {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));

        } else if (currentIndex == 3 && position == 2) // 3->2
        {
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));

        } else if (currentIndex == 3 && position == 3) {
            // On the last page there is no page to the right, so the offset is normally 0 and the
            // margin rests at three quarters.
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
        }

        // When no branch matches, for example when currentIndex and position are more than one
        // page apart, leftMargin keeps its previous value and offsetX is still added to it.
        lp.leftMargin += offsetX;
        mTabLineIv.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position) {
        // All eight texts go back to the normal colour before the chosen pair is highlighted, so
        // only one tab shows the highlight.
        resetTextView();

        switch (position) {
            case 0:
                txtYesterday.setTextColor(getResources().getColor(R.color.color_duobao));
                txtYesterdayDes.setTextColor(getResources().getColor(R.color.color_duobao));
                break;

            case 1:
                txtToday.setTextColor(getResources().getColor(R.color.color_duobao));
                txtTodayDesc.setTextColor(getResources().getColor(R.color.color_duobao));
                break;

            case 2:
                txtTomorrow.setTextColor(getResources().getColor(R.color.color_duobao));
                txtTomorrowDesc.setTextColor(getResources().getColor(R.color.color_duobao));
                break;
            case 3:
                txtAfterTomorrow.setTextColor(getResources().getColor(R.color.color_duobao));
                txtAfterTomorrowDesc.setTextColor(getResources().getColor(R.color.color_duobao));
                break;
        }
        // Stored last so onPageScrolled measures later swipes from the page just selected.
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void resetTextView() {
        txtYesterday.setTextColor(getResources().getColor(R.color.text_desc_color));
        txtYesterdayDes.setTextColor(getResources().getColor(R.color.text_desc_color));

        txtToday.setTextColor(getResources().getColor(R.color.text_desc_color));
        txtTodayDesc.setTextColor(getResources().getColor(R.color.text_desc_color));

        txtTomorrow.setTextColor(getResources().getColor(R.color.text_desc_color));
        txtTomorrowDesc.setTextColor(getResources().getColor(R.color.text_desc_color));

        txtAfterTomorrow.setTextColor(getResources().getColor(R.color.text_desc_color));
        txtAfterTomorrowDesc.setTextColor(getResources().getColor(R.color.text_desc_color));

    }

    /**
     * 设置滑动条的宽度为屏幕的1/4 (根据Tab的个数而定)
     */
    private void initTabLineWidth() {
        // Reads the full display width in pixels; every quarter used in onPageScrolled derives
        // from it, e.g. 1080 gives 270.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
        lp.width = screenWidth / 4;
        lp.height = 2;
        mTabLineIv.setLayoutParams(lp);
    }
}
