/*
 * Shows one selectable row per forum category held in the global data and hands the tapped
 * category back to the screen that opened it. Startup sets the scroll layout, finds the container,
 * then fills it with rows. Each row reports taps through select, which packs the row's category
 * into a result Intent and closes the screen.
 */
package com.solvara.diaoyu.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.item.ForumCateCollectItem;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnSelectListener;
import com.solvara.diaoyu.view.item.forum.SelectCateViewItem;

import java.util.ArrayList;

/**
 * 论坛分类选择窗口
 *
 */
public class ForumSelectCateActivity extends BaseActivity implements OnSelectListener {
	
	// 面板容器
	private LinearLayout viewContainer;
	
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		
		setContentView(R.layout.activity_common_scroll);
		initView();
		
		// Must run after initView, because it adds rows to viewContainer, which is null until
		// then.
		createSelectCate();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		viewContainer = (LinearLayout) findViewById(R.id.view_container);
	}
	
	/**
	 * 创建选择项
	 */
	private void createSelectCate() {
		ArrayList<ForumCateCollectItem> forumList = Global.data.forumCateCollect.getList();
		for (int i = 0; i < forumList.size(); i++) {
			SelectCateViewItem item = new SelectCateViewItem(getApplicationContext());
			item.setCate(forumList.get(i));
			item.setOnSelectListener(this);
			viewContainer.addView(item);
		}
	}

	/**
	 * 选中某项
	 */
	@Override
	public void select(Object obj) {
		// The listener passes the tapped row itself, so this cast expects only SelectCateViewItem
		// rows to call select.
		SelectCateViewItem selectCateViewItem = (SelectCateViewItem) obj;

		Bundle bundle = new Bundle();
		bundle.putSerializable("select_cate", selectCateViewItem.getCate());

		Intent intent = new Intent();
		intent.putExtras(bundle);

		// The opening screen gets the chosen category under key select_cate with result code 1000.
		setResult(1000, intent);
		finish();
	}
}
