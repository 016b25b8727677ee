/*
 * Shows the still-open duobao item screen. initState inflates include_duobao_wait into the
 * activity's duobao_container, caches its views and makes the goods view open the item's URL.
 * setDuobaoDate, called after it, turns the main button into one that closes the activity, shows
 * the user's codes or the no-code panel, and binds the first page of logs. Further pages load
 * through the same scroll-to-bottom scheme, with page and isLoading shared between the touch
 * listener and the request callback. A failed request clears isLoading at once, so the next scroll
 * at the bottom retries the same page.
 */
package com.solvara.diaoyu.view.item.duobao.status;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.collect.duobao.DuobaoLogCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.DuobaoStateInterface;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.duobao.DuobaoLogListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class DuobaoWaitState implements DuobaoStateInterface {

    private LinearLayout duobaoContainer;
    private Activity mActivity;
    private TextView btnDuobao;
    private View layoutView;
    private ListView duobaoLogContainer;
    private ScrollView containerScrollView;

    private TextView txtWinTime;
    private TextView txtStartTime;
    private TextView txtNickname;
    private TextView txtCode;
    private TextView txtDuobaoTime;
    private View duobaoView;

    private View noCodeView;
    private View hasCodeView;

    private DuobaoLogListAdapter duobaoLogListAdapter;
    /**
     * Set when a fetch starts. It is cleared one second after a non-empty page arrives, or at once
     * when the request fails. After an empty page it stays set.
     */
    private boolean isLoading = false;
    /**
     * Last page number shown; requests ask for page + 1 because the item already carries page 1.
     */
    private int page = 1;
    private User user;
    private DuobaoCollectItem duobaoCollectItem;

    @Override
    public void initState(Activity activity) {
        this.mActivity = activity;
        // The uid from this user is put into each paged log request.
        this.user = Global.curr.getUser(true);

        duobaoContainer = (LinearLayout) activity.findViewById(R.id.duobao_container);
        btnDuobao = (TextView)activity.findViewById(R.id.btn_duobao);
        // Inflated without a parent and then appended to duobao_container after any existing
        // children.
        layoutView = LayoutInflater.from(mActivity).inflate(R.layout.include_duobao_wait, null);
        duobaoContainer.addView(layoutView);

        noCodeView = layoutView.findViewById(R.id.code_no_container);
        hasCodeView = layoutView.findViewById(R.id.code_container);
        txtCode = (TextView)layoutView.findViewById(R.id.code);
        txtStartTime = (TextView)layoutView.findViewById(R.id.start_time);

        containerScrollView = (ScrollView)activity.findViewById(R.id.scrollView);
        duobaoLogContainer = (ListView)layoutView.findViewById(R.id.duobaolog_container);

        duobaoView = layoutView.findViewById(R.id.duobao_good);
        duobaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item id is read when clicked, so it follows the latest setDuobaoDate call.
                Util.openSpecialUrl(mActivity, UrlUtil.cashDuobaoGood(duobaoCollectItem.duobaoId));
            }
        });
    }

    @Override
    public void setDuobaoDate(DuobaoCollectItem item) {
        // Both calls below read duobaoCollectItem, so it has to be stored first.
        this.duobaoCollectItem = item;

        this.showDuobaoButton();
        this.showLogList();
    }


    private void showDuobaoButton() {
        btnDuobao.setText("抽奖首页");
        // Pressing the button finishes this activity, which returns to the screen beneath it in
        // the back stack.
        btnDuobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });


        // Here the code panel is chosen inside showDuobaoButton, so it is chosen again on every
        // setDuobaoDate call.
        if (duobaoCollectItem.userLogList.size() > 0) {
            this.showCodeList();
        } else {
            this.showNoCode();
        }
    }

    private void showNoCode() {

        noCodeView.setVisibility(View.VISIBLE);
    }

    private void showCodeList() {
        hasCodeView.setVisibility(View.VISIBLE);
        // Joins the user's codes with commas; codes 7, 8 and 9 give "7,8,9".
        String codeStr = "";
        ArrayList<DuobaoLogCollectItem> userLogList = duobaoCollectItem.userLogList;
        for (int i=0; i<userLogList.size(); i++) {
            if (i==0) {
                codeStr = userLogList.get(i).code;
            } else {
                codeStr += "," + userLogList.get(i).code;
            }
        }
        txtCode.setText(codeStr);
    }


    private void showLogList() {

        ArrayList<DuobaoLogCollectItem> logArr = duobaoCollectItem.logList;
        // The adapter starts with the first-page logList, and loadMoreLog appends later pages to
        // it.
        duobaoLogListAdapter = new DuobaoLogListAdapter(logArr, mActivity);
        duobaoLogContainer.setAdapter(duobaoLogListAdapter);

        Log.i("FIshViewLoad", "log is " + logArr.size());
        // The listener returns false, so the scroll view still scrolls on every touch it observes.
        containerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (containerScrollView.getScrollY() <= 0) {
                            System.out.println("已经滑动到屏幕顶部");
                        }
                        // Example: a child height of 1500, scrollY of 900 and view height of 600
                        // give 1500 <= 1500, so the next page is requested.
                        int showHeight = containerScrollView.getChildAt(0).getMeasuredHeight();
                        int showTopY = containerScrollView.getScrollY();
                        int screenHeight = containerScrollView.getHeight();

                        if (showHeight <= showTopY + screenHeight && !isLoading) {
                            System.out.println("已经滑动到底部");
                            isLoading = true;
                            loadMoreLog();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void loadMoreLog() {

        // page is only incremented on a non-empty response, so a retry requests the same page
        // number.
        ServerHttp.getInstance().sendGet(
                "https://www.angler-app.example/api/business/lotteryDetail.html?uid=" + user.uid
                        + "&id=" + duobaoCollectItem.duobaoId + "&pagenum=" + (page + 1), new ServerCallback() {
                    @Override
                    public void success(JSONObject result) {
                        super.success(result);
                        ArrayList<DuobaoLogCollectItem> logList = Parse.parseDuobaoLogList(result, "logs");
                        if (logList.size() > 0) {
                            page++;
                            duobaoLogListAdapter.addLogArr(logList);
                            duobaoLogListAdapter.notifyDataSetChanged();

                            // The one-second delay keeps further MOVE events from firing another
                            // request right after new rows are added.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                }
                            }, 1000);

                        }

                    }

                    @Override
                    public void error(VolleyError volleyError) {
                        // On failure page is unchanged and loading is re-enabled immediately.
                        isLoading = false;
                    }
                });
    }
}
