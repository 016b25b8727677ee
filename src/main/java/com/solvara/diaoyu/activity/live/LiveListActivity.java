/*
 * Shows three live-stream lists as swipeable tabs (liked, hot and past), all filled from one
 * server response. Creation builds the three fragments, the pager and the underline, wires tab
 * clicks and page changes, and starts the request. It then picks the starting page from the
 * "type_name" extra: page 2 for the past-live entry, otherwise page 1. onPageSelected recolors the
 * tab labels and records currentIndex. onPageScrolled combines that index with the scroll offset
 * to slide an underline that is one ninth of the screen wide and centered in each third.
 */
package com.solvara.diaoyu.activity.live;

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
import com.solvara.diaoyu.collect.live.LiveCollect;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.live.LiveHotFragment;
import com.solvara.diaoyu.view.fragment.live.LivePastFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    private TextView tabMessage;
    private TextView tabReply;
    private TextView tabLike;
    private LinearLayout tabMessageBtn;
    private LinearLayout tabReplyBtn;
    private LinearLayout tabLikeBtn;
    private ImageView mTabLineIv;

    private ViewPager viewPager;
    private FragmentAdapter mFragmentAdapter;
    private ArrayList<Fragment> listFragment;
    private LiveHotFragment liveHotFragment;
    private LiveHotFragment liveLikeFragment;
    private LivePastFragment livePastFragment;

    /**
     * Page last reported by onPageSelected. It starts at 0 and decides which formula
     * onPageScrolled uses.
     */
    private int currentIndex;
    private int screenWidth;
    private User user;
    /**
     * Set to one ninth of the screen width so the underline sits in the middle of its third of the
     * screen.
     */
    private int offsetX = 0;

    @Override
    protected void initializationView(Bundle savedInstanceState)
    {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        user = Global.curr.getUser(true);
        listFragment = new ArrayList<Fragment>();
        iniitView();
        addEventListeners();
        setTitle("热门直播");
        loadLiveList();
        // A match on the past-live label opens the past list; any other label opens the hot list.
        if(getIntent().getStringExtra("type_name").equals("往期直播"))
        {
            viewPager.setCurrentItem(2);
        }
        else
        {
            // The page listener is already registered, so moving away from page 0 fires
            // onPageSelected and colors the matching tab.
            viewPager.setCurrentItem(1);
        }

    }

    private void iniitView()
    {
        tabMessageBtn = (LinearLayout) findViewById(R.id.id_tab_message_ll);
        tabReplyBtn = (LinearLayout) findViewById(R.id.id_tab_reply_ll);
        tabLikeBtn = (LinearLayout) findViewById(R.id.id_tab_like_ll);
        tabMessage = (TextView) findViewById(R.id.message_tab_message);
        tabReply = (TextView) findViewById(R.id.message_tab_reply);
        tabLike = (TextView) findViewById(R.id.message_tab_like);
        mTabLineIv = (ImageView) findViewById(R.id.tab_line_img);
        // Pages are liked, hot and past in that order; tab clicks and the 1, 2, 3 passed to
        // setData in loadLiveList follow the same order.
        liveLikeFragment = new LiveHotFragment();
        listFragment.add(liveLikeFragment);
        liveHotFragment = new LiveHotFragment();
        listFragment.add(liveHotFragment);
        livePastFragment = new LivePastFragment();
        listFragment.add(livePastFragment);

        viewPager = (ViewPager) findViewById(R.id.message_view_page);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0); // 默认显示第一个界面
        // A limit of 2 keeps all three pages created from any position.
        viewPager.setOffscreenPageLimit(2);
        // This must run after mTabLineIv is found, and it sets the screenWidth that onPageScrolled
        // relies on.
        initTabLineWidth(); //设置tab 下的 分割线
    }

    private void addEventListeners()
    {
        tabMessageBtn.setOnClickListener(this);
        tabReplyBtn.setOnClickListener(this);
        tabLikeBtn.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }




    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_tab_message_ll:
                viewPager.setCurrentItem(0);
                break;
            case R.id.id_tab_reply_ll:
                viewPager.setCurrentItem(1);
                break;
            case R.id.id_tab_like_ll:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Worked case with screenWidth 1080, so each third is 360: going from 0 to 1 at offset 0.5
        // gives 180, and adding offsetX 120 gives 300.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
        //想要的效果 就是获取 左边界，还有右边界
        if(currentIndex == 0 && position == 0)// 0->1 向右滚动,让左边界等于正常的,切换到下一个页面
        {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3)); // 确定左边界，怎么获取左边界
        }
        else if(currentIndex == 1 && position == 0)// 1->0 左边界不正常，这里默认分成了三份，依次把左边界让出来正常向左偏移1.0
        {
            // The reverse move from 1 to 0 at offset 0.5 gives -180 + 360 = 180, the same as the
            // forward move, so the underline does not jump when the direction changes.
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        }
        else if(currentIndex == 1 && position == 1)// 1->2 左边界变为正常
        {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));

        }
        else if(currentIndex == 2 && position == 1)  // 2->1 左边界向右偏移距离正常距离
        {
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        }
        else if(currentIndex == 2 && position == 2) // 2 ->3  左边界正常
        {
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        }
        else
        {
            // Fallback for other combinations, such as tab jumps: currentIndex 0, position 1 and
            // offset 0.25 give 1.25 × 360 = 450.
            lp.leftMargin = (int) ((position + positionOffset) * (screenWidth * 1.0 / 3));
        }
        // The one-ninth shift is added last in every branch so the underline stays centered in its
        // third.
        lp.leftMargin += offsetX;
        mTabLineIv.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position)
    {
        resetTextView(); // 所有颜色置灰
        switch (position)
        {
            case 0:
                tabMessage.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            case 1:
                tabReply.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            case 2:
                tabLike.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            default:
                break;
        }
        // currentIndex is updated after the labels are recolored; the next onPageScrolled calls
        // read the new value.
        currentIndex = position;

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * 设置滑动条的宽度为屏幕的1/9
     */

    private void initTabLineWidth()
    {
        DisplayMetrics dpMetrics = new DisplayMetrics(); //手机的适应屏幕的大小，尺寸
        // The full display width is used, so each tab's third and the underline size follow the
        // screen, not the layout.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);// 屏幕宽带
        screenWidth = dpMetrics.widthPixels; //屏幕宽度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
        offsetX = screenWidth / 9;
        lp.width = screenWidth / 9; // 把分模块得宽度赋给 a 分割线
        // Layout params are in pixels, so the underline is 2 px high on every density.
        lp.height = 2;
        mTabLineIv.setLayoutParams(lp);
    }
    /**
     * 字体颜色初始化
     */
    private void resetTextView()
    {
        tabMessage.setTextColor(getResources().getColor(R.color.text_color));
        tabReply.setTextColor(getResources().getColor(R.color.text_color));
        tabLike.setTextColor(getResources().getColor(R.color.text_color));
    }

    private void loadLiveList()
    {
        // The dialog is hidden only in the success callback.
        showProgressDialog();
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/liveList.html?uid=" + user.uid, new ServerCallback()
        {
            @Override
            public void success(JSONObject result)
            {
                super.success(result);
                hideProgressDialog();
                try
                {
                    // All three lists come from the "list" object under like_live, hot_live and
                    // past_live. If "list" is missing, JSONException is thrown and none of the
                    // fragments gets data.
                    JSONObject jsonObject = result.getJSONObject("list");
                    LiveCollect likeLiveCollect = Parse.parseLiveCollect(jsonObject, "like_live");
                    liveLikeFragment.setData(likeLiveCollect, 1);

                    LiveCollect hotLiveCollect = Parse.parseLiveCollect(jsonObject, "hot_live");
                    liveHotFragment.setData(hotLiveCollect, 2);

                    LiveCollect pastLiveCollect = Parse.parseLiveCollect(jsonObject, "past_live");
                    livePastFragment.setData(pastLiveCollect, 3);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

}
