/*
 * Drives the in-progress state of a coin-paid draw screen. initState inflates a layout into the
 * activity's container and caches its views. setDuobaoDate then fills in progress, the entry log
 * and the user's codes, and wires the main button to open a bottom popup for choosing an entry
 * count. In the popup, the +/- and preset buttons all edit one count TextView and copy the count
 * into duobaoCollectItem.selectNum, which the fee text and the coin check read. Further log pages
 * load when the outer scroll view reaches its bottom, guarded by isLoading and page.
 */
package com.solvara.diaoyu.view.item.duobao.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.duobao.DuobaoCoinOrderActivity;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.collect.duobao.DuobaoLogCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.DuobaoStateInterface;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.cusinterface.OnCallBackResultListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;
import com.solvara.diaoyu.view.adapter.duobao.DuobaoLogListAdapter;
import com.solvara.diaoyu.view.item.duobao.DuobaoIncButton;
import com.solvara.diaoyu.view.item.duobao.DuobaoSelectButton;
import com.solvara.diaoyu.view.item.duobao.DuobaoSubButton;

import java.util.ArrayList;

import org.json.JSONObject;

public class DuobaoCoinDoingState implements DuobaoStateInterface {
    private LinearLayout duobaoContainer;
    private Activity mActivity;
    private ProgressBar progressBar;
    private TextView btnDuobao;
    private TextView txtTotal;
    private TextView txtPlayNum;
    private DuobaoCollectItem duobaoCollectItem;
    private View layoutView;
    private View noCodeView;
    private View hasCodeView;
    private ScrollView containerScrollView;
    private TextView txtCode;
    private TextView txtStartTime;
    private ListView duobaoLogContainer;
    private View duobaoView;
    private DuobaoLogListAdapter duobaoLogListAdapter;
    private User user;
    /**
     * Set when a bottom-reached load starts; cleared one second after a non-empty page arrives.
     */
    private boolean isLoading = false;
    /**
     * Last page loaded. The first page comes with duobaoCollectItem, so requests ask for page + 1.
     */
    private int page = 1;

    // views of the select popup
    private TextView txtCurrNum;
    private TextView txtCash;
    private TextView txtCoinType;
    private TextView txtNickname;
    private TextView txtDuobaoTime;
    private TextView txtWinTime;
    /**
     * Rebuilt each time the popup opens; refreshIncAndSubButton works on the latest pair.
     */
    private DuobaoIncButton incButton;
    private DuobaoSubButton subButton;
    /**
     * Holds only the current popup's presets, because showDubaoSelect clears it before adding new
     * ones.
     */
    private ArrayList<DuobaoSelectButton> selectButtons = new ArrayList<>();


    @Override
    public void initState(Activity mActivity) {
        this.mActivity = mActivity;
        // Cached once: uid goes into paging requests and coin into the balance check.
        user = Global.curr.getUser(true);
        duobaoContainer = (LinearLayout) mActivity.findViewById(R.id.duobao_container);
        btnDuobao = (TextView) mActivity.findViewById(R.id.btn_duobao);
        layoutView = LayoutInflater.from(mActivity).inflate(R.layout.include_duobao_doing, null);
        duobaoContainer.addView(layoutView);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.progress_bar);
        txtTotal = (TextView) layoutView.findViewById(R.id.txt_total_num);
        txtPlayNum = (TextView) layoutView.findViewById(R.id.txt_play_num);
        noCodeView = layoutView.findViewById(R.id.code_no_container);
        hasCodeView = layoutView.findViewById(R.id.code_container);
        txtCode = (TextView) layoutView.findViewById(R.id.code);
        txtStartTime = (TextView) layoutView.findViewById(R.id.start_time);
        // Taken from the activity, not the inflated layout; this outer scroller's bottom triggers
        // paging.
        containerScrollView = (ScrollView) mActivity.findViewById(R.id.scrollView);
        duobaoLogContainer = (ListView) layoutView.findViewById(R.id.duobaolog_container);
        duobaoView = layoutView.findViewById(R.id.duobao_good);
        duobaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads duobaoCollectItem at click time, so setDuobaoDate must have run before a
                // tap.
                Util.openSpecialUrl(mActivity, UrlUtil.cashDuobaoGood(duobaoCollectItem.duobaoId));
            }
        });
    }

    @Override
    public void setDuobaoDate(DuobaoCollectItem duobaoCollectItem) {
        this.duobaoCollectItem = duobaoCollectItem;

        // Detail first, then the button, whose popup relies on the item being set.
        this.showDuobaoDetail();
        this.showDuobaoButton();

    }

    private void showDuobaoDetail() {
        // Remaining entries: total 100 with 30 played shows 70, and the bar shows 30 of 100.
        int limitNum = duobaoCollectItem.totalNum - duobaoCollectItem.playNum;
        txtTotal.setText("" + duobaoCollectItem.totalNum);
        txtPlayNum.setText("" + limitNum);
        progressBar.setMax(duobaoCollectItem.totalNum);
        progressBar.setProgress(duobaoCollectItem.playNum);
        txtStartTime.setText("本期于" + duobaoCollectItem.startTime + "开始");
        this.showLogList();
        // Only one of the two code areas is made visible; the other keeps its layout visibility.
        if (duobaoCollectItem.userLogList.size() > 0) {
            // 显示用户拥有code
            this.showCodeList();
        } else {
            this.showNoCode();
        }
    }

    private void showLogList() {
        ArrayList<DuobaoLogCollectItem> arr = duobaoCollectItem.logList;
        // A new adapter holds only the item's first log page; loadMoreLog appends to it.
        duobaoLogListAdapter = new DuobaoLogListAdapter(arr, mActivity);
        duobaoLogContainer.setAdapter(duobaoLogListAdapter);
        Log.i("FIshViewLoad", "log is " + arr.size());

        // load the next page of logs when the scroll view reaches its bottom
        containerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        if (containerScrollView.getScrollY() <= 0) {
                            System.out
                                    .println("已经滑动到屏幕顶部");
                        }
                        // 获得子布局的高度
                        int measuredHeight = containerScrollView
                                .getChildAt(0).getMeasuredHeight();
                        int scrollY = containerScrollView
                                .getScrollY();

                        int height = containerScrollView.getHeight();
                        // Bottom is reached when content height <= scroll offset + viewport
                        // height: a 2000px child in an 800px view at scrollY 1200 gives 2000 <=
                        // 2000.
                        if (measuredHeight <= scrollY + height) {
                            // MOVE events keep firing at the bottom; the flag allows one request
                            // per arrival.
                            if (!isLoading) {
                                System.out
                                        .println("已经滑动到底部");
                                isLoading = true;
                                loadMoreLog();
                            }

                        }
                        break;
                    }
                    default:
                        break;
                }

                // Returning false leaves the touch to the ScrollView, so scrolling still works.
                return false;
            }
        });

    }

    private void loadMoreLog() {
        ServerHttp.getInstance().sendGet("https://www.angler-site.example/api/business/lotteryDetail.html?uid=" + user.uid
                + "&id=" + duobaoCollectItem.duobaoId + "&pagenum=" + (page + 1), new ServerCallback() {
            @Override
            public void success(JSONObject json) {
                super.success(json);
                ArrayList<DuobaoLogCollectItem> arr = Parse.parseDuobaoLogList(json, "logs");
                // On an empty page neither page nor isLoading changes, so no further load starts.
                if (arr.size() > 0) {
                    page++;
                    duobaoLogListAdapter.addLogArr(arr);
                    duobaoLogListAdapter.notifyDataSetChanged();
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                        }
                    };
                    // The one-second delay keeps MOVE events that are still at the bottom from
                    // starting another request as soon as the list grows.
                    handler.postDelayed(runnable, 1000);
                }
            }
        });
    }

    private void showDuobaoButton() {
        btnDuobao.setText("立即抽奖");
        btnDuobao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DuobaoCoinDoingState.this.showDubaoSelect();
            }
        });
    }

    /**
     * Builds a new popup on each call. All its controls share txtCurrNum, and each of them updates
     * selectNum, the highlight and the fee together.
     */
    private void showDubaoSelect() {
        selectButtons.clear();
        // 利用layoutInflater获得View
        View pv = LayoutInflater.from(mActivity).inflate(R.layout.include_duobao_select, null);

        // 创建PopupWindow对象，pv为要显示的View
        // 后面两个参数是窗口的宽度和高度
        final PopupWindow window = new PopupWindow(pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Dims the activity to 70% while the popup is open; the dismiss listener restores it.
        backgroundAlpha(0.7f);


        txtCurrNum = (TextView) pv.findViewById(R.id.number);
        txtCash = (TextView) pv.findViewById(R.id.cash);
        txtCash.setText(duobaoCollectItem.getFee() + "");
        txtCoinType = (TextView) pv.findViewById(R.id.coin_desc);
        txtCoinType.setText("金币");

        TextView incBtn = (TextView) pv.findViewById(R.id.inc_btn);
        incButton = new DuobaoIncButton(incBtn, txtCurrNum);
        // Cap of 10, the same as the largest preset.
        incButton.initButton(10, new OnCallBackListener() {
            @Override
            public void callBack() {
                // The +/- callbacks change selectNum by one to track the text step, so the two
                // stay equal only if they matched when the popup opened.
                duobaoCollectItem.selectNum++;
                // A manual step clears any highlighted preset.
                resetSelectButton();
                refreshIncAndSubButton();
            }
        });

        TextView subBtn = (TextView) pv.findViewById(R.id.sub_btn);
        subButton = new DuobaoSubButton(subBtn, txtCurrNum);
        subButton.initButton(1, new OnCallBackListener() {
            @Override
            public void callBack() {
                duobaoCollectItem.selectNum--;
                resetSelectButton();
                refreshIncAndSubButton();
            }
        });
        TextView btn1 = (TextView) pv.findViewById(R.id.number_1);
        // Presets offer 2, 5 and 10 entries.
        setSelectNumButton(btn1, 2, mActivity);

        TextView btn3 = (TextView) pv.findViewById(R.id.number_3);
        setSelectNumButton(btn3, 5, mActivity);

        TextView btn5 = (TextView) pv.findViewById(R.id.number_5);
        setSelectNumButton(btn5, 10, mActivity);

        View closeButton = pv.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        // duobao now
        pv.findViewById(R.id.btn_duobao_imme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // coin is a string; non-numeric text throws NumberFormatException. It is compared
                // with getTotalFee, which reads the item's current state.
                int userCoin = Integer.parseInt(user.coin);
                if (userCoin < duobaoCollectItem.getTotalFee()) {
                    Toast.makeText(mActivity, "金币不足", Toast.LENGTH_SHORT).show();
                } else {
                    // Dismisses first, then passes the whole item serialized under "duobao", so
                    // the order screen gets the chosen selectNum.
                    window.dismiss();
                    Intent intent = new Intent(mActivity, DuobaoCoinOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("duobao", duobaoCollectItem);
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        });
        // Runs for the close button, outside touches and the purchase path alike, so dimming is
        // always undone.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        // 设置好参数之后再show
        window.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.abc_cab_background_internal_bg));
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // Window animation is off; instead the content view is animated on the next line.
        window.setAnimationStyle(0);
        pv.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.actionsheet_dialog_in));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The anchor supplies only the window token; the popup sits at the bottom centre of the
        // screen.
        window.showAtLocation((View) mActivity.findViewById(R.id.bottom_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Applies to the whole activity window, not just a view.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * On a tap the listener clears every highlight, highlights the tapped preset, writes its
     * number to both the shared text and selectNum, then refreshes the +/- styling and the fee.
     */
    private void setSelectNumButton(TextView txtView, final int num, Context context) {
        final DuobaoSelectButton duobaoSelectButton = new DuobaoSelectButton(context, txtView);
        duobaoSelectButton.initButton(num, new OnCallBackResultListener() {
            @Override
            public void callBack(Object param) {
                DuobaoSelectButton tmpButton = (DuobaoSelectButton) param;
                resetSelectButton();
                tmpButton.selectIt();
                txtCurrNum.setText("" + tmpButton.getSelectNum());
                duobaoCollectItem.selectNum = tmpButton.getSelectNum();
                refreshIncAndSubButton();
            }
        });
        // Registered so resetSelectButton can clear its highlight later.
        selectButtons.add(duobaoSelectButton);
    }

    private void resetSelectButton() {
        for (DuobaoSelectButton duobaoSelectButton : selectButtons) {
            duobaoSelectButton.resetButton();
        }
    }

    private void refreshIncAndSubButton() {
        // Both checks parse txtCurrNum, so callers update that text before calling.
        incButton.checkStatus();
        subButton.checkStatus();
        txtCash.setText(duobaoCollectItem.getFee() + "");
    }

    private void showNoCode() {
        noCodeView.setVisibility(View.VISIBLE);
    }

    private void showCodeList() {
        hasCodeView.setVisibility(View.VISIBLE);
        String code = "";
        ArrayList<DuobaoLogCollectItem> arr = duobaoCollectItem.userLogList;
        // Joins codes with single spaces: codes 101 and 102 become "101 102"; with no entries the
        // text is "".
        for (int i = 0; i < arr.size(); i++) {
            if (i == 0) {
                code = arr.get(i).code;
            } else {
                code += " " + arr.get(i).code;
            }
        }
        txtCode.setText(code);
    }
}
