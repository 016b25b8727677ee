/*
 * Shows one order's recipient, number, time, amounts and line items, and offers the actions its
 * status allows. The order arrives through the intent or saved state. loadOrderDetail then fetches
 * it again from the server, and the reply replaces orderCollectItem before showOrderDetail fills
 * the views and refreshOrderOPButton picks the visible buttons. Action buttons either open another
 * screen with the order attached or send a request. A successful cancel or receipt updates the
 * local status, broadcasts the changed order within this app's package and closes the screen.
 */
package com.solvara.diaoyu.activity.mall.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.forum.ReplyActivity;
import com.solvara.diaoyu.collect.order.CartCollectItem;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.mall.OrderDetailAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;
	private OrderDetailAdapter detailAdapter;
	/**
	 * The order on screen; starts as the object passed in, is replaced by the server's parsed
	 * copy, and is what every action, broadcast and saved state carries.
	 */
	private OrderCollectItem orderCollectItem;
	private TextView txtNickname, txtMobile, txtAddress, txtOrderNumber, txtOrderTime, txtTotalCash, txtDiscountCash, txtExpressCash;

	private TextView btnOpCancel, btnOpPay, btnOpExpress,
			btnOpDiscuss, btnOpRefund, btnOpReceive, txtOrderDesc;

	private User user;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		user = Global.curr.getUser(true);
		// A fresh launch takes the order from the intent extras under "order"; a recreated
		// activity reads it from the bundle written by onSaveInstanceState.
		if(savedInstanceState == null){
			Intent parent = getIntent();
			orderCollectItem = (OrderCollectItem)parent.getExtras().get("order");
		}
		else {
			orderCollectItem = (OrderCollectItem)savedInstanceState.get("order");
		}
		setTitle("订单详情");
		initView();
		addEventListeners();
		loadOrderDetail();

		// The result code is set once at creation with an empty intent, so a caller that started
		// this screen for a result gets 1000 whichever path finishes it.
		setResult(1000,new Intent());
	}

	private void loadOrderDetail() {
		String url = "https://www.angler-shop.example/api/mall/order.html?uid=" + user.uid + "&order_id=" + orderCollectItem.orderId;
		ServerHttp.getInstance().sendGet(url, new ServerCallback(){
			@Override
			public void success(JSONObject result) {
				super.success(result);
				try {
					int code = result.getInt("retisok");
					String message = result.getString("message");
					// A "retisok" of 0 is a failure: the server message is shown and the screen
					// closes. Any other value is treated as success, and the reply's "order"
					// object replaces the current one.
					if(code == 0){
						Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
						finish();
					}
					else {
						orderCollectItem = Parse.parseOrderItem(result.getJSONObject("order"));
						showOrderDetail();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putSerializable("order", orderCollectItem);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("order", orderCollectItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		btnOpPay.setEnabled(true);
		btnOpExpress.setEnabled(true);
		btnOpDiscuss.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.order_op_cancel:
				openCancelOrder();
				break;
			case R.id.order_op_pay:
				openPayOrder();
				break;
			case R.id.order_op_express:
				openViewTrans();
				break;
			case R.id.order_op_receive:
				sendOrderReceive();
				break;
			case R.id.order_op_discuss:
				openDiscussOrder();
				break;
			case R.id.order_op_refund:
				openRefund();
				break;
		}
	}

	private void initView(){
		listView = (ListView)findViewById(R.id.listview);
		txtNickname = (TextView)findViewById(R.id.nickname);
		txtMobile = (TextView)findViewById(R.id.mobile);
		txtAddress = (TextView)findViewById(R.id.address);
		txtOrderNumber = (TextView)findViewById(R.id.order_number);
		txtOrderTime = (TextView)findViewById(R.id.time);
		txtTotalCash = (TextView)findViewById(R.id.total_cash);
		txtDiscountCash = (TextView)findViewById(R.id.discount_cash);
		txtExpressCash = (TextView)findViewById(R.id.express_cash);
		btnOpCancel = (TextView)findViewById(R.id.order_op_cancel);
		btnOpPay = (TextView)findViewById(R.id.order_op_pay);
		btnOpExpress = (TextView)findViewById(R.id.order_op_express);
		btnOpDiscuss = (TextView)findViewById(R.id.order_op_discuss);
		btnOpRefund = (TextView)findViewById(R.id.order_op_refund);
		btnOpReceive = (TextView)findViewById(R.id.order_op_receive);
		txtOrderDesc = (TextView)findViewById(R.id.order_desc);
	}

	private void addEventListeners(){
		btnOpCancel.setOnClickListener(this);
		btnOpPay.setOnClickListener(this);
		btnOpExpress.setOnClickListener(this);
		btnOpDiscuss.setOnClickListener(this);
		btnOpRefund.setOnClickListener(this);
		btnOpReceive.setOnClickListener(this);
	}

	/**
	 * A new adapter is built over the whole order each time, so the list always reflects the
	 * latest orderCollectItem.
	 */
	private void showOrderDetail(){
		detailAdapter = new OrderDetailAdapter(orderCollectItem, this);
		listView.setAdapter(detailAdapter);
		txtNickname.setText(orderCollectItem.cName);
		txtMobile.setText(orderCollectItem.cMobile);
		txtAddress.setText(orderCollectItem.cAddress);
		txtOrderNumber.setText(orderCollectItem.orderNumber);
		txtOrderTime.setText(orderCollectItem.time);
		// Amounts are prefixed with the yuan sign, and the discount gets a leading minus, e.g. a
		// discount of 5 shows as "-¥ 5".
		txtTotalCash.setText("¥ " + orderCollectItem.totalCash);
		txtDiscountCash.setText("-¥ " + orderCollectItem.discountCash);
		txtExpressCash.setText("¥ " + orderCollectItem.expressCash);
		refreshOrderOPButton();
	}

	private void refreshOrderOPButton(){
		// Chooses the button set from the status code; 4 and 8 share the shipped layout. A status
		// not listed here changes no visibility, leaving whatever the layout or an earlier call
		// set.
		switch (orderCollectItem.status){
			case 0: showAtNoPay(); break;
			case 1: showAtPay(); break;
			case 2: showAtStock(); break;
			case 4: showAtSend(); break;
			case 8: showAtSend(); break;
			case 10: showAtWaitReply(); break;
			case 20: showAtAlready(); break;
			case -1: showAtNoCancel(); break;
			case 12: showAtRefund(); break;
			case 13: showAtRefundAccept(); break;
		}
	}

	/**
	 * Every showAt method starts here, so only the views that method turns on remain visible.
	 */
	private void hideAllButton(){
		btnOpRefund.setVisibility(View.GONE);
		btnOpExpress.setVisibility(View.GONE);
		btnOpCancel.setVisibility(View.GONE);
		btnOpReceive.setVisibility(View.GONE);
		btnOpDiscuss.setVisibility(View.GONE);
		btnOpPay.setVisibility(View.GONE);
		txtOrderDesc.setVisibility(View.GONE);
	}

	private void showAtNoCancel() {
		hideAllButton();
		txtOrderDesc.setText("已取消");
		txtOrderDesc.setVisibility(View.VISIBLE);
	}

	private void showAtNoPay(){
		hideAllButton();
		btnOpCancel.setVisibility(View.VISIBLE);
		btnOpPay.setVisibility(View.VISIBLE);
	}

	private void showAtPay(){
		hideAllButton();
		btnOpRefund.setVisibility(View.VISIBLE);
	}

	private void showAtStock(){
		hideAllButton();
		txtOrderDesc.setText("出货中");
		txtOrderDesc.setVisibility(View.VISIBLE);
	}

	private void showAtSend(){
		hideAllButton();
		btnOpExpress.setVisibility(View.VISIBLE);
		btnOpReceive.setVisibility(View.VISIBLE);
	}

	private void showAtWaitReply(){
		hideAllButton();
		btnOpRefund.setVisibility(View.VISIBLE);
	}

	private void showAtAlready(){
		hideAllButton();
		txtOrderDesc.setText("订单完成");
		txtOrderDesc.setVisibility(View.VISIBLE);
	}

	private void showAtRefund() {
		hideAllButton();
		txtOrderDesc.setText("退款申请中");
		txtOrderDesc.setVisibility(View.VISIBLE);
	}

	private void showAtRefundAccept() {
		hideAllButton();
		txtOrderDesc.setText("退款申请已受理");
		txtOrderDesc.setVisibility(View.VISIBLE);
	}

	private void openCancelOrder(){
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			.setTitle("")
			.setMessage("是否取消该订单？")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendCancelOrder();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
	}

	private void sendCancelOrder() {
		// Disabled while the request is pending; re-enabled only when the server reports failure,
		// since success closes the screen.
		btnOpCancel.setEnabled(false);
		String url = "https://www.angler-shop.example/api/mall/cancelGoodOrder.html?uid=" + user.uid + "&order_id=" + orderCollectItem.orderId;
		ServerHttp.getInstance().sendGet(url, new ServerCallback(){
			@Override
			public void success(JSONObject result) {
				super.success(result);
				try {
					int code = result.getInt("retisok");
					String message = result.getString("message");
					if(code == 0){
						btnOpCancel.setEnabled(true);
						Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
					}
					else {
						// The local status becomes -1 before the broadcast, so receivers get the
						// order already marked as cancelled, the state showAtNoCancel displays.
						orderCollectItem.status = -1;
						Toast.makeText(getApplicationContext(),"取消订单成功",Toast.LENGTH_SHORT).show();
						dispatchOrderChange();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void sendOrderReceive(){
		String url = "https://www.angler-shop.example/api/mall/recieverGood.html?uid=" + user.uid + "&order_id=" + orderCollectItem.orderId;
		ServerHttp.getInstance().sendGet(url, new ServerCallback(){
			@Override
			public void success(JSONObject result) {
				super.success(result);
				try {
					int code = result.getInt("retisok");
					if(code == 0){
						String message = result.getString("message");
						Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
					}
					else {
						// After confirmed receipt the order moves to 10, the status
						// showAtWaitReply handles and OrderActivity's last tab filters on.
						orderCollectItem.status = 10;
						Toast.makeText(getApplicationContext(),"确认收货成功",Toast.LENGTH_SHORT).show();
						dispatchOrderChange();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void openPayOrder(){
		btnOpPay.setEnabled(false);
		ArrayList<CartCollectItem> arr = new ArrayList<>();
		// Each line item is cast to CartCollectItem and marked selected, so the pay screen treats
		// every item as chosen; the cast requires every detail entry to be of that type.
		for(int i=0; i<orderCollectItem.getDetailList().size(); i++){
			CartCollectItem item = (CartCollectItem) orderCollectItem.getDetailList().get(i);
			item.selected = true;
			arr.add(item);
		}
		Intent child = new Intent(getApplicationContext(), OrderReadyPayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", arr);
		bundle.putSerializable("order", orderCollectItem);
		child.putExtras(bundle);
		startActivity(child);
	}

	private void openViewTrans(){
		btnOpExpress.setEnabled(false);
		Intent child = new Intent(getApplicationContext(), OrderExpressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", orderCollectItem);
		child.putExtras(bundle);
		startActivity(child);
	}

	private void openDiscussOrder(){
		btnOpDiscuss.setEnabled(false);
		Intent child = new Intent(getApplicationContext(), ReplyActivity.class);
		Bundle bundle = new Bundle();
		// The order id goes to ReplyActivity as the "tid" string, with replyId "0", an empty
		// nickname and type "5".
		bundle.putString("tid", ""+orderCollectItem.orderId);
		bundle.putString("replyId", "0");
		bundle.putString("reply_nickname", "");
		bundle.putString("type", "5");
		child.putExtras(bundle);
		startActivity(child);
	}

	private void openRefund(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", orderCollectItem);
		Intent child = new Intent(getApplicationContext(), OrderRefundActivity.class);
		child.putExtras(bundle);
		startActivity(child);
	}

	/**
	 * setPackage limits delivery of this broadcast to receivers inside this app's own package.
	 */
	private void dispatchOrderChange(){
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", orderCollectItem);
		Intent change = new Intent("com.diaoyu365.com.order.change");
		change.setPackage(getPackageName());
		change.putExtras(bundle);
		sendBroadcast(change);
	}
}
