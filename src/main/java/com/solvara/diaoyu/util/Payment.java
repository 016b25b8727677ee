/*
 * Runs a purchase as a server order followed, when needed, by an Alipay or WeChat payment, and
 * reports the outcome to one OnPaymentCallBack. callPayment stores the callback and channel, then
 * posts the order. The response either ends the flow (failure, or code 200 paid from the user's
 * cash balance) or carries an order that is handed to the chosen SDK. Alipay runs on a worker
 * thread and posts its result map to mHandler, while WeChat reports back through a broadcast
 * caught by WeixinReceiver. The constructor registers that receiver, so destroy must be called
 * once when the activity is finished with this object.
 */
package com.solvara.diaoyu.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnPaymentCallBack;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.alipay.AuthResult;
import com.solvara.diaoyu.util.alipay.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

	private OnPaymentCallBack callBack;
	private Activity activity;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	private WeixinReceiver weixinReceiver;
	private PaymentType paymentType;
	/**
	 * Message from the order response, later passed to onSuccess, including when the success
	 * arrives asynchronously from an SDK.
	 */
	private String succStr;
	
	private IWXAPI api;
	private User user;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    Log.i("FishViewResult","result "+msg.obj);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				Log.i("FishViewResult", resultInfo);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					paySuccess();
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					payCancel();
				}
				break;
			}
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// 判断resultStatus 为“9000”且result_code
				// 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {

				} else {
					// 其他状态值则为授权失败
					payCancel();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	public Payment(Activity activity) {
		this.activity = activity;
		// The user is fetched once here, and a balance payment later writes its new cash back to
		// this same object.
		this.user = Global.curr.getUser(true);
		weixinReceiver = new WeixinReceiver();
		// Only broadcasts sent with exactly this action reach WeixinReceiver.
		IntentFilter filterCity = new IntentFilter(
				"com.diaoyu365.com.recharge.succ");
		activity.registerReceiver(weixinReceiver, filterCity);
	}

	/**
	 * Must pair with the constructor's registerReceiver; unregistering a receiver that is not
	 * registered makes the framework throw IllegalArgumentException.
	 */
	public void destroy() {
		activity.unregisterReceiver(weixinReceiver);
	}

	/**
	 * Each call replaces the callback and channel, so a late result from an earlier order is
	 * reported to the newest callback.
	 */
	public void callPayment(PaymentType paymentType, HashMap<String, String> para, OnPaymentCallBack callBack) {
		this.callBack = callBack;
		this.paymentType = paymentType;
		Log.i("FishViewLoad", "call payment");
		createTransaction(para);
	}

	private void createTransaction(HashMap<String, String> para) {
		String url = "https://www.fishapp.example/api/goods/createOrder.html";
		ServerHttp.getInstance().sendPost(url, para, new ServerCallback() {

			@Override
			public void success(JSONObject result) {
				super.success(result);
				try {
					// retisok 0 means refused, with msg as the reason; 200 means the order was
					// settled from the account balance; any other nonzero value means an SDK
					// payment is still needed.
					int code = result.getInt("retisok");
					if (code == 0) {
						callBack.onFail(result.getString("msg"));
					} else {
						succStr = result.getString("msg");
						if (code == 200) {
							// cash arrives as a string, e.g. "12.50" stores 12.5f, and it is
							// persisted through Global before onSuccess fires.
							float userLeftCash = Float.parseFloat(result.getString("cash"));
							user.cash = userLeftCash;
							Global.curr.setUser(user);
							paySuccess();
						} else {
							// A paymentType outside these two cases leaves the order unpaid and
							// calls no callback.
							switch (paymentType) {
								case ALIPAY: {
									showAlipayDialog(result);
									break;
								}
								case WEIXIN: {
									showWXPayDialog(result);
									break;
								}
								default:
									break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void showAlipayDialog(JSONObject result) {
		try {
			final String orderInfo = result.getString("order");
			// payV2 blocks until the Alipay UI returns, so it runs off the calling thread and
			// hands its map to mHandler; false turns off its loading indicator.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(activity);
					// 调用支付接口，获取支付结果
					Map<String, String> result = alipay.payV2(orderInfo, false);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWXPayDialog(JSONObject result) {
		// The API object is created and registered again on every WeChat payment.
		api = WXAPIFactory.createWXAPI(activity, null);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		Log.i("FishViewLoad","call showWXPayDialog");
		try {
			// The order object must carry appid, partnerid, prepayid, noncestr, timestamp, package
			// and sign; a missing key throws JSONException, which is only logged and triggers no
			// callback.
			JSONObject json = result.getJSONObject("order");
			if (json != null) {
				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				Log.i("WXPay", req.sign);
				// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
				boolean isTrue = api.sendReq(req);
				Log.i("WXPay", "return msg is " + isTrue);
			} else {
				payFail(json.getString("retmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void paySuccess() {
		callBack.onSuccess(succStr);
	}

	private void payCancel() {
		callBack.onCancel();
	}

	private void payFail(String message) {
		// Prefixes the server or SDK message before passing it to onFail.
		callBack.onFail("返回错误" + message);
	}

	/**
	 * Receives the WeiXin payment result broadcast.
	 */
	class WeixinReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action extra selects success, fail or cancel; any other value is ignored.
			String action = intent.getStringExtra("action");
			switch (action) {
			case "success":
				paySuccess();
				break;
			case "fail":
				String message = intent.getStringExtra("message");
				payFail(message);
				break;
			case "cancel":
				payCancel();
				break;

			default:
				break;
			}
		}
	}

}
