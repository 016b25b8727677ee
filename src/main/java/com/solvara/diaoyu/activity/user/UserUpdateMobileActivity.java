/*
 * Lets the logged-in user bind a new mobile number. initializationView loads the user from
 * Global.curr, finds the views and hands the code button and mobile field to a VerifyPresenter;
 * only the commit button gets a listener here. Commit sends a GET with uid, captcha, number and
 * is_force. A retisok of 403 opens a confirm dialog whose OK resends the same request with
 * is_force 1. Any other value but 1 shows the server's error, and 1 stores the number on the user,
 * publishes it through Global.curr and a broadcast, and closes the screen.
 */
package com.solvara.diaoyu.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvara.diaoyu.BaseActivity;
import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;
import com.solvara.diaoyu.pressenter.VerifyPresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateMobileActivity extends BaseActivity implements View.OnClickListener {
    private EditText etMobile;
    private EditText etValide;
    private Button   btnCodeGet;
    private Button   btnCommit;
    private User     user;
    private VerifyPresenter verifyPresenter;

    private Handler handler;
    private boolean canGetCode = true;
    private int limitTime = 60;


    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_user_mobile);

        user = Global.curr.getLoggedInUser();

        handler = new Handler();
        // initView must run before VerifyPresenter.init, because btnCodeGet and etMobile are still
        // null until it has looked them up.
        initView();

        // 验证码类
        verifyPresenter = new VerifyPresenter(getApplicationContext());
        verifyPresenter.init(btnCodeGet, etMobile, 3);

        addEventListeners();
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed only when BaseActivity's isInit flag is set, so it is not
        // touched if initialization did not create it.
        if (isInit == true) {
            verifyPresenter.destroy();
        }
        super.onDestroy();
    }

    private void initView() {
        etMobile = (EditText) findViewById(R.id.user_mobile);
        etValide = (EditText) findViewById(R.id.valide_code);
        btnCodeGet = (Button) findViewById(R.id.valide_code_btn);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    private void addEventListeners() {
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Passes 0 so the first attempt never forces the bind; only the OK button of
                // confirmForceBind calls again with 1.
                changeMobile(0); // 换绑时不强制
                break;
        }
    }

    /**
     * isForce goes into the request as is_force (0 or 1). The captcha is checked before the
     * number, so with both fields empty only the captcha toast appears, and nothing is sent.
     */
    private void changeMobile(int isForce) {
        String code = etValide.getText().toString();
        final String mobile = etMobile.getText().toString();
        if (code.equals("")) {
            Toast.makeText(getApplicationContext(), "验证码为空", Toast.LENGTH_SHORT).show();
        } else if (mobile.equals("")) {
            Toast.makeText(getApplicationContext(), "手机号码为空", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/bindTel.html" + "?uid=" + user.uid + "&captcha=" + code + "&moblie=" + mobile + "&is_force=" + isForce, new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    hideProgressDialog();
                    try {
                        // Here code is the server's retisok value, shadowing the captcha string of
                        // the outer method.
                        int code = result.getInt("retisok");
                        // 403 is handled apart from other failures: the server's error text
                        // becomes the dialog message and the user may retry with a forced bind.
                        if (code == 403) {
                            String errMessage = result.getString("error");
                            confirmForceBind(errMessage);
                        } else if (code != 1) {
                            String errMessage = result.getString("error");
                            Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            // Only on retisok 1 is the new number written onto the shared user
                            // object before it is published.
                            user.mobile = etMobile.getText().toString();
                            updateSuccess();
                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged; the progress dialog is already
                        // hidden, so the screen stays open with its input.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void updateSuccess() {
        refreshUserData();
        Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Sets the user back on Global.curr, then broadcasts the login action with an "action" extra
     * of the update action so receivers can tell an update from a login.
     */
    private void refreshUserData() {
        Global.curr.setUser(user);
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.update");
        sendBroadcast(intent);
        finish();
    }

    /**
     * setCancelable(false) keeps Back from dismissing the dialog, so the user must pick a button;
     * Cancel does nothing and leaves the entered values in place.
     */
    private void confirmForceBind(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("").setMessage(message).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeMobile(1);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

}
