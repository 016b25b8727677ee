package com.solvara.diaoyu.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.pressenter.EditTextPrsener;
import com.solvara.diaoyu.pressenter.VerifyPresenter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity{
	
	private EditText etMobile,etVerfyCode,etPassword;
	private Button btnGetCode,btnCommit;
	private TextView tvCloseBtn;
	
	private User user;
	
	private String mobile,verfyCode,password;
	
	private EditTextPrsener mobilePresener,verfyCodePrsener,passPresener;
	private VerifyPresenter verifyPresenter;

	@Override
	protected void initializationView(Bundle savedInstanceState) {
		super.initializationView(savedInstanceState);
		setContentView(R.layout.activity_user_password);
		
		user = Global.curr.getUser(true);
		
		setTitle("找回密码");
		
		initView();
		
		verifyPresenter = new VerifyPresenter(getApplicationContext());
		verifyPresenter.init(btnGetCode, etMobile, 5);
		
		tvCloseBtn = (TextView) findViewById(R.id.tv_close_btn);
		mobilePresener = new EditTextPrsener(getApplicationContext());
		mobilePresener.init(etMobile, tvCloseBtn);
		
		verfyCodePrsener = new EditTextPrsener(getApplicationContext());
		verfyCodePrsener.init(etVerfyCode);
		
		passPresener = new EditTextPrsener(getApplicationContext());
		passPresener.init(etPassword);
		
		addEventListeners();
	}
	
	@Override
	protected void onDestroy() {
		if(isInit){
			verifyPresenter.destroy();
		}
		super.onDestroy();
	}
	
	private void initView(){
		etMobile = (EditText) findViewById(R.id.user_mobile);
		etVerfyCode = (EditText) findViewById(R.id.verify_code);
		etPassword = (EditText) findViewById(R.id.user_password);
		
		
		btnGetCode = (Button) findViewById(R.id.valide_code_btn);
		btnCommit = (Button) findViewById(R.id.btn_commit);
	}
	
	private void addEventListeners(){
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}
	
	private void resetPassword(){
		if(checkInputValide()){
			showProgressDialog();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", "" + user.uid);
			params.put("mobile", mobile);
			params.put("captcha", verfyCode);
			params.put("password", password);
			ServerHttp.getInstance().sendPost("https://www.fishing-club.example/api/user/updatePwd.html", params, new ServerCallback() {
				@Override
			    public void success(JSONObject result) {
				   super.success(result);
				   hideProgressDialog();
				   try {
					   int code = result.getInt("retisok");
					   
					   if(code == 0){
						   String errMessage = result.getString("error");
						   Toast.makeText(getApplicationContext(), errMessage, 0).show();
					   }else{
						   resetPasswordSuccess();
					   }
				   } catch (JSONException e) {
					   e.printStackTrace();
				   }
			    }
		    });
		}
	}
	
	private void resetPasswordSuccess(){
		Toast.makeText(getApplicationContext(), "操作成功", 0).show();
		finish();
	}
	
	private boolean checkInputValide(){
		mobile = etMobile.getText().toString();
		if(mobile.equals("")){
			Toast.makeText(getApplicationContext(), "手机号码为空", 0).show();
			return false;
		}
		
		verfyCode = etVerfyCode.getText().toString();
		if(verfyCode.equals("")){
			Toast.makeText(getApplicationContext(), "验证码为空", 0).show();
			return false;
		}
		
		password = etPassword.getText().toString();
		if(password.equals("")){
			Toast.makeText(getApplicationContext(), "密码为空", 0).show();
			return false;
		}
		return true;
	}
}
