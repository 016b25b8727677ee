/*
 * Offers a single-choice list of eleven fixed fee labels through SelectOneAdapter. The header
 * button returns the adapter's current selection under "select" with result code 106 and closes.
 */
package com.solvara.diaoyu.activity.diao.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.view.adapter.select.SelectOneAdapter;

import java.util.ArrayList;

public class SelectDiaoPaytypeActivity extends BaseActivity {

	private ArrayList<String> arrayList = new ArrayList<String>();

	private ListView selectListView;
	private TextView btnSubmit;
	private SelectOneAdapter selectAdapter;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_select_bait);
		
		initView();
		initData();
		setTitle("选择收费类型");
	}

	private void initView() {
		selectListView = (ListView) findViewById(R.id.select_list);
		btnSubmit = (TextView) findViewById(R.id.header_publish);
		
		btnSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The value comes from selectAdapter, which initData creates, so it depends on
				// initView and initData both having run in initializationView.
				data.putExtra("select", selectAdapter.getSelect());
				setResult(106, data);
				finish();
			}
		});
	}

	private void initData() {
		// The list order is the display order, and the labels are the values the caller receives.
		arrayList.add("免费");
		arrayList.add("10元/斤");
		arrayList.add("12元/斤");
		arrayList.add("15元/斤");
		arrayList.add("18元/斤");
		arrayList.add("20元/斤");
		arrayList.add("50元/天");
		arrayList.add("80元/天");
		arrayList.add("100元/天");
		arrayList.add("150元/天");
		arrayList.add("200元/天");
		
		selectAdapter = new SelectOneAdapter(getApplicationContext(), arrayList);
		selectListView.setAdapter(selectAdapter);
	}
	
}
