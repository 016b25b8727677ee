/*
 * Runs the account registration screen, which collects a mobile number, a verification code, a
 * password and a protocol-agreement tick. The get-code button and the mobile field are handed to a
 * VerifyPresenter, and each text field gets its own EditTextPrsener. On commit, checkInputValide
 * copies the field texts into the mobile, verfyCode and password fields. registerUser then posts
 * them to the server. A successful reply becomes a User stored in Global.curr and a login
 * broadcast, and the screen then finishes.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.solvara.diaoyu.util.UrlUtil;
import com.solvara.diaoyu.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity  extends BaseActivity {

    private EditText etMobile,etVerfyCode,etPassword;
    private Button btnGetCode,btnCommit;
    private CheckBox rbAgree;
    private VerifyPresenter verifyPresenter;
    private EditTextPrsener mobilePresener,verfyCodePrsener,passPresener;
    private TextView tvCloseBtn,tvPublish;
    private TextView tvRegisterProtocol;

    /**
     * Written by checkInputValide just before each is checked; registerUser sends them and
     * registerSuccess reuses mobile, so they must be filled by validation before either runs.
     */
    private String mobile, verfyCode, password;



    /**
     * initView must run before the presenters and listeners are set up, because they receive the
     * views it looks up and would otherwise get null. tvPublish is also only assigned there, so
     * hiding it must come after.
     */
    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle("注册");
        setRightTitle("");
        initView();
        verifyPresenter = new VerifyPresenter(getApplicationContext());
        verifyPresenter.init(btnGetCode, etMobile, 1);
        tvCloseBtn=(TextView) findViewById(R.id.tv_close_btn);
        mobilePresener=new EditTextPrsener(getApplicationContext());
        mobilePresener.init(etMobile,tvCloseBtn);
        verfyCodePrsener=new EditTextPrsener(getApplicationContext());
        verfyCodePrsener.init(etVerfyCode);
        passPresener=new EditTextPrsener(getApplicationContext());
        passPresener.init(etPassword);
        addEventListeners();
        tvPublish.setVisibility(View.GONE);
    }

    /**
     * The presenter is only torn down when the base class's isInit flag is set.
     */
    @Override
    protected void onDestroy() {
        if (isInit) {
            verifyPresenter.destroy();
        }
        super.onDestroy();
    }


    private void initView() {
        etMobile = (EditText) findViewById(R.id.user_mobile);
        etVerfyCode = (EditText) findViewById(R.id.verify_code);
        etPassword = (EditText) findViewById(R.id.user_password);
        btnGetCode = (Button) findViewById(R.id.valide_code_btn);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        tvPublish = (TextView) findViewById(R.id.header_publish);
        rbAgree = (CheckBox) findViewById(R.id.radio_agree);
        tvRegisterProtocol = (TextView) findViewById(R.id.txt_register_protocol);
    }

    private void addEventListeners() {
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerUser();
            }
        });
        tvRegisterProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = UrlUtil.registerProtocol();
                Util.openSpecialUrl(RegisterActivity.this.getApplicationContext(), url);
            }
        });
    }

    /**
     * Nothing is sent unless every input check passes; the progress dialog is shown before the
     * request and hidden in the success callback.
     */
    private void registerUser() {
        if (checkInputValide()) {
            showProgressDialog();
            HashMap<String, String> params = new HashMap<>();
            params.put("moblie", mobile);
            params.put("password", password);
            params.put("captcha", verfyCode);
            ServerHttp.getInstance().sendPost("https://www.app.example/api/reg.html", params, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    // The dialog is hidden before the reply is parsed, so it also closes when a
                    // field is missing and a JSONException is only printed.
                    super.success(result);
                    hideProgressDialog();
                    try {
                        int code = result.getInt("retisok");
                        // A retisok of 0 means failure, and the server's error text is shown. Any
                        // other value is taken as success, and uid and nickname are read from the
                        // same object.
                        if (code == 0) {
                            String errMessage = result.getString("error");
                            Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            int uid = result.getInt("uid");
                            String nickname = result.getString("nickname");
                            registerSuccess(uid, nickname);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Builds the logged-in user from the reply plus the mobile captured during validation, with a
     * fixed default avatar URL. The user is stored in Global.curr before the broadcast goes out,
     * so any receiver that reads Global.curr already sees it.
     */
    private void registerSuccess(int uid, String nickname) {
        User user = new User();
        user.uid = uid;
        user.avatar = "http://avatar.app.example/noavatar.jpg-110";
        user.nickname = nickname;
        user.mobile = mobile;
        Global.curr.setUser(user);
        sendRegisterEvent();
        finish();
    }

    /**
     * Registration is announced with the same action string used for a login, with an "action"
     * extra naming login success.
     */
    private void sendRegisterEvent() {
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.login.success");
        sendBroadcast(intent);
    }


    /**
     * Checks run in a fixed order: mobile, code, password, then the agreement box. The first
     * failure shows its own toast and returns false. Only the exact empty string is rejected, so
     * spaces pass. Example: mobile filled and code empty shows the empty-code toast, and password
     * is never read, keeping its previous value.
     */
    private boolean checkInputValide() {
        boolean retValue = false;
        mobile = etMobile.getText().toString();
        if (mobile.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号码为空", Toast.LENGTH_SHORT).show();
            return retValue;
        }
        verfyCode = etVerfyCode.getText().toString();
        if (verfyCode.equals("")) {
            Toast.makeText(getApplicationContext(), "验证码为空", Toast.LENGTH_SHORT).show();
            return retValue;
        }
        password = etPassword.getText().toString();
        if (password.equals("")) {
            Toast.makeText(getApplicationContext(), "密码为空", Toast.LENGTH_SHORT).show();
            return retValue;
        }
        if (!rbAgree.isChecked()) {
            Toast.makeText(getApplicationContext(), "请先同意用户使用协议", Toast.LENGTH_SHORT).show();
            return retValue;
        }
        retValue = true;
        return retValue;
    }
}
