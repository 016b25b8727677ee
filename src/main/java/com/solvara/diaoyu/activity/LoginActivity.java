/*
 * Logs a user in with mobile number and password. checkInputValide reads both fields into mobile
 * and password and rejects empty ones. userLogin posts them to Server.USER_LOGIN behind a progress
 * dialog, and a successful answer is parsed into a User and passed to loginSuccess. The register
 * and forgotten-password links open their own screens, and onResume closes this screen whenever a
 * user is logged in on return.
 */
package com.solvara.diaoyu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.activity.user.ForgetPasswordActivity;
import com.solvara.diaoyu.activity.user.RegisterActivity;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.config.Server;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.parse.Parse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面: 手机号 + 密码登录, 成功后保存用户并发送登录广播.
 * Callers may start it from the application context, so it relies on no calling activity.
 */
public class LoginActivity extends BaseActivity {

    private EditText etMobile, etPassword;
    private Button btnLogin;
    private TextView txtRegister, txtForgetPassword;

    private String mobile, password;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("登录");
        initView();
        addEventListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from RegisterActivity after a registration: the user is already logged in.
        if (Global.curr.getLoggedInUser() != null) {
            finish();
        }
    }

    private void initView() {
        etMobile = (EditText) findViewById(R.id.user_mobile);
        etPassword = (EditText) findViewById(R.id.user_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        txtRegister = (TextView) findViewById(R.id.txt_register);
        txtForgetPassword = (TextView) findViewById(R.id.txt_forget_password);
    }

    private void addEventListeners() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userLogin();
            }
        });
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        txtForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
            }
        });
    }

    private void userLogin() {
        // Nothing is sent when either field is empty. The check also stores the field texts that
        // the request reads below.
        if (checkInputValide()) {
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("password", password);
            // The body carries the two form fields, mobile and password, and the parsed JSON
            // answer arrives in success.
            ServerHttp.getInstance().sendPost(Server.USER_LOGIN, params, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    hideProgressDialog();
                    try {
                        // retisok 0 means failure, with the message in "error".
                        if (result.getInt("retisok") == 0) {
                            Toast.makeText(getApplicationContext(), result.getString("error"), Toast.LENGTH_SHORT).show();
                        } else {
                            // If the parser gives null, nothing more happens and the screen stays
                            // open.
                            User user = Parse.parseUserInitData(result);
                            if (user != null) {
                                loginSuccess(user);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing retisok or error key ends here with only a printed trace, and
                        // the user sees no message.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The user is stored before the broadcast, so the receivers already see it.
     */
    private void loginSuccess(User user) {
        Global.curr.setUser(user);
        Intent intent = new Intent();
        // UserActivity's receiver registers for this action. The "action" extra tells login apart
        // from logout, which uses the same action.
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.login.success");
        sendBroadcast(intent);
        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    private boolean checkInputValide() {
        // Fields are read untrimmed, so a mobile or password made only of spaces passes the check.
        mobile = etMobile.getText().toString();
        if (mobile.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号码为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        password = etPassword.getText().toString();
        if (password.equals("")) {
            Toast.makeText(getApplicationContext(), "密码为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
