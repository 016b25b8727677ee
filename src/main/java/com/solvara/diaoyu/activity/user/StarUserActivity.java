/*
 * Shows three lists of users in a swipeable pager, one page per list, with a tab row above and a
 * thin line under the selected tab. Tab clicks move the pager. Page selection recolours the titles
 * and records currentIndex, and the scroll callbacks use that index to slide the line as the
 * finger moves. One request fetches all three lists and hands each parsed list to its page's
 * fragment. The pager order (star, daRen, nengShou) must match the tab ids in onClick, the titles
 * in onPageSelected and the fixed thirds used for the line.
 */
package com.solvara.diaoyu.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.user.StarUserFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StarUserActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private User user;
    private ViewPager viewPager;
    private StarUserFragment starFragment;
    private StarUserFragment daRenFragment;
    private StarUserFragment nengShouFragment;

    private ArrayList<Fragment> fragmentList;

    private TextView txtDaRenTitle;
    private TextView txtNengShouTitle;
    private TextView txtStarTitle;
    private View tabNengShouBnt;
    private View tabStarBtn;
    private View tabDaRenBtn;

    private ImageView tabLineImg;   // 底部横线动画
    private int currentIndex;       // 当前页索引
    private int screenWidth;        // 屏幕宽度

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_star_user);
        // The current user is read once here, because sendGetData below needs its uid.
        user = Global.curr.getUser(true);
        fragmentList = new ArrayList<>();
        initView();
        addEventListeners();
        sendGetData();
        setTitle("明星钓友");
    }

    private void initView(){
        viewPager=(ViewPager)findViewById(R.id.fans_page_nav);
        tabLineImg=(ImageView)findViewById(R.id.tab_line_img);
        tabDaRenBtn=findViewById(R.id.tab_star_da);
        tabNengShouBnt=findViewById(R.id.tab_star_jq);
        tabStarBtn=findViewById(R.id.tab_star_mx);
        txtDaRenTitle=(TextView)findViewById(R.id.star_da_title);
        txtNengShouTitle=(TextView)findViewById(R.id.star_jq_title);
        txtStarTitle=(TextView)findViewById(R.id.star_mx_title);

        starFragment=new StarUserFragment();
        daRenFragment=new StarUserFragment();
        nengShouFragment=new StarUserFragment();

        // The order in which fragments are added sets the pager indexes: 0 is starFragment, 1 is
        // daRenFragment, 2 is nengShouFragment.
        fragmentList.add(starFragment);
        fragmentList.add(daRenFragment);
        fragmentList.add(nengShouFragment);

        // Each fragment is given its type string before the adapter attaches it.
        daRenFragment.setType("101");
        nengShouFragment.setType("102");
        starFragment.setType("103");

        // This must run before any scroll callback, because it sets screenWidth, which
        // onPageScrolled divides into thirds.
        initTabLineWidth();     // 设置横线宽度
        FragmentAdapter fragmentAdapter=new FragmentAdapter(getSupportFragmentManager(),fragmentList);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(this);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is shown, so
        // none of their views is destroyed when the user swipes away.
        viewPager.setOffscreenPageLimit(2);     //设置预加载页面的个数
        viewPager.setCurrentItem(0);
    }

    private void addEventListeners(){
        tabDaRenBtn.setOnClickListener(this);
        tabNengShouBnt.setOnClickListener(this);
        tabStarBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_star_mx:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_star_da:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_star_jq:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
        int one,two;
        //动画
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) tabLineImg.getLayoutParams();

        // Only four cases move the line: dragging forward from page 0 or 1, and dragging back from
        // page 1 or 2. With screenWidth 1080 a third is 360. At currentIndex 0, position 0 and
        // positionOffset 0.5, the margin is 0.5*360 + 0 = 180, halfway to the second tab. Any
        // other pair leaves the margin as it was.
        if (currentIndex == 0 && position==0) {
            one = screenWidth / 3;
            lp.leftMargin = (int)(positionOffset*(screenWidth * 1.0 / 3) + currentIndex* one);
        }
        else if (currentIndex == 1 && position==0) {
            one = screenWidth / 3;
            // Dragging back from currentIndex 1 reports position 0, with the offset falling from 1
            // toward 0, so the margin falls from 360 toward 0. At offset 0.75 it is -(0.25*360) +
            // 360 = 270.
            lp.leftMargin = (int)(-(1-positionOffset)*(screenWidth * 1.0 / 3) + currentIndex* one);
        }
        else if (currentIndex == 1 && position==1) {
            two = screenWidth / 3;
            lp.leftMargin = (int)(positionOffset*(screenWidth * 1.0 / 3) + currentIndex* two);
        }
        else if (currentIndex == 2 && position==1) {
            two = screenWidth / 3;
            lp.leftMargin = (int)(-(1-positionOffset)*(screenWidth * 1.0 / 3) + currentIndex* two);
        }
        // The params are written back even when no case matched, which leaves the line where it
        // was.
        tabLineImg.setLayoutParams(lp);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        resetTextView();
        switch (position){
            case 0:
                txtStarTitle.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            case 1:
                txtDaRenTitle.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
            case 2:
                txtNengShouTitle.setTextColor(getResources().getColor(R.color.text_select_color));
                break;
        }
        // Stored after recolouring. onPageScrolled reads it to tell a forward drag from a backward
        // one.
        currentIndex = position;
    }

    /*
     * 设置滑动条的宽度为屏幕的1/3(根据Tab的个数而定)
     */
    private void initTabLineWidth(){
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        // This cast holds only while the line image sits inside a LinearLayout. The height below
        // is set in pixels, not dp.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)tabLineImg.getLayoutParams();
        // Integer division gives one third per tab: a 1080-pixel screen gives a 360-pixel line.
        lp.width=screenWidth/3;
        lp.height=2;
        tabLineImg.setLayoutParams(lp);
    }

    private void resetTextView(){
        // All three titles go back to the normal colour, so that exactly one is highlighted after
        // onPageSelected.
        txtDaRenTitle.setTextColor(getResources().getColor(R.color.text_color));
        txtNengShouTitle.setTextColor(getResources().getColor(R.color.text_color));
        txtStarTitle.setTextColor(getResources().getColor(R.color.text_color));
    }

    private void sendGetData(){
        String url ="https://www.fishing-app.example/api/user/starUser.html?pagenum=1&uid="+user.uid;
        ServerHttp.getInstance().sendGet(url, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    // All three keys are read before any fragment is filled. If one is missing,
                    // the JSONException skips every show call and no page receives data.
                    JSONObject daRenJson=result.getJSONObject("list2");
                    JSONObject nengShouJson=result.getJSONObject("list3");
                    JSONObject starJson=result.getJSONObject("list4");
                    daRenFragment.show(Parse.parseUserCollect(daRenJson,"users"));
                    nengShouFragment.show(Parse.parseUserCollect(nengShouJson,"users"));
                    starFragment.show(Parse.parseUserCollect(starJson,"users"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
