/*
 * Sells live coins. On start it fetches the recharge packages and shows one row per package, each
 * wired to msgHandler. Two icons choose the payment channel, held in payType. Tapping a row posts
 * its package to msgHandler, which at once builds order parameters and starts Payment for the
 * current channel. On success, the package's coins are added to the cached user, stored back
 * through Global.curr and shown in the balance text.
 */
package com.solvara.diaoyu.activity.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.live.LiveRechargeCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnPaymentCallBack;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.Payment;
import com.solvara.diaoyu.util.PaymentType;
import com.solvara.diaoyu.view.item.live.LiveRechargeViewItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveRechargeActivity extends BaseFragmentActivity implements View.OnClickListener {
	private User user;
	private LinearLayout rechargeContainer;
	private TextView txtLiveCoin;
	private ImageView imgPaytypeWX;
	private ImageView imgPaytypeAlipay;
	/**
	 * 1 selects the "wx" channel and 2 selects "alipay". onClick only ever sets these two values,
	 * and 1 is the default.
	 */
	private int payType = 1;
	/**
	 * Set by msgHandler when a row is tapped. It is read again when a payment succeeds, to know
	 * how many coins to credit.
	 */
	private LiveRechargeCollectItem selectRechargeCollectItem;
	private Payment payment;

	@Override
	protected void onDestroy() {
		// Releases the Payment helper created in initializationView before the base class tears
		// the activity down.
		payment.destroy();
		super.onDestroy();
	}

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_live_recharge);
		user = Global.curr.getUser(true);
		payment = new Payment(LiveRechargeActivity.this);
		initView();
		addEventListeners();
		loadRechargeList();
	}

	private void initView() {
		rechargeContainer = (LinearLayout) findViewById(R.id.rechange_container);
		imgPaytypeWX = (ImageView) findViewById(R.id.paytype_wx);
		imgPaytypeAlipay = (ImageView) findViewById(R.id.paytype_alipay);
		txtLiveCoin = (TextView)findViewById(R.id.live_coin);
	}

	private void addEventListeners(){
		imgPaytypeWX.setOnClickListener(this);
		imgPaytypeAlipay.setOnClickListener(this);
	}

	private void loadRechargeList(){
		ServerHttp.getInstance().sendGet("https://www.liveapp.example/api/goods/rechargeList.html", new ServerCallback() {
			@Override
			public void success(JSONObject result) {
				super.success(result);
				ArrayList<LiveRechargeCollectItem> rechargeList = null;
				try {
					// The rows, the channel icons and the balance text are shown only after the
					// list arrives. A JSONException skips all three.
					rechargeList = Parse.parseRechargeList(result.getJSONArray("list"));
					showRechargeList(rechargeList);
					refreshPayStatus();
					// The balance comes from the locally cached user, not from this response.
					txtLiveCoin.setText("" + user.liveCoin);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showRechargeList(ArrayList<LiveRechargeCollectItem> arrayList){
		for(int i = 0; i < arrayList.size(); i ++){
			LiveRechargeViewItem rechargeViewItem = new LiveRechargeViewItem(this.getApplicationContext());
			// Each row gets msgHandler so that a tap can report its package back to this activity.
			rechargeViewItem.setData(arrayList.get(i),msgHandler);
			rechargeContainer.addView(rechargeViewItem);
		}
	}

	/**
	 * Swaps both icons together so that exactly one channel looks selected. payType 1 highlights
	 * wx; any other value highlights alipay.
	 */
	private void refreshPayStatus(){
		if(payType == 1){
			imgPaytypeWX.setImageResource(R.drawable.live_icon_weixin_selectde);
			imgPaytypeAlipay.setImageResource(R.drawable.live_icon_zhifubao_default);
		} else {
			imgPaytypeWX.setImageResource(R.drawable.live_icon_weixin_default);
			imgPaytypeAlipay.setImageResource(R.drawable.live_icon_zhifubao_selected);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.paytype_alipay:
				payType = 2;
				refreshPayStatus();
				break;
			case R.id.paytype_wx:
				payType = 1;
				refreshPayStatus();
				break;
			default:
				break;
		}
	}

	/**
	 * Rows post what == 100 with the chosen LiveRechargeCollectItem as obj, which starts payment
	 * at once with the current payType. Other message codes are ignored.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				selectRechargeCollectItem = (LiveRechargeCollectItem) msg.obj;
				sendRechargeDialog();
			}
		}
	};

	/**
	 * Maps payType to the server's type string: 1 gives "wx", 2 gives "alipay", and any other
	 * value gives an empty string.
	 */
	private String getStrPaytype(){
		String strPayType = "";
		switch (payType){
			case 1:
				strPayType = "wx";
				break;
			case 2:
				strPayType = "alipay";
				break;
		}
		return strPayType;
	}

	/**
	 * Builds the order parameters and hands them to Payment for the chosen channel. They are the
	 * user id, the channel string, the package id as pid and goods_type fixed at "1". The outcome
	 * comes back through the callback below.
	 */
	private void sendRechargeDialog(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", "" + user.uid);
		params.put("type", "" + getStrPaytype());
		params.put("pid", "" + selectRechargeCollectItem.id);
		params.put("goods_type", "1");
		final OnPaymentCallBack callBack = new OnPaymentCallBack() {
			@Override
			public void onSuccess(String msg) {
                LiveRechargeActivity.this.paySuccess();
			}

			@Override
			public void onFail(String msg) {
				Toast.makeText(LiveRechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				Toast.makeText(LiveRechargeActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
			}
		};
		// Only payType 1 or 2 starts a payment. Any other value sends nothing.
		if(payType == 1){
			payment.callPayment(PaymentType.WEIXIN, params, callBack);
		} else if(payType == 2){
			payment.callPayment(PaymentType.ALIPAY, params, callBack);
		}
	}

	private void paySuccess() {
		refreshUserLiveCoin();
	}

	/**
	 * Credits coins locally: a cached balance of 50 plus a 100-coin package becomes 150, which is
	 * written back through Global.curr.setUser and displayed. selectRechargeCollectItem is read
	 * when the success callback fires, so the credit comes from the last row tapped by then.
	 */
	private void refreshUserLiveCoin() {
		user.liveCoin += selectRechargeCollectItem.liveCoin;
		Global.curr.setUser(user);
		txtLiveCoin.setText("" + user.liveCoin);
	}
}
