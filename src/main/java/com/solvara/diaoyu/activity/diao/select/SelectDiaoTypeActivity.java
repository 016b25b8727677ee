/*
 * Shows six spot-type labels in a grid through SelectMultiAdapter, so the user can pick several.
 * The header button returns the adapter's getSelect result under "select" with result code 105 and
 * closes.
 */
package com.solvara.diaoyu.activity.diao.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.adapter.select.SelectMultiAdapter;

import java.util.ArrayList;

/*
 * 选择钓点种类
 */
public class SelectDiaoTypeActivity extends BaseActivity {

	private ArrayList<String> strSelectList = new ArrayList<String>();

	private GridView gvSelectList;
	private TextView btnSubmit;
	private SelectMultiAdapter selectMultiAdapter;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_select_fish);
		
		initView();
		initData();
		setTitle("选择钓点种类");
	}

	private void initView() {
		gvSelectList = (GridView) findViewById(R.id.grid_list_view);
		btnSubmit = (TextView) findViewById(R.id.header_publish);
		
		btnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Whatever type the multi-select adapter returns from getSelect is put into the
				// extra unchanged, and the caller has to read it as that type.
				data.putExtra("select", selectMultiAdapter.getSelect());
				setResult(105, data);
				finish();
			}
		});
	}

	private void initData() {
		// The grid shows these labels in this order.
		strSelectList.add("黑坑");
		strSelectList.add("斤塘");
		strSelectList.add("农家乐");
		strSelectList.add("湖库");
		strSelectList.add("江河");
		strSelectList.add("野塘");

		selectMultiAdapter = new SelectMultiAdapter(getApplicationContext(), strSelectList);
		gvSelectList.setAdapter(selectMultiAdapter);
	}
	
}
