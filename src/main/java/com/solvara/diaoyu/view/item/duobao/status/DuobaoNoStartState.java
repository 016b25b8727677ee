/*
 * Shows a lottery item that has not started yet. initState inflates this state's layout into the
 * shared container and makes the item image open the item's page. setDuobaoDate stores the item
 * and fills in the start-time text and the action button, so it must run before the image is
 * tapped.
 */
package com.solvara.diaoyu.view.item.duobao.status;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.duobao.DuobaoCollectItem;
import com.solvara.diaoyu.cusinterface.DuobaoStateInterface;
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;

public class DuobaoNoStartState implements DuobaoStateInterface{
	private Activity mActivity;
	
	private LinearLayout duobaoContainer;
	private View layoutView, duobaoView;
	private TextView txtNoStartDesc;
	private TextView btnDuobao;
	
	private DuobaoCollectItem duobaoCollectItem;
	
	@Override
	public void initState(Activity activity) {
		mActivity = activity;
		
		duobaoContainer = (LinearLayout) activity.findViewById(R.id.duobao_container);
		btnDuobao = (TextView) activity.findViewById(R.id.btn_duobao);
		
		layoutView = LayoutInflater.from(activity).inflate(R.layout.include_duobao_nostart, null);
		duobaoContainer.addView(layoutView);
		
		duobaoView = (View) layoutView.findViewById(R.id.duobao_good);
		txtNoStartDesc = (TextView) layoutView.findViewById(R.id.duobao_no_desc);
		
		duobaoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The item is read at click time, so the handler relies on setDuobaoDate having
				// stored one.
				Util.openSpecialUrl(mActivity, UrlUtil.cashDuobaoGood(duobaoCollectItem.duobaoId));
			}
		});
	}

	@Override
	public void setDuobaoDate(DuobaoCollectItem duobaoCollectItem) {
		this.duobaoCollectItem = duobaoCollectItem;
		
		showDuobaoButton();
	}
	
	private void showDuobaoButton(){
		btnDuobao.setText("抽奖首页");
		txtNoStartDesc.setText("抽奖将于 " + duobaoCollectItem.startTime + " 开始，请耐心等待");
		
		btnDuobao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In this state the shared action button closes the current screen instead of
				// opening the entry-count popup.
				mActivity.finish();
			}
		});

	}
}
