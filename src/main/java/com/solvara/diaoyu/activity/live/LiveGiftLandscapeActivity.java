/*
 * Shows a bottom-anchored, screen-wide panel of gifts for the live stream passed in the "live"
 * extra, and lets the current user pick one and send it. On creation it wires the buy and send
 * buttons, requests the gift list and shows the user's live-coin balance. When the response
 * arrives, createGiftFragment splits the gifts into pages of eight, one LiveGiftFragment each, in
 * a ViewPager with a row of indicator dots. Every page gets the shared handler; a message from it
 * records the chosen gift in selectGiftCollectItem and shows its price. Sending posts that choice:
 * success deducts the price and finishes with result code 3001, and any other return code offers a
 * recharge dialog.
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

/*
 * 直播发送礼物 --- 横屏
 */
public class LiveGiftLandscapeActivity extends BaseFragmentActivity implements  ViewPager.OnPageChangeListener, View.OnClickListener
{
    private ViewPager giftViewPage;
    private FragmentAdapter fragmentAdapter;
    private LinearLayout giftContainer;
    private LinearLayout indicatorContainer;

    private ArrayList<Fragment> giftFragments;
    private ArrayList<GiftCollectItem> giftCollectItems;
    /**
     * One dot per gift page, created by initIndicatorImage only after the pages exist; it is null
     * before that, so setCurrIndicator cannot run earlier.
     */
    private ImageView indicators[];
    private User user;
    private TextView txtGiftCoin;
    private LiveCollectItem liveCollectItem;
    /**
     * Gift last reported by a page through handler; while it is null, pressing send only logs.
     */
    private GiftCollectItem selectGiftCollectItem;
    private TextView btnBuy;
    private TextView btnSendGift;

    @Override
    protected void initializationView(Bundle savedInstanceState)
    {
        super.initializationView(savedInstanceState);
        Intent intent = getIntent();
        // Expects a "live" extra holding a LiveCollectItem; its liveId becomes the id parameter
        // when a gift is sent.
        liveCollectItem = (LiveCollectItem) intent.getExtras().get("live");
        // This user's uid goes into both requests, and its liveCoin is shown and later reduced
        // after a successful send.
        user = Global.curr.getUser(true);
        giftFragments = new ArrayList<>();
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_gift);
        initView();
        addEventListeners();
        // The request is asynchronous, so the pager stays empty and has no indicator dots until
        // success runs.
        loadGiftList();
        // The label shows the balance only until a gift is selected; showSelectGiftDetail then
        // overwrites it with the gift's price.
        txtGiftCoin.setText(""+ user.liveCoin);
        initScreenWidth();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            Log.i("live gift activity", "   现在是横屏1");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            Log.i("live gift activity", "   现在是竖屏1");
        }
    }

    private void initView()
    {
        giftViewPage = (ViewPager) findViewById(R.id.gift_view_page);
        indicatorContainer = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
        txtGiftCoin = (TextView) findViewById(R.id.gift_coin);
        btnBuy = (TextView) findViewById(R.id.btn_buy);
        btnSendGift = (TextView) findViewById(R.id.send_gift);
        giftContainer = (LinearLayout) findViewById(R.id.gift_container);
    }

    private void addEventListeners()
    {
        btnBuy.setOnClickListener(this);
        btnSendGift.setOnClickListener(this);
    }

    /**
     * Turns the activity window into a bottom-anchored panel whose width is the screen width from
     * Util.getScreenWidth; it runs after setContentView and changes the attributes of the window
     * that already exists.
     */
    private void initScreenWidth()
    {
        Window window = getWindow();
        WindowManager.LayoutParams windowparams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        Rect rect = new Rect();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        windowparams.width = Util.getScreenWidth(getApplicationContext());
        window.setAttributes(windowparams);
    }

    // 获取礼物列表
    private void loadGiftList()
    {
        // Only success is overridden here; the uid query parameter ties the gift list to the
        // current user.
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/index/giftList.html?uid=" + user.uid, new ServerCallback()
        {
            @Override
            public void success(JSONObject result)
            {
                super.success(result);
                // The "list" array of the response replaces giftCollectItems before it is split
                // into pages.
                giftCollectItems = Parse.parseGiftList(result, "list");
                createGiftFragment(); // 产生礼物的所有的fragment
            }
        });
    }

    // 每页8个礼物
    private void createGiftFragment()
    {
        // Page count rounds up: 17 gifts give ceil(17/8) = 3 pages, while an empty list gives 0
        // pages and no indicator dots.
        int page = (int)Math.ceil(1.0f * giftCollectItems.size() / 8.0f);
        for(int i = 1; i<=page; i++)
        {
            // For page 3 of 17 gifts, start is 16 and end 24 is clipped to 17, so the last page
            // holds one gift.
            int start = (i - 1) * 8;
            int end = start + 8;
            if(end > giftCollectItems.size())
            {
                end = giftCollectItems.size();
            }
            // subList is only a view backed by giftCollectItems, so it is copied into a new
            // ArrayList and each fragment gets its own list.
            List<GiftCollectItem> tmpList = giftCollectItems.subList(start, end); //左闭右开
            ArrayList<GiftCollectItem> tmpGiftList = new ArrayList<>();
            for(int j =0; j<tmpList.size(); j++)
            {
                tmpGiftList.add(tmpList.get(j));
            }
            LiveGiftFragment liveGiftFragment = new LiveGiftFragment();
            // Every page posts its selections back through the same handler.
            liveGiftFragment.setData(tmpGiftList, handler);
            giftFragments.add(liveGiftFragment);
        }
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), giftFragments);
        giftViewPage.setAdapter(fragmentAdapter);
        // The limit counts pages on each side of the current one, so up to seven pages stay
        // created at once.
        giftViewPage.setOffscreenPageLimit(3); //确保3个fragment不被销毁
        giftViewPage.setCurrentItem(0);
        // The listener is added only after the adapter and before the indicators are built; the
        // next line creates the dots, so onPageSelected has them before any later swipe.
        giftViewPage.addOnPageChangeListener(this); //设置改变监听
        initIndicatorImage(giftFragments.size());
    }

    /**
     * Shared with every gift page. It is created with the activity on the main thread, so
     * handleMessage runs on the UI thread and can update views.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            onHandlerSelect(msg);
        }
    };

    private void initIndicatorImage(int size)
    {
        indicators = new ImageView[size];
        for (int i = 0; i < indicators.length; i++)
        {
            // Inflated with no parent, so the container gives each dot its default layout params.
            View view = LayoutInflater.from(this).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            indicatorContainer.addView(view);
        }
        setCurrIndicator(0);
    }

    private void setCurrIndicator(int position)
    {
        // Every dot is reset to the plain image and then one is highlighted; the length check
        // leaves all dots plain when position is out of range, as with position 0 and no pages.
        for (int i = 0; i < indicators.length; i++)
        {
            indicators[i].setBackgroundResource(R.drawable.icon_point);
        }
        if (indicators.length > position)
        {
            indicators[position].setBackgroundResource(R.drawable.icon_point_pre);
        }
    }

    private void onHandlerSelect(Message msg)
    {
        // msg.obj has to be a LiveGiftViewHolder, because any other object fails this cast.
        LiveGiftViewHolder liveGiftViewHolder = (LiveGiftViewHolder) msg.obj;
        selectGiftCollectItem = liveGiftViewHolder.getGiftCollectItem();
        showSelectGiftDetail();
    }

    private void showSelectGiftDetail()
    {
        // From here on the coin label shows the chosen gift's price instead of the user's balance.
        txtGiftCoin.setText(""+selectGiftCollectItem.coin);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // 不做任何事
    }

    @Override
    public void onPageSelected(int position)
    {
        setCurrIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_buy:
                showRechange();
                break;
            case R.id.send_gift:
                sendGiftTo();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the recharge screen and finishes this panel without setting a result, so the 3001 code
     * is returned only after a successful send.
     */
    private void showRechange()
    {
        Intent intent = new Intent(getApplicationContext(), LiveRechargeActivity.class);
        startActivity(intent);
        finish();
    }

    private void sendGiftTo()
    {
        // Without a selection the tap only logs, and no request is made.
        if(selectGiftCollectItem == null)
        {
            Log.i("FishView", "send gif to");
        }
        else
        {
            Log.i("FishView", "select gift "+selectGiftCollectItem.toString());
            // Parameters are sent as strings: the user's uid, the chosen gift's id, and the live
            // room id from the intent extra.
            Hashtable para = new Hashtable();
            para.put("uid", ""+user.uid);
            para.put("gift_id", ""+selectGiftCollectItem.giftId);
            para.put("id", ""+liveCollectItem.liveId);
            ServerHttp.getInstance().sendPost("https://www.fishing-app.example/api/index/sendGift.html", para, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    try {
                        // A retisok of 1 means the gift went through, and any other value leads to
                        // the recharge prompt. If the key is missing, JSONException is thrown and
                        // only the stack trace is printed.
                        int code = result.getInt("retisok");
                        if(code == 1)
                        {
                            sendGiftSucc();
                        }
                        else
                        {
                            showRechageDialog() ;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void sendGiftSucc()
    {
        // The balance is reduced locally by the gift price and saved through Global.curr.setUser;
        // for example, 100 coins minus a 30-coin gift leaves 70.
        user.liveCoin -= selectGiftCollectItem.coin;
        Global.curr.setUser(user);
        // Result code 3001 with an empty intent is set only on this success path, just before the
        // panel closes.
        setResult(3001, new Intent());
        finish();
    }

    private void showRechageDialog()
    {
        // The dialog cannot be cancelled, so the user must choose. Confirm opens recharge and
        // closes this panel, while cancel only dismisses the dialog and keeps the current
        // selection.
        new AlertDialog.Builder(this, 5).setTitle("").setMessage("金额不足，不否现在充值").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        showRechange();
                    }
                }
        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }
        ).show();
    }
}
