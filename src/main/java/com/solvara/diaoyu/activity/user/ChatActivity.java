package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;
import com.solvara.diaoyu.view.adapter.ChatMsgViewAdapter;
import com.solvara.diaoyu.view.item.message.ChatMsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatActivity extends BaseActivity{

    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    
    private ChatMsgViewAdapter mAdapter;
    
    private ListView mListView;
    private Button btnSend;
    private EditText etMessage;
    private View sendMessagePannel;
    
    private User friend;
    private User user;
    
    private Handler handler;
    private int delayTime = 10000;
    
    private boolean isStart = true;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_chat);
        
        handler = new Handler();
        
        hideKeyword();
        initChat();
        loadMessageList();
        checkIsSystemMessage();
        if(friend.uid == 3){
        	setTitle("意见反馈");
        }else{
        	setTitle(friend.nickname);
        }
	}
	
	@Override
	protected void onDestroy() {
		isStart = false;
		handler = null;
		super.onDestroy();
	};

    private void initChat() {
        
        initData();
        initView();
        addEventListeners();
    }
    
    private void checkIsSystemMessage() {
    	if(friend.uid == -4){
    		sendMessagePannel.setVisibility(View.GONE);
    	}
	}

	//初始化数据
    private void initData(){
    	Intent intent = getIntent();
    	Bundle bundle = intent.getExtras();
    	user = Global.curr.getLoggedInUser();
    	friend = (User)bundle.get("friend");
    	
    	mDataArrays = new ArrayList<ChatMsgEntity>();
    }
    
    //加载并初始化控件
    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        btnSend = (Button) findViewById(R.id.btn_send);
        etMessage = (EditText) findViewById(R.id.et_sendmessage);
        sendMessagePannel = findViewById(R.id.rl_bottom);
        
        mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
        mListView.setAdapter(mAdapter);
    }
    
    //设置列表显示动画
    private void startLayoutAnim(){
    	Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_right);
    	LayoutAnimationController lac = new LayoutAnimationController(animation);
		lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lac.setDelay(1f);
    	mListView.setLayoutAnimation(lac);
    }

    private void addEventListeners(){
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	sendMessage();
            }
        });
    }
    
    //定时获取信息
    private void startCheckReceive(){
    	handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isStart){
					handler.postDelayed(this, delayTime);
					receiveMessage();
				}
			}
		}, delayTime);
    }
    
	private void sendMessage() {
    	String message = etMessage.getText().toString();
        if(message.equals("")){
        	Toast.makeText(getApplicationContext(), "不允许为空", 0).show();
        } else {
        	ChatMsgEntity chatMsgEntity = new ChatMsgEntity(user.nickname, message, false, user.getSmallAvatar());
            showMessageItem(chatMsgEntity);
            etMessage.setText("");
            
            ServerHttp.getInstance().sendGet("https://www.fishing-club.example/api/message/add.html" + "?from_user_id=" + user.uid + "&to_user_id=" + friend.uid + "&contents=" + Uri.encode(message), new ServerCallback() {
        	    @Override
        	    public void success(JSONObject result) {
        		    super.success(result);
        	    }
            });
        } 
    }
    
    private void receiveMessage(){
    	ServerHttp.getInstance().sendGet("https://www.fishing-club.example/api/message/getMessage.html" + "?from_user_id=" + user.uid + "&to_user_id=" + friend.uid, new ServerCallback() {
    		@Override
		    public void success(JSONObject result) {
			    super.success(result);
			    ArrayList<ChatMsgEntity> listMessage = Parse.parsePrivateMessage(result);
			    showMessageList(listMessage);
		    }
        });
    }
    
    //读取消息列表
    private void loadMessageList(){
    	showProgressDialog();
    	ServerHttp.getInstance().sendGet("https://www.fishing-club.example/api/message/getLimitMessage.html" + "?from_user_id=" + user.uid + "&to_user_id=" + friend.uid, new ServerCallback() {
    		@Override
		    public void success(JSONObject result) {
			    super.success(result);
			    hideProgressDialog();
			    ArrayList<ChatMsgEntity> listMessage = Parse.parsePrivateMessage(result);
			    showMessageList(listMessage);
			    
			    if(isStart){
			    	startCheckReceive();
			    }
		    }
        });
    }
    
    private void showMessageList(ArrayList<ChatMsgEntity> arr){
    	 for (int i = 0; i < arr.size(); i++) {
    		 showMessageItem(arr.get(i));
 	    }
    }
    
    private void showMessageItem(ChatMsgEntity message){
    	mDataArrays.add(message);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
    }
}
