/*
 * Shows one row with a user's nickname and opens that user's home screen when the row is tapped.
 * setUser must run before a tap, because the click handler puts the stored User into the intent.
 */
package com.solvara.diaoyu.view.item.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.UserHomeActivity;
import com.solvara.diaoyu.collect.user.User;

public class UserLikeView extends FrameLayout {
	private View layoutView;
	private TextView txtNickname;

	private User user;
	
	public UserLikeView(Context context) {
		super(context);
		initView();
		addEventListeners();
	}

	/**
	 * Only the nickname is drawn. The whole User is kept so that a later tap can forward it.
	 */
	public void setUser(User user) {
		this.user = user;
		txtNickname.setText(user.nickname);
	}

	private void initView() {
		layoutView = LayoutInflater.from(getContext()).inflate(R.layout.include_user_like, this);
		txtNickname = (TextView) layoutView.findViewById(R.id.like_user);
	}
	
	private void addEventListeners(){
		layoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserHome();
			}
		});
	}
	
	/**
	 * The User travels as a Serializable extra under the key user.
	 */
	private void showUserHome(){
		 Intent intent = new Intent(getContext(), UserHomeActivity.class);
         Bundle bundle = new Bundle();
         bundle.putSerializable("user", user);
         intent.putExtras(bundle);
         getContext().startActivity(intent);
	}
	
}
