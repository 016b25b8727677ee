/*
 * Shows a bottom-anchored, full-width panel of gifts for a live stream and sends the chosen gift.
 * On start it reads the stream from the "live" extra and the current user, then fetches the gift
 * list. The response is split into pages of eight, each a LiveGiftFragment in a ViewPager with dot
 * indicators. Fragments report a tapped gift back through handler, which records
 * selectGiftCollectItem. Send checks the user's liveCoin against the gift price and then either
 * offers a recharge or posts the gift; on success it deducts the coins locally, stores the user
 * and returns result 3001.
 */
package com.solvara.diaoyu.activity.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.GiftCollectItem;
import com.solvara.diaoyu.collect.live.LiveCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.live.LiveGiftFragment;
import com.solvara.diaoyu.view.item.live.LiveGiftViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveGiftActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener{

    private ViewPager giftViewPage;
    private LinearLayout indicatorContainer;
    /**
     * One dot per gift page; built only after the list loads, so it stays null until then.
     */
    private ImageView[] indicators;
    private ArrayList<Fragment> giftFragments;
    private FragmentAdapter fragmentAdapter;
    /**
     * Full gift list from the server, sliced into pages by createGiftFragment.
     */
    private ArrayList<GiftCollectItem> giftCollectItems;

    private User user;
    private TextView txtGiftCoin;
    private TextView btnBuy;
    private TextView btnSendGift;
    private LinearLayout giftContainer;
    /**
     * The gift last reported by a page fragment through handler; it is null until the user taps
     * one, and sendGiftTo treats null as nothing to send.
     */
    private GiftCollectItem selectGiftCollectItem;
    private LiveCollectItem liveCollectItem;

    /**
     * Created as a field while the activity is constructed on the UI thread, so messages posted by
     * the gift fragments are handled on the main looper; msg.obj is expected to be a
     * LiveGiftViewHolder.
     */
    public Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            onHandlerSelect(msg);
        }
    };

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        Intent intent = getIntent();
        liveCollectItem = (LiveCollectItem) intent.getExtras().get("live");

        user = Global.curr.getUser(true);
        giftFragments = new ArrayList<Fragment>();

        // Placed before setContentView, as Android requires for requesting window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_gift);
        initView();
        addEventListeners();
        // The list arrives asynchronously, so the pager stays empty until the success callback
        // builds the pages.
        loadGiftList();

        // Shows the cached user balance; it is not refreshed after a send, because a successful
        // send finishes the activity.
        txtGiftCoin.setText(""+user.liveCoin);

        initScreenWidth();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("live gift activity", "   现在是横屏1");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("live gift activity", "   现在是竖屏1");
        }
    }

    private void initView() {

        giftViewPage = (ViewPager) findViewById(R.id.gift_view_page);
        indicatorContainer = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);

        txtGiftCoin = (TextView) findViewById(R.id.gift_coin);
        btnBuy = (TextView) findViewById(R.id.btn_buy);
        btnSendGift = (TextView) findViewById(R.id.send_gift);
        giftContainer = (LinearLayout) findViewById(R.id.gift_container);
    }

    private void addEventListeners() {

        btnBuy.setOnClickListener(this);
        btnSendGift.setOnClickListener(this);
    }

    private void initScreenWidth() {

        Window window = getWindow();
        WindowManager.LayoutParams windowparams = window.getAttributes();
        // Bottom gravity plus a width equal to the screen width make this window sit as a
        // full-width sheet along the bottom edge.
        window.setGravity(Gravity.BOTTOM);

        // 这段代码是获取当前Activity可显示的大小
        Rect rectgle = new Rect();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rectgle);
        windowparams.width = Util.getScreenWidth(getApplicationContext());
        window.setAttributes(windowparams);
    }

    private void loadGiftList() {

        // The request carries only the user id, and only the success path is handled, so a failed
        // request leaves no pages or indicators.
        ServerHttp.getInstance().sendGet("https://www.fishing-site.example/api/index/giftList.html?uid=" + user.uid, new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                giftCollectItems = Parse.parseGiftList(result, "list");
                createGiftFragment();
            }
        });
    }

    private void createGiftFragment() {

        // 8 gifts per page
        int page = (int) Math.ceil(1.0f * giftCollectItems.size()/8.0f);
        // page is the ceiling of size/8: 19 gifts give ceil(2.375) = 3 pages, and an empty list
        // gives 0 pages, so no fragments are made.
        for (int i = 1; i <= page; i++) {
            int start = (i - 1) * 8;
            int end = start + 8;
            // Clamps the last page: with 19 gifts, page 3 starts at 16, and its end of 24 is cut
            // to 19, leaving three items.
            if (end > giftCollectItems.size()) {
                end = giftCollectItems.size();
            }
            List<GiftCollectItem> tmpList = giftCollectItems.subList(start, end);
            // subList is a view backed by giftCollectItems, so its items are copied into an
            // independent ArrayList before the fragment gets them.
            ArrayList<GiftCollectItem> tmpGiftList = new ArrayList<GiftCollectItem>();
            for (int j = 0; j < tmpList.size(); j++) {
                tmpGiftList.add(tmpList.get(j));
            }
            LiveGiftFragment liveGiftFragment = new LiveGiftFragment();
            // Every fragment gets the same handler, so a tap on any page reaches onHandlerSelect.
            liveGiftFragment.setData(tmpGiftList, handler);
            giftFragments.add(liveGiftFragment);
        }

        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), giftFragments);
        giftViewPage.setAdapter(fragmentAdapter);
        // Keeps up to three pages on each side of the current one alive while swiping.
        giftViewPage.setOffscreenPageLimit(3);
        giftViewPage.setCurrentItem(0);
        giftViewPage.addOnPageChangeListener(LiveGiftActivity.this);

        // Indicators are built once the page count is known; the page listener is added just
        // above, after setCurrentItem(0), so onPageSelected only runs once indicators exist.
        initIndicatorImage(giftFragments.size());
    }

    private void initIndicatorImage(int size) {

        indicators = new ImageView[size];
        for (int i = 0; i < indicators.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicators[i] = (ImageView)view.findViewById(R.id.image_indicator);
            indicatorContainer.addView(view);
        }
        setCurrIndicator(0);
    }

    private void setCurrIndicator(int position) {

        // Resets every dot to the plain icon, then highlights the current one.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.drawable.icon_point);
        }

        // With zero pages the array length is 0, so this guard leaves the highlight out instead of
        // indexing past the array.
        if (indicators.length > position) {
            indicators[position].setBackgroundResource(R.drawable.icon_point_pre);
        }
    }

    private void onHandlerSelect(Message msg) {
        // Relies on the fragment posting the tapped view holder as msg.obj; any other object makes
        // this cast throw.
        LiveGiftViewHolder liveGiftViewHolder = (LiveGiftViewHolder) msg.obj;
        selectGiftCollectItem = liveGiftViewHolder.getGiftCollectItem();

        showSelectGiftDetail();
    }

    private void showSelectGiftDetail() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_buy:
                showRechange();
                break;
            case R.id.send_gift:
                sendGiftTo();
                break;
        }
    }

    private void showRechange() {

        // Starts LiveRechargeActivity and finishes this panel without calling setResult, so the
        // caller receives the default cancelled result.
        Intent intent = new Intent(getApplicationContext(), LiveRechargeActivity.class);
        startActivity(intent);
        finish();
    }

    private void sendGiftTo() {

        // With no gift chosen nothing is sent; the tap is only logged.
        if (selectGiftCollectItem == null) {
            Log.i("FishView", "send gif to");
        } else {

            Log.i("FishView", "select gift " + selectGiftCollectItem.toString());
            // Balance check before any request: for example, with liveCoin at 50 and a gift
            // costing 80, the recharge dialog opens instead of a post.
            if (user.liveCoin < selectGiftCollectItem.coin) {
                showRechageDialog();
            } else {
                // Form fields are the sender uid, the chosen gift id and the live stream id, each
                // sent as a string.
                Hashtable para = new Hashtable();
                para.put("uid", "" + user.uid);
                para.put("gift_id", "" + selectGiftCollectItem.giftId);
                para.put("id", "" + liveCollectItem.liveId);
                ServerHttp.getInstance().sendPost("https://www.fishing-site.example/api/index/sendGift.html", para, new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);

                        try {
                            // A retisok of 1 means success; any other value shows the server's
                            // message as a toast, and a missing key lands in the JSONException
                            // branch, which only prints the trace.
                            int retisok = result.getInt("retisok");
                            if (retisok == 1) {
                                sendGiftSucc();
                            } else {
                                String msg = result.getString("message");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    private void sendGiftSucc() {

        // The balance is reduced locally by the gift price rather than fetched again, then handed
        // to Global.curr.setUser: 120 coins minus an 80-coin gift leaves 40.
        user.liveCoin -= selectGiftCollectItem.coin;
        Global.curr.setUser(user);

        // Result code 3001 with an empty intent tells the caller that a gift was sent.
        setResult(3001, new Intent());
        finish();
    }

    private void showRechageDialog() {

        // The dialog cannot be cancelled, so the user must pick a button: the negative one only
        // dismisses the dialog, and the positive one goes to recharge.
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("").setMessage("金额不足，不否现在充值")
                .setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        showRechange();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }
}
