/*
 * Shows a lottery item that is in progress inside the host activity's shared container, and drives
 * the choice of how many entries to buy. initState inflates the layout and caches its views, and
 * setDuobaoDate must follow before any display code or click handler reads duobaoCollectItem. The
 * detail display fills in the counts and progress, binds the first page of logs, and attaches a
 * scroll listener that fetches more pages when the outer ScrollView reaches the bottom. The shared
 * action button opens a bottom popup where the preset, increment and decrement buttons all write
 * duobaoCollectItem.selectNum, and the confirm button passes that same item to the order screen.
 * page and isLoading are shared between the scroll listener and the network callback.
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

import com.android.volley.VolleyError;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.duobao.DuobaoOrderActivity;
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

public class DuobaoDoingState implements DuobaoStateInterface {

	private Activity mActivity;

	private LinearLayout duobaoContainer;
	private View layoutView, hasCodeView, noCodeView, duobaoView;
	private ListView duobaoLogContainer;

	private TextView txtCurrNum;
	private TextView txtCode, txtTotal, txtPlayNum, txtWinTime, txtStartTime,
			txtCash, txtCoinDesc;
	private TextView btnDuobao, txtNickname, txtDuobaoTime;
	private ProgressBar progressBar;
	private ScrollView containerScrollView;

	private User user;

	private DuobaoLogListAdapter duobaoLogListAdapter;
	private DuobaoCollectItem duobaoCollectItem;
	private int currSelectNum = 1;

	private boolean isLoading = false;
	/**
	 * Counts the log pages already shown, starting at 1 for the page held in
	 * duobaoCollectItem.logList; loadMoreLog asks for page + 1 and advances this only when that
	 * page is non-empty.
	 */
	private int page = 1;

	/**
	 * Holds the preset buttons of the popup opened most recently, so resetSelectButton can clear
	 * every preset's selection before one is marked.
	 */
	private ArrayList<DuobaoSelectButton> selectButtons = new ArrayList<DuobaoSelectButton>();
	private DuobaoIncButton incButton;
	private DuobaoSubButton subButton;

	@Override
	public void initState(Activity activity) {
		mActivity = activity;
		user = Global.curr.getUser(true);

		duobaoContainer = (LinearLayout) activity
				.findViewById(R.id.duobao_container);
		btnDuobao = (TextView) activity.findViewById(R.id.btn_duobao);

		layoutView = LayoutInflater.from(mActivity).inflate(
				R.layout.include_duobao_doing, null);
		// The inflated layout is appended to the container that the not-started state also fills,
		// so each initState call adds one more layout to it.
		duobaoContainer.addView(layoutView);

		progressBar = (ProgressBar) layoutView.findViewById(R.id.progress_bar);
		txtTotal = (TextView) layoutView.findViewById(R.id.txt_total_num);
		txtPlayNum = (TextView) layoutView.findViewById(R.id.txt_play_num);
		noCodeView = (View) layoutView.findViewById(R.id.code_no_container);
		hasCodeView = (View) layoutView.findViewById(R.id.code_container);
		txtCode = (TextView) layoutView.findViewById(R.id.code);
		txtStartTime = (TextView) layoutView.findViewById(R.id.start_time);
		// The scroll view comes from the activity rather than the inflated layout, so paging
		// follows scrolling of the whole page and not of the log list.
		containerScrollView = (ScrollView) activity
				.findViewById(R.id.scrollView);
		duobaoLogContainer = (ListView) layoutView
				.findViewById(R.id.duobaolog_container);

		duobaoView = (View) layoutView.findViewById(R.id.duobao_good);
		duobaoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// duobaoCollectItem is read at click time, so the link uses the item most recently
				// passed to setDuobaoDate.
				Util.openSpecialUrl(mActivity,
						UrlUtil.cashDuobaoGood(duobaoCollectItem.duobaoId));
			}
		});
	}

	@Override
	public void setDuobaoDate(DuobaoCollectItem duobaoCollectItem) {
		this.duobaoCollectItem = duobaoCollectItem;

		showDuobaoDetail();
		showDuobaoButton();
	}

	private void showDuobaoDetail() {
		// This is the number of remaining slots: with totalNum 100 and playNum 30, txtPlayNum
		// shows 70 while the bar shows 30 of 100.
		final int limitNum = duobaoCollectItem.totalNum
				- duobaoCollectItem.playNum;

		txtTotal.setText(duobaoCollectItem.totalNum + "");
		txtPlayNum.setText(limitNum + "");
		progressBar.setMax(duobaoCollectItem.totalNum);
		progressBar.setProgress(duobaoCollectItem.playNum);

		txtStartTime.setText("本期于" + duobaoCollectItem.startTime + "开始");

		showLogList();

		// Exactly one of the two code views is made visible here, and neither is hidden again.
		if (duobaoCollectItem.userLogList.size() > 0)
			showCodeList();
		else
			showNoCode();
	}

	private void showLogList() {
		ArrayList<DuobaoLogCollectItem> arr = duobaoCollectItem.logList;

		// A new adapter replaces any previous one, so calling setDuobaoDate again resets the list
		// to that item's logList.
		duobaoLogListAdapter = new DuobaoLogListAdapter(arr, mActivity);
		duobaoLogContainer.setAdapter(duobaoLogListAdapter);

		Log.i("FIshViewLoad", "log is " + arr.size());

		containerScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The bottom check runs on each move. With a content height of 2000, a view height
				// of 800 and scrollY at 1200, the test 2000 <= 1200 + 800 holds, so a page load
				// starts if none is running.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (containerScrollView.getScrollY() <= 0) {
						System.out.println("已经滑动到屏幕顶部");
					}
					// 获取scrollview控件的高度
					int sHeight = containerScrollView.getChildAt(0)
							.getMeasuredHeight();
					// 获取当前滚动到的距离
					int sHeightMove = containerScrollView.getScrollY();
					// 获取视图控件的高度
					int vHeight = containerScrollView.getHeight();
					// 当 获取scrollview控件的的高度<= 当前滚动到的距离加视图高度！内容已经滚动到底部！
					if (sHeight <= sHeightMove + vHeight) {
						// isLoading is set before the request and cleared after a non-empty
						// page arrives, or when the request fails. An empty page leaves it true, so
						// no further pages load in this state.
						if (!isLoading) {
							System.out.println("已经滑动到底部");
							// The flag is set before the request so that further ACTION_MOVE
							// events at the bottom do not start duplicate requests.
							isLoading = true;
							loadMoreLog();
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
				}
				// Returning false leaves the touch to the ScrollView, so it keeps scrolling
				// normally.
				return false;
			}
		});
	}

	private void loadMoreLog() {
		// The request is for the page after the last one shown, for this user and item; with page
		// at 1 it asks for pagenum 2.
		String url = "https://api.lottery-host.example/api/business/lotteryDetail.html?uid="
				+ user.uid
				+ "&id="
				+ duobaoCollectItem.duobaoId
				+ "&pagenum="
				+ (page + 1);

		ServerHttp.getInstance().sendGet(url, new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);

				ArrayList<DuobaoLogCollectItem> arr = Parse
						.parseDuobaoLogList(result, "logs");

				// An empty page leaves both page and isLoading unchanged.
				if (arr.size() > 0) {
					page++;

					duobaoLogListAdapter.addLogArr(arr);
					duobaoLogListAdapter.notifyDataSetChanged();

					// isLoading is cleared one second later, so move events that still arrive
					// while the new rows lay out do not fetch another page right away.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isLoading = false;
						}
					}, 1000);
				}
			}

			@Override
			public void error(VolleyError volleyError) {
				// A failed request keeps page as it was, so the next scroll that reaches the
				// bottom retries the same page number.
				isLoading = false;
			}
		});
	}

	private void showDuobaoButton() {
		btnDuobao.setText("立即抽奖");
		btnDuobao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDubaoSelect();
			}
		});
	}

	/**
	 * Each tap builds a new popup and three new preset buttons. selectButtons is cleared first and
	 * then holds only this popup's buttons.
	 */
	private void showDubaoSelect() {
		selectButtons.clear();
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.include_duobao_select, null);

		// 创建PopupWindow对象，指定宽度和高度
		final PopupWindow window = new PopupWindow(contentView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// This dims the activity window while the popup is open; the dismiss listener below
		// restores full opacity.
		backgroundAlpha(0.7f);

		// These fields are overwritten for each popup, so refreshIncAndSubButton and the preset
		// callbacks act on the views of the newest popup.
		txtCurrNum = (TextView) contentView.findViewById(R.id.number);
		txtCash = (TextView) contentView.findViewById(R.id.cash);
		txtCash.setText(duobaoCollectItem.getFee() + "");
		txtCoinDesc = (TextView) contentView.findViewById(R.id.coin_desc);
		txtCoinDesc.setText("元");

		// 设置自增长减少按钮
		TextView incTextView = (TextView) contentView
				.findViewById(R.id.inc_btn);
		incButton = new DuobaoIncButton(incTextView, txtCurrNum);
		incButton.initButton(10, new OnCallBackListener() {
			@Override
			public void callBack() {
				// A step of one can leave a count that matches no preset, so the presets are
				// deselected and the step buttons and fee text are refreshed.
				duobaoCollectItem.selectNum++;

				resetSelectButton();
				refreshIncAndSubButton();
			}
		});

		TextView subTextView = (TextView) contentView
				.findViewById(R.id.sub_btn);
		subButton = new DuobaoSubButton(subTextView, txtCurrNum);
		subButton.initButton(1, new OnCallBackListener() {
			@Override
			public void callBack() {
				// Mirrors the increment path for a decrease of one.
				duobaoCollectItem.selectNum--;

				resetSelectButton();
				refreshIncAndSubButton();
			}
		});

		TextView txtBtn_1 = (TextView) contentView
				.findViewById(R.id.number_1);
		// The three presets set counts of 2, 5 and 10, and setSelectNumButton adds each one to
		// selectButtons.
		setSelectNumButton(txtBtn_1, 2, mActivity);

		TextView txtBtn_2 = (TextView) contentView
				.findViewById(R.id.number_3);
		setSelectNumButton(txtBtn_2, 5, mActivity);

		TextView txtBtn_3 = (TextView) contentView
				.findViewById(R.id.number_5);
		setSelectNumButton(txtBtn_3, 10, mActivity);

		contentView.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
					}
				});

		contentView.findViewById(R.id.btn_duobao_imme).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity,
								DuobaoOrderActivity.class);
						Bundle bundle = new Bundle();
						// The whole item, including the selectNum chosen here, goes to the order
						// screen under the key "duobao"; the popup itself stays open.
						bundle.putSerializable("duobao", duobaoCollectItem);
						intent.putExtras(bundle);

						mActivity.startActivity(intent);
					}
				});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it, which fires onDismiss and restores the alpha.
		window.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.abc_cab_background_internal_bg)); 
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// The window animation is turned off; the content view runs its own slide-in animation
		// instead.
		window.setAnimationStyle(0);
		contentView.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.actionsheet_dialog_in));
		// 设置好参数之后再show
		window.showAtLocation((View) mActivity.findViewById(R.id.bottom_container),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 显示PopupWindow
	}

	/**
	 * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque), which
	 * affects every view in that window.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mActivity.getWindow().setAttributes(lp);
	}

	private void setSelectNumButton(TextView txtView, int num, Context context) {
		DuobaoSelectButton duobaoSelectButton = new DuobaoSelectButton(context,
				txtView);
		duobaoSelectButton.initButton(num, new OnCallBackResultListener() {
			@Override
			public void callBack(Object obj) {
				// The callback receives the tapped button itself.
				DuobaoSelectButton tmpButton = (DuobaoSelectButton) obj;

				// All presets are cleared first and then only the tapped one is marked, so at most
				// one preset looks selected.
				resetSelectButton();

				tmpButton.selectIt();

				txtCurrNum.setText(tmpButton.getSelectNum() + "");
				// Both the displayed number and the item's selectNum take the preset value, for
				// example 5 for the middle preset.
				duobaoCollectItem.selectNum = tmpButton.getSelectNum();

				refreshIncAndSubButton();
			}
		});

		selectButtons.add(duobaoSelectButton);
	}

	private void resetSelectButton() {
		for (DuobaoSelectButton btn : selectButtons) {
			btn.resetButton();
		}
	}

	/**
	 * Called after every change to selectNum so that the step buttons' states and the fee text
	 * match the new count.
	 */
	private void refreshIncAndSubButton() {
		incButton.checkStatus();
		subButton.checkStatus();

		txtCash.setText(duobaoCollectItem.getFee() + "");
	}

	private void showNoCode() {
		noCodeView.setVisibility(View.VISIBLE);
	}

	private void showCodeList() {
		hasCodeView.setVisibility(View.VISIBLE);
		// The codes are joined with single spaces, so A, B and C give "A B C"; the i == 0 case
		// avoids a leading space.
		String codes = "";

		ArrayList<DuobaoLogCollectItem> arr = duobaoCollectItem.userLogList;
		for (int i = 0; i < arr.size(); i++) {
			if (i == 0)
				codes = arr.get(i).code;
			else
				codes += " " + arr.get(i).code;
		}

		txtCode.setText(codes);
	}
}
