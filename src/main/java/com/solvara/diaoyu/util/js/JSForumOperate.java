/*
 * Bridge object that a WebView's script calls for forum actions on a thread page: replying,
 * liking, following, rewarding, sharing, opening user and video screens, and paying. Most calls
 * first check mActivity.isLogin() and do nothing when it is false. Server calls go through
 * ServerHttp with the logged-in uid and answer with a toast. Follow changes are pushed back into
 * the page by loading a javascript: URL on webView. setThreadInfo fills the static Defaultcontent
 * fields, and openNativePayment goes to the Payment object built in the constructor, which destroy
 * releases.
 */
package com.solvara.diaoyu.util.js;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.activity.video.VideoDetailActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.collect.video.VideoCollectItem;
import com.solvara.diaoyu.config.Defaultcontent;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnPaymentCallBack;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.util.Payment;
import com.solvara.diaoyu.util.PaymentType;
import com.solvara.diaoyu.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSForumOperate {

	/**
	 * Supplies the login check, starts child screens, sends broadcasts and hosts the toasts.
	 */
	private BaseActivity mActivity;

	/**
	 * Page whose script calls this bridge; follow status and payment results are sent back to it
	 * as javascript: URLs.
	 */
	private WebView webView;

	/**
	 * Created once per bridge in the constructor and shared by every openNativePayment call.
	 */
	private Payment payment;

	public JSForumOperate(BaseActivity context, WebView webView) {
		this.webView = webView;
		this.mActivity = context;
		Log.i("FishViewLoad", "context " + mActivity);
		payment = new Payment(mActivity);
	}

	/**
	 * Passes teardown to the Payment object created in the constructor.
	 */
	public void destroy() {
		payment.destroy();
	}

	/**
	 * 对回复进行操作
	 * 
	 * @param replyId
	 *            回复id
	 */
	@JavascriptInterface
	public void reply(String tid, String replyId, String nickname) {
		// Opens the reply screen with type fixed to "1". The result comes back to mActivity under
		// request code 2000, the same code both overloads use.
		if (mActivity.isLogin()) {
			Bundle bundle = new Bundle();
			bundle.putString("tid", tid);
			bundle.putString("type", "1");
			bundle.putString("replyId", replyId);
			bundle.putString("reply_nickname", nickname);
			Intent intent = new Intent(mActivity, ReplyActivity.class);
			intent.putExtras(bundle);
			mActivity.startActivityForResult(intent, 2000);
		}
	}

	/**
	 * Same as the three-argument reply, except that the page supplies type instead of the fixed
	 * "1".
	 */
	@JavascriptInterface
	public void reply(String tid, String replyId, String nickname, String type) {
		if (mActivity.isLogin()) {
			Bundle bundle = new Bundle();
			bundle.putString("tid", tid);
			bundle.putString("type", type);
			bundle.putString("replyId", replyId);
			bundle.putString("reply_nickname", nickname);
			Intent intent = new Intent(mActivity, ReplyActivity.class);
			intent.putExtras(bundle);
			mActivity.startActivityForResult(intent, 2000);
		}
	}

	/**
	 * Posts a like with type "1", id set to tid and replyid set to replyId. In the answer, retisok
	 * 0 shows the server's retmessage and any other value shows like_success_message. A response
	 * without those keys throws JSONException, which is only printed, so the user sees no toast.
	 */
	@JavascriptInterface
	public void like(String tid,String replyId) {
		if (mActivity.isLogin()) {
			HashMap<String, String> para = new HashMap<String, String>();
			para.put("uid", "" + Global.curr.getLoggedInUser().uid);
			para.put("type", "1");
			para.put("id", tid);
			para.put("replyid",replyId);
			ServerHttp.getInstance().sendPost(
					"https://www.fishing-app.example/api/feed/addLike.html", para,
					new ServerCallback() {
						@Override
						public void success(JSONObject result) {
							try {
								int code = result.getInt("retisok");
								if (code == 0) {
									String message = result
											.getString("retmessage");
									Toast.makeText(
											mActivity.getApplicationContext(),
											message, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											mActivity.getApplicationContext(),
											R.string.like_success_message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 点赞
	 */
	@JavascriptInterface
	public void like(String tid, String replyId, String type) {
		// Same request and handling as the two-argument like, with type chosen by the page.
		if (mActivity.isLogin()) {
			HashMap<String, String> para = new HashMap<String, String>();
			para.put("uid", "" + Global.curr.getLoggedInUser().uid);
			para.put("type", type);
			para.put("id", tid);
			para.put("replyid",replyId);
			ServerHttp.getInstance().sendPost(
					"https://www.fishing-app.example/api/feed/addLike.html", para,
					new ServerCallback() {
						@Override
						public void success(JSONObject result) {
							try {
								int code = result.getInt("retisok");
								if (code == 0) {
									String message = result
											.getString("retmessage");
									Toast.makeText(
											mActivity.getApplicationContext(),
											message, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											mActivity.getApplicationContext(),
											R.string.like_success_message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 进入到某个用户的主页
	 */
	@JavascriptInterface
	public void showUserHome(String uid) {
		// Works without login. Only uid is set on the User passed to UserHomeActivity, and a
		// non-numeric uid makes Integer.parseInt throw NumberFormatException.
		User user = new User();
		user.uid = Integer.parseInt(uid);
		Intent intent = new Intent(mActivity, UserHomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", user);
		intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}

	/**
	 * 添加关注
	 */
	@JavascriptInterface
	public void userAddFollow(String uid) {
		if (mActivity.isLogin()) {
			// Blocks following oneself: for uid "42" while logged in as 42, the toast shows and no
			// request is sent.
			if (Integer.parseInt(uid) == Global.curr.getLoggedInUser().uid) {
				Toast.makeText(mActivity.getApplicationContext(),
						R.string.deny_follow_self, Toast.LENGTH_SHORT).show();
			} else {
				ServerHttp.getInstance().sendGet(
						"https://www.fishing-app.example/api/follow/add.html?uid="
								+ Global.curr.getLoggedInUser().uid + "&fuid=" + uid,
						new ServerCallback() {
							@Override
							public void success(JSONObject result) {
								super.success(result);
								try {
									// Only retisok 1 updates the page and shows a toast; any other
									// code leaves both unchanged.
									int code = result.getInt("retisok");
									if (code == 1) {
										// 回调浏览器关注信息
										callFollowStatus(1);
										Toast.makeText(
												mActivity
														.getApplicationContext(),
												R.string.follow_add_success,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
			}
		}
	}

	/**
	 * 取消关注
	 */
	@JavascriptInterface
	public void userDelFollow(String uid) {
		if (mActivity.isLogin()) {
			ServerHttp.getInstance().sendGet(
					"https://www.fishing-app.example/api/follow/del.html?uid="
							+ Global.curr.getLoggedInUser().uid + "&fuid=" + uid,
					new ServerCallback() {
						@Override
						public void success(JSONObject result) {
							super.success(result);
							try {
								int code = result.getInt("retisok");
								if (code == 1) {
									// Status 0 tells the page the follow was removed, mirroring
									// the 1 sent by userAddFollow.
									callFollowStatus(0);
									Toast.makeText(
											mActivity.getApplicationContext(),
											R.string.follow_del_success,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		}
	}

	/**
	 * 打赏
	 */
	@JavascriptInterface
	public void threadReward(String tid, String nickname, String avatar,
			String pid) {
		// Hands the reward click to a broadcast rather than opening a screen. shareFeed sends the
		// same action, and the two differ only in the action extra.
		if (mActivity.isLogin()) {
			Intent intent = new Intent();
			intent.setAction("com.diaoyu365.com.forum.reward");
			intent.putExtra("action", "com.diaoyu365.forum.reward.click");
			intent.putExtra("tid", tid);
			intent.putExtra("nickname", nickname);
			intent.putExtra("avatar", avatar);
			intent.putExtra("pid", pid);
			mActivity.sendBroadcast(intent);
		}
	}

	/**
	 * 回调浏览器关注信息
	 */
	@JavascriptInterface
	private void callFollowStatus(int status) {
		// Runs the page function setFollowStatus with 1 or 0. It is called from the follow
		// callbacks in this class.
		Log.i("FishView", "change follow status " + status);
		webView.loadUrl("javascript:setFollowStatus(" + status + ");");
	}


	/**
	 * 添加帖子基本信息
	 */
	@JavascriptInterface
	public void setThreadInfo(String title, String desc, String pic, String url) {
		Log.i("FishView", "set info title " + title + ", text " + desc
				+ ", imageurl " + pic);
		// These are static fields, so each call overwrites what any earlier page set, and later
		// readers of Defaultcontent see only the last values.
		Defaultcontent.title = title;
		Defaultcontent.text = desc;
		Defaultcontent.imageurl = pic;
		Defaultcontent.url = url;
	}

	/**
	 * 添加reply回复信息
	 */
	@JavascriptInterface
	public void addReplyMessage(HashMap<String, String> replyMessage) {
		Log.i("FishView", "add replyMessage");
		String jsonStr = null;
		// Serialises the map to a JSON object literal that is placed straight into the addReply
		// call; for example, {"a":"b"} gives javascript:addReply({"a":"b"});.
		Gson gson = new Gson();
		jsonStr = gson.toJson(replyMessage);
		Log.i("FishView", "reply msg " + jsonStr);
		final String js = "javascript:addReply(" + jsonStr + ");";
		// A call from the page's script comes on the bridge's thread; the WebView is driven from its own.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}

	/**
	 * 滚动事件监听
	 */
	@JavascriptInterface
	public void scroolListener(String totalHeightStr, String docHeightStr) {
		// Only logs the two values; nothing in this class reads them.
		Log.i("FishView", "scroll total " + totalHeightStr + ", doc height "
				+ docHeightStr);
	}

	/**
	 * 分享
	 */
	@JavascriptInterface
	public void shareFeed() {
		// Sends the same broadcast action as threadReward, told apart by the share action extra.
		if (mActivity.isLogin()) {
			Intent intent = new Intent();
			intent.setAction("com.diaoyu365.com.forum.reward");
			intent.putExtra("action", "com.diaoyu365.forum.share.click");
			mActivity.sendBroadcast(intent);
		}
	}

	/**
	 * 检查app是否登录
	 */
	@JavascriptInterface
	public int checkAppLogin() {
		// Returns an int rather than a boolean: 1 when logged in, 0 otherwise.
		if (!mActivity.isLogin())
			return 0;
		return 1;
	}

	/**
	 * 跳转到视频专区内容
	 */
	@JavascriptInterface
	public void showVideoDetail(String id) {
		if (mActivity.isLogin()) {
			VideoCollectItem videoCollectItem = new VideoCollectItem();
			// Only the id is filled in on the item, and a non-numeric id throws
			// NumberFormatException.
			videoCollectItem.id = Integer.parseInt(id);
			Bundle bundle = new Bundle();
			bundle.putSerializable("video", videoCollectItem);
			Intent intent = new Intent(mActivity, VideoDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 调用app支付
	 */
	@JavascriptInterface
	public void openNativePayment(String strParam) {
		if (mActivity.isLogin()) {
			// The parameters arrive as one string parsed by Util.parseUrlParams, and its type
			// entry picks the provider.
			HashMap<String, String> hpParams = Util.parseUrlParams(strParam);
			Log.i("FishViewLoad", "receive " + strParam);
			OnPaymentCallBack callBack = new OnPaymentCallBack() {
				@Override
				public void onSuccess(String msg) {
					Log.i("FishViewLoad", "payment call success");
					String jsMsg = JSONObject.quote(msg).replace("%", "\\u0025");
					webView.loadUrl("javascript:OnPaymentCallback(" + jsMsg
							+ ");");
				}
				@Override
				public void onFail(String msg) {
					// A failure shows the provider's message as a toast, and a cancel does
					// nothing.
					Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onCancel() {
				}
			};
			// uid is put after parsing, so any uid in strParam is replaced by the one from
			// Global.curr.getUser(true).
			hpParams.put("uid", "" + Global.curr.getUser(true).uid);
			String payType = hpParams.get("type");
			// alipay uses ALIPAY and wx uses WEIXIN. Any other type, or none, makes no payment
			// call and never uses the callback.
			if ("alipay".equals(payType)) {
				payment.callPayment(PaymentType.ALIPAY, hpParams, callBack);
			} else if ("wx".equals(payType)) {
				payment.callPayment(PaymentType.WEIXIN, hpParams, callBack);
			}
		}
	}

}
