/*
 * Shows the user's orders as five tabbed pages, one OrderFragment per status filter, and opens on
 * the tab matching the status passed in the launching intent. initView builds the titles, creates
 * each fragment with the status from getOrderStatus, binds the pager to the tab strip, then
 * selects the start tab through getPositionByStatus.
 */
package com.solvara.diaoyu.activity.mall.order;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.mall.order.OrderFragment;

import java.util.ArrayList;

public class OrderActivity extends BaseFragmentActivity {

	private ViewPager mViewPager;
	private TabLayout mTab;
	private FragmentAdapter pageAdapter;
	/**
	 * Status code that decides the starting tab; 200 is the all-orders value and also the fallback
	 * when the intent has no "order_status" extra.
	 */
	private int selectStatus = 200;
	private ArrayList<String> titileList;
	private ArrayList<Fragment> pageFragmentList;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_order);
		// Only a fresh launch reads the intent; on recreation the field keeps its default of 200,
		// so refreshOrderStatusSelect asks for tab 0.
		if(savedInstanceState == null){
			selectStatus = getIntent().getIntExtra("order_status",200);
		}
		setTitle("订单中心");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void initView() {
		mTab = (TabLayout)findViewById(R.id.tabs);
		mViewPager = (ViewPager)findViewById(R.id.view_pager);

		titileList = new ArrayList<>();
		titileList.add("全部");
		titileList.add("待付款");
		titileList.add("待发货");
		titileList.add("待收货");
		titileList.add("待评价");

		pageFragmentList = new ArrayList<>();
		// One fragment per title keeps pages and tabs at the same count of five; i is both the
		// page position and the argument to getOrderStatus.
		for(int i=0; i<titileList.size(); i++){
			OrderFragment orderFragment = new OrderFragment();
			orderFragment.setOrderStatus(getOrderStatus(i));
			pageFragmentList.add(orderFragment);
		}

		pageAdapter = new FragmentAdapter(getSupportFragmentManager(), pageFragmentList, titileList);
		mViewPager.setAdapter(pageAdapter);
		mTab.setupWithViewPager(mViewPager);
		// Keeps one page on each side of the current one alive while the user swipes.
		mViewPager.setOffscreenPageLimit(1);
		refreshOrderStatusSelect();
	}

	private void refreshOrderStatusSelect() {
		mViewPager.setCurrentItem(getPositionByStatus(selectStatus));
	}

	/**
	 * Maps a page position to the status its fragment filters on: 0→200, 1→0, 2→1, 3→4, 4→10; any
	 * other position falls through to 200.
	 */
	private int getOrderStatus(int pos){
		int status = 200;
		switch (pos){
			case 0:
				status = 200;
				break;
			case 1:
				status = 0;
				break;
			case 2:
				status = 1;
				break;
			case 3:
				status = 4;
				break;
			case 4:
				status = 10;
				break;
		}
		return status;
	}

	/**
	 * Picks the starting tab for a status, e.g. status 4 opens tab 3. A status not listed here
	 * opens tab 0, the "all" tab.
	 */
	private int getPositionByStatus(int status) {
		int position = 0;
		switch (status) {
			case 0:
				position = 1;
				break;
			case 1:
				position = 2;
				break;
			case 4:
				position = 3;
				break;
			case 8:
				position = 4;
				break;
			case 200:
				position = 0;
				break;
		}
		return position;
	}

}
