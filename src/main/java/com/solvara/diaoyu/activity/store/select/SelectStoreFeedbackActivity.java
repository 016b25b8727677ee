package com.solvara.diaoyu.activity.store.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;

public class SelectStoreFeedbackActivity extends BaseActivity implements View.OnClickListener{

	
	private TextView tvMsg1,tvMsg2,tvMsg3,tvMsg4,tvMsg5;
	
	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_store_feedback);
		initView();
		addEventListeners();
	}

	private void initView(){
		tvMsg1 = (TextView) findViewById(R.id.feedback_1);
		tvMsg2 = (TextView) findViewById(R.id.feedback_2);
		tvMsg3 = (TextView) findViewById(R.id.feedback_3);
		tvMsg4 = (TextView) findViewById(R.id.feedback_4);
		tvMsg5 = (TextView) findViewById(R.id.feedback_5);
	}
	
	private void addEventListeners(){
		tvMsg1.setOnClickListener(this);
		tvMsg2.setOnClickListener(this);
		tvMsg3.setOnClickListener(this);
		tvMsg4.setOnClickListener(this);
		tvMsg5.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_1:
			selectIt(tvMsg1);
			break;
		case R.id.feedback_2:
			selectIt(tvMsg2);
			break;
		case R.id.feedback_3:
			selectIt(tvMsg3);
			break;
		case R.id.feedback_4:
			selectIt(tvMsg4);
			break;
		case R.id.feedback_5:
			selectIt(tvMsg5);
			break;
		default:
			break;
		}
	}

	private void selectIt(TextView tvMsg){
		Intent intent = new Intent();
		intent.putExtra("select", tvMsg.getText().toString());
		setResult(120, intent);
		finish();
	}
}
