package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.solvara.diaoyu.BaseFragmentActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.Notice;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.util.DensityUtil;
import com.solvara.diaoyu.view.adapter.FragmentAdapter;
import com.solvara.diaoyu.view.fragment.message.MessageFragment;
import com.solvara.diaoyu.view.fragment.message.MessageLikeFragment;
import com.solvara.diaoyu.view.fragment.message.MessageReplyFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageActivity extends BaseFragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	
	private LinearLayout tabMessageBtn,tabReplyBtn,tabLikeBtn;
	private TextView tabMessage,tabReply,tabLike;
	private ImageView mTabLineIv;
	
	private ArrayList<Fragment> listFragment;
	private MessageFragment messageFragment;
	private MessageReplyFragment replyFragment;
	private MessageLikeFragment likeFragment;
	
	private FragmentAdapter mFragmentAdapter;
	private ViewPager viewPager;
	
	private BadgeView noticeReplyIcon,noticeLikeIcon;
	
	private int screenWidth,currentIndex,offsetX=0;
	
	private User user;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_message);
		user = Global.curr.getLoggedInUser();
		listFragment = new ArrayList<Fragment>();
		initView();
		addEventListeners();
		setTitle("我的消息");
		loadMessageData();
		refreshTabNotice();
	}
	
	private void initView(){
		tabMessageBtn = (LinearLayout) findViewById(R.id.id_tab_message_ll);
		tabReplyBtn = (LinearLayout) findViewById(R.id.id_tab_reply_ll);
		tabLikeBtn = (LinearLayout) findViewById(R.id.id_tab_like_ll);
		
		tabMessage = (TextView) findViewById(R.id.message_tab_message);
		tabReply = (TextView) findViewById(R.id.message_tab_reply);
		tabLike = (TextView) findViewById(R.id.message_tab_like);
		
		noticeReplyIcon = new BadgeView(getApplicationContext(), tabReplyBtn);
		noticeReplyIcon.setBadgeMargin(DensityUtil.dip2px(getApplicationContext(), 25), 10);
    	noticeReplyIcon.setWidth(DensityUtil.dip2px(getApplicationContext(), 8));
    	noticeReplyIcon.setHeight(DensityUtil.dip2px(getApplicationContext(), 8));
		
		noticeLikeIcon = new BadgeView(getApplicationContext(), tabLikeBtn);
		noticeLikeIcon.setBadgeMargin(DensityUtil.dip2px(getApplicationContext(), 25), 10);
    	noticeLikeIcon.setWidth(DensityUtil.dip2px(getApplicationContext(), 8));
    	noticeLikeIcon.setHeight(DensityUtil.dip2px(getApplicationContext(), 8));
		
		mTabLineIv = (ImageView) findViewById(R.id.tab_line_img);
		
		messageFragment = new MessageFragment();
		listFragment.add(messageFragment);
		
		replyFragment = new MessageReplyFragment();
		listFragment.add(replyFragment);
		
		likeFragment = new MessageLikeFragment();
		listFragment.add(likeFragment);
		
		viewPager = (ViewPager) findViewById(R.id.message_view_page);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listFragment);
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(2);
		
		initTabLineWidth();
	}
	
	private void addEventListeners(){
		tabMessageBtn.setOnClickListener(this);
		tabReplyBtn.setOnClickListener(this);
		tabLikeBtn.setOnClickListener(this);
		
		viewPager.addOnPageChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tab_message_ll:
			viewPager.setCurrentItem(0);
			break;
		case R.id.id_tab_reply_ll:
			viewPager.setCurrentItem(1);
			break;
		case R.id.id_tab_like_ll:
			viewPager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
		if (currentIndex == 0 && position == 0) {
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
		} else if (currentIndex == 1 && position == 0) {
			lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
		} else if (currentIndex == 1 && position == 1) {
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
		} else if (currentIndex == 2 && position == 1) {
		    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
		} else if (currentIndex == 2 && position == 2) {
			lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
		} else {
			lp.leftMargin = (int) ((position + positionOffset) * (screenWidth * 1.0 / 3));
		}

		lp.leftMargin = lp.leftMargin + offsetX;
		mTabLineIv.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {
		resetTextView();
		switch (position) {
		case 0:
			tabMessage.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		case 1:
			sentReadReply();
			tabReply.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		case 2:
			sentReadLike();
			tabLike.setTextColor(getResources().getColor(R.color.text_select_color));
			break;
		}
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {	
	}
	
	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTabLineIv.getLayoutParams();
		offsetX = screenWidth / 9;
		lp.width = screenWidth / 9;
		lp.height = 2;
		mTabLineIv.setLayoutParams(lp);
	}
	
	private void resetTextView() {
		tabMessage.setTextColor(getResources().getColor(R.color.text_color));
		tabReply.setTextColor(getResources().getColor(R.color.text_color));
		tabLike.setTextColor(getResources().getColor(R.color.text_color));
	}
	
	private void loadMessageData(){
		ServerHttp.getInstance().sendGet("https://www.fishing-club.example/api/user/messageList.html" + "?uid=" + user.uid+"&perpage=10&&pagenum=1" , new ServerCallback() {
			@Override
		    public void success(JSONObject result) {
			  super.success(result);
			  messageFragment.show(Parse.parseUserMessage(result));
			  replyFragment.show(Parse.parseUserReply(result));
			  likeFragment.show(Parse.parseUserMessageLike(result));
			  
			  Notice notice = Parse.parseNoticeOnly(result);
			  Global.data.notice = notice;
			  refreshTabNotice();
			  sendBroadcast(new Intent("com.diaoyu365.com.notice.change"));
			  
			  hideLoading();
		    }
	   });
	}
	
	private void refreshTabNotice(){
		Notice notice = Global.data.notice;
		if(notice.replyNum > 0){
			noticeReplyIcon.show();
		}else{
			noticeReplyIcon.hide();
		}
		
		if(notice.likeNum > 0){
			noticeLikeIcon.show();
		}else{
			noticeLikeIcon.hide();
		}
	}
	
	private void sentReadReply(){
		ServerHttp.getInstance().sendGet("https://www.fishing-club.example/api/notice/readNotice.html" + "?uid=" + user.uid+"&type=2" , new ServerCallback() {
			@Override
		    public void success(JSONObject result) {
			  super.success(result);
			  Notice notice = Parse.parseNoticeOnly(result);
			  Global.data.notice = notice;
			  refreshTabNotice();
			  sendBroadcast(new Intent("com.diaoyu365.com.notice.change"));
		    }
	   });
	}
	
	private void sentReadLike(){
		ServerHttp.getInstance().sendGet("https://www.fishing-club.example/api/notice/readNotice.html" + "?uid=" + user.uid+"&type=1" , new ServerCallback() {
			@Override
		    public void success(JSONObject result) {
			    super.success(result);
			    Notice notice = Parse.parseNoticeOnly(result);
			    Global.data.notice = notice;
			    refreshTabNotice();
			    sendBroadcast(new Intent("com.diaoyu365.com.notice.change"));
		    }
	   });
	}
}
