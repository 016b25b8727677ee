/*
 * Shows the finished-draw screen for one duobao item. initState inflates include_duobao_past into
 * the activity's duobao_container, caches its views and wires three click targets. setDuobaoDate
 * must come after it: it fills in the winner's avatar, nickname, city, code and entry count, greys
 * out the main button, binds the first page of logs, and shows either the current user's codes or
 * the no-code panel. A touch listener on the outer scroll view fetches further log pages when the
 * content bottom is reached. The page and isLoading fields are shared between that listener and
 * the network callback.
 */
package com.solvara.diaoyu.view.item.duobao.status;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.solvara.diaoyu.view.dialog.DuobaoWinDialog;
import com.solvara.diaoyu.view.util.GlideCircleTransform;

import java.util.ArrayList;

import org.json.JSONObject;

public class DuobaoPastState implements DuobaoStateInterface {

    private LinearLayout duobaoContainer;
    private Activity mActivity;
    private TextView btnDuobao;
    private View layoutView;
    private ListView duobaoLogContainer;
    private ScrollView containerScrollView;

    private ImageView imageAvatar;
    private TextView txtWinTime;
    private TextView txtStartTime;
    private TextView txtNickname;
    private TextView txtCode;
    private TextView txtDuobaoTime;
    private TextView txtWinCode;
    private TextView txtCity;
    private View duobaoView;
    private TextView txtDuobaoDetail;
    private TextView txtDuobaoWinCode;


    private View noCodeView;
    private View hasCodeView;

    private DuobaoLogListAdapter duobaoLogListAdapter;
    private int firstScrollNum = 0;
    /**
     * Set when a page request starts, and cleared one second after a non-empty page arrives. After
     * an empty page it stays set, so no further requests are made.
     */
    private boolean isLoading = false;
    /**
     * Last page number already shown; it starts at 1 because the item arrives carrying the first
     * page, so each request asks for page + 1.
     */
    private int page = 1;
    private User user;
    /**
     * Set by setDuobaoDate; the click listeners read this field when clicked, not when registered.
     */
    private DuobaoCollectItem duobaoCollectItem;

    @Override
    public void initState(Activity activity) {
        this.mActivity = activity;
        // Supplies the uid that goes into every paged log request.
        this.user = Global.curr.getUser(true);

        containerScrollView = (ScrollView)activity.findViewById(R.id.scrollView);
        duobaoContainer = (LinearLayout) activity.findViewById(R.id.duobao_container);
        btnDuobao = (TextView)activity.findViewById(R.id.btn_duobao);
        // Inflated with a null parent and then added, so the view is appended after any children
        // the container already holds.
        layoutView = LayoutInflater.from(mActivity).inflate(R.layout.include_duobao_past, null);
        duobaoContainer.addView(layoutView);

        duobaoLogContainer = (ListView)layoutView.findViewById(R.id.duobaolog_container);
        imageAvatar = (ImageView)layoutView.findViewById(R.id.user_img_avatar);
        txtWinTime = (TextView)layoutView.findViewById(R.id.win_time);
        txtStartTime = (TextView)layoutView.findViewById(R.id.start_time);
        txtNickname = (TextView)layoutView.findViewById(R.id.nickname);

        noCodeView = layoutView.findViewById(R.id.code_no_container);
        hasCodeView = layoutView.findViewById(R.id.code_container);
        txtCode = (TextView)layoutView.findViewById(R.id.code);

        txtDuobaoTime = (TextView)layoutView.findViewById(R.id.duobao_time);
        txtWinCode = (TextView)layoutView.findViewById(R.id.winer_code);
        txtCity = (TextView)layoutView.findViewById(R.id.win_city);

        duobaoView = layoutView.findViewById(R.id.duobao_good);
        duobaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // duobaoCollectItem is looked up at click time, so the URL always uses the item
                // from the latest setDuobaoDate call.
                Util.openSpecialUrl(mActivity, UrlUtil.cashDuobaoGood(duobaoCollectItem.duobaoId));
            }
        });

        txtDuobaoDetail = (TextView)layoutView.findViewById(R.id.duobao_detail);
        txtDuobaoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openSpecialUrl(mActivity, UrlUtil.cashDuobaoWinInfo(duobaoCollectItem.duobaoId));
            }
        });

        txtDuobaoWinCode = (TextView)layoutView.findViewById(R.id.duobao_win_code);
        txtDuobaoWinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWinUserLog();
            }
        });

    }

    @Override
    public void setDuobaoDate(DuobaoCollectItem item) {
        this.duobaoCollectItem = item;
        // GlideCircleTransform crops the winner's avatar bitmap before it is placed in
        // imageAvatar.
        Glide.with(mActivity).load(item.winUser.avatar)
                .asBitmap().transform(new GlideCircleTransform(mActivity)).into(imageAvatar);

        txtWinTime.setText("参与时间：" + item.winTime);
        txtStartTime.setText("本期于" + item.startTime + "开始");
        txtNickname.setText(item.winUser.nickname);
        // The count shown is the number of the winner's log entries. Appending "" makes it a
        // String, because setText(int) would treat the number as a resource id.
        txtDuobaoTime.setText(item.winUserLogList.size() + "");
        txtWinCode.setText(item.winCode + "");
        txtCity.setText(item.winUser.localCity);

        this.showDuobaoButton();
        this.showLogList();

        // The current user's own entries decide which of the two panels is made visible.
        if (item.userLogList.size() > 0) {
            this.showCodeList();
        } else {
            this.showNoCode();
        }
    }

    private void showDuobaoButton() {
        btnDuobao.setText("抽奖结束");
        btnDuobao.setBackgroundResource(R.color.bg_gray_dark);
    }

    private void showLogList() {

        ArrayList<DuobaoLogCollectItem> logArr = duobaoCollectItem.logList;
        // The adapter starts with the item's first-page logList; loadMoreLog later appends further
        // pages to it through addLogArr.
        duobaoLogListAdapter = new DuobaoLogListAdapter(logArr, mActivity);
        duobaoLogContainer.setAdapter(duobaoLogListAdapter);

        // The listener is attached to the outer scroll view, which holds the list. Returning false
        // lets the scroll view still handle every event and scroll normally.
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
                    // Bottom test example: with a child height of 2000, scrollY of 1200 and view
                    // height of 800, 2000 <= 1200 + 800 holds, so a load starts.
                    int showHeight = containerScrollView.getChildAt(0).getMeasuredHeight();
                    int showTopY = containerScrollView.getScrollY();
                    int screenHeight = containerScrollView.getHeight();

                    // The isLoading check stops the stream of MOVE events at the bottom from
                    // sending duplicate requests.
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

        // Asks for page + 1; page itself only advances once a non-empty result comes back.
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

                            // isLoading is cleared one second later rather than at once, so MOVE
                            // events in that second start no new request.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading = false;
                                }
                            }, 1000);

                        }

                    }
                });
    }

    private void addLogViewItem(DuobaoLogCollectItem item) {

    }

    private void showNoCode() {

        noCodeView.setVisibility(View.VISIBLE);
    }

    private void showCodeList() {
        hasCodeView.setVisibility(View.VISIBLE);
        // Joins the user's codes with single spaces; codes 101, 102 and 103 give "101 102 103". No
        // codes leaves an empty string, but that case goes to showNoCode instead.
        String codeStr = "";
        ArrayList<DuobaoLogCollectItem> userLogList = duobaoCollectItem.userLogList;
        for (int i=0; i<userLogList.size(); i++) {
            if (i==0) {
                codeStr = userLogList.get(i).code;
            } else {
                codeStr += " " + userLogList.get(i).code;
            }
        }
        txtCode.setText(codeStr);
    }

    private void showWinUserLog() {
        // The dialog lists winUserLogList, the same list whose size is shown in txtDuobaoTime. A
        // tap outside the dialog closes it.
        DuobaoWinDialog windDialog = new DuobaoWinDialog(mActivity);
        windDialog.setData(duobaoCollectItem.winUserLogList);
        windDialog.setCanceledOnTouchOutside(true);
        windDialog.show();
    }
}
