/*
 * Shows tracking for one order: carrier, tracking number and status text, the first line item's
 * picture, and a vertical list of tracking events, plus a button that opens a chat with the
 * after-sales account. As in the detail screen, the order comes from the intent extras or saved
 * state under "order". initView must run before initData, which fills the views it binds.
 */
package com.solvara.diaoyu.activity.mall.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.ChatActivity;
import com.solvara.diaoyu.collect.order.OrderCollectItem;
import com.solvara.diaoyu.collect.order.OrderDetailCollectItem;
import com.solvara.diaoyu.collect.order.OrderExpressDescCollectItem;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.view.item.mall.order.OrderExpressItemView;
import com.solvara.diaoyu.view.util.StageView;

public class OrderExpressActivity extends BaseActivity {

	private OrderCollectItem orderCollectItem;
	private LinearLayout expressContainer;
	private TextView txtExCompany, txtExStatus, txtExNumber, btnCustomer;
	private ImageView orderPic;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_order_express);
		setTitle("物流查询");

		if(savedInstanceState == null){
			Intent intent = getIntent();
			orderCollectItem = (OrderCollectItem)intent.getExtras().get("order");
		}
		else {
			orderCollectItem = (OrderCollectItem)savedInstanceState.get("order");
		}
		initView();
		initData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		// Both overloads save the order under "order" so recreation can rebuild the same screen
		// without the intent.
		outState.putSerializable("order", orderCollectItem);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("order", orderCollectItem);
	}

	private void initView(){
		expressContainer = (LinearLayout)findViewById(R.id.express_list);
		txtExCompany = (TextView)findViewById(R.id.express_company);
		txtExStatus = (TextView)findViewById(R.id.express_status);
		txtExNumber = (TextView)findViewById(R.id.express_number);
		orderPic = (ImageView)findViewById(R.id.pic);
		btnCustomer = (TextView)findViewById(R.id.customer);
		btnCustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatToCustomer();
			}
		});
	}

	private void initData(){
		txtExCompany.setText(orderCollectItem.expressCompany);
		txtExNumber.setText(orderCollectItem.expressNumber);
		txtExStatus.setText(orderCollectItem.expressStatus);
		// The guard lets an order with no line items show no picture instead of failing on get(0).
		if(orderCollectItem.getDetailList().size() > 0){
			String pic = ((OrderDetailCollectItem) orderCollectItem.getDetailList().get(0)).pic;
			Glide.with(getApplicationContext()).load(pic).into(orderPic);
		}
		// Each tracking event gets a stage marker by position: first START, last END, the rest
		// MIDDLE. With one event only START is used, two give START and END, and four give START,
		// MIDDLE, MIDDLE, END.
		for(int i=0; i<orderCollectItem.expressList.size(); i++){
			OrderExpressItemView item;
			if(i == 0){
				item = createExpressItemView(orderCollectItem.expressList.get(i), StageView.StageViewType.START);
			}
			else if(i == orderCollectItem.expressList.size() - 1){
				item = createExpressItemView(orderCollectItem.expressList.get(i), StageView.StageViewType.END);
			}
			else {
				item = createExpressItemView(orderCollectItem.expressList.get(i), StageView.StageViewType.MIDDLE);
			}
			expressContainer.addView(item);
		}
	}

	private OrderExpressItemView createExpressItemView(OrderExpressDescCollectItem exItem, StageView.StageViewType position){
		OrderExpressItemView itemView = new OrderExpressItemView(getApplicationContext());
		itemView.setData(exItem, position);
		return itemView;
	}

	private void chatToCustomer(){
		// Only a logged-in user gets the chat; otherwise this method opens nothing.
		if(isLogin()){
			// -6 is the after-sales customer service account
			User user = new User();
			user.uid = -6;
			user.nickname = "售后客服";
			Bundle bundle = new Bundle();
			// The service account is passed to ChatActivity as a User under the "friend" key.
			bundle.putSerializable("friend", user);
			Intent child = new Intent(getApplicationContext(), ChatActivity.class);
			child.putExtras(bundle);
			startActivity(child);
		}
	}
}
