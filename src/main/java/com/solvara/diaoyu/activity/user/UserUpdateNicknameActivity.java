/*
 * Edits the logged-in user's nickname. The field is prefilled from the user in Global.curr. Commit
 * sends the encoded nickname with the uid as a GET. On a retisok other than 0 the user object is
 * updated, set on Global.curr, announced by broadcast, and the screen closes with a toast.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateNicknameActivity extends BaseActivity {
    private EditText etNickname;
    private Button   btnCommit;
    private User     user;

    @Override
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);

        setContentView(R.layout.activity_user_nickname);

        // 初始化数据数据
        user = Global.curr.getLoggedInUser();

        // 页面初始化
        initView();

        // 添加监听器
        addEventListeners();

        // Prefilling must follow initView, since etNickname is null before it is found.
        etNickname.setText(user.nickname);
    }

    private void initView() {
        etNickname = (EditText) findViewById(R.id.user_nickname);
        btnCommit = (Button) findViewById(R.id.btn_commit);
    }

    private void addEventListeners() {
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNickname();
            }
        });
    }

    private void changeNickname() {
        String nickname = etNickname.getText().toString();
        // Only an exactly empty string is rejected; a nickname of spaces passes and is sent.
        if (nickname.equals("")) {
            Toast.makeText(getApplicationContext(), "昵称为空", Toast.LENGTH_SHORT).show();
        } else {
            // 发送网络修改请求
            showProgressDialog();
            // Uri.encode escapes the nickname for the query string, so a space becomes %20 and
            // non-ASCII characters become percent-escaped UTF-8 bytes.
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/setUserInfo.html" + "?uid=" + user.uid + "&nickname=" + Uri.encode(nickname), new ServerCallback() {
                @Override
                public void success(JSONObject result) {
                    super.success(result);
                    hideProgressDialog();
                    try {
                        // Only 0 counts as failure here; every other retisok value, not just 1, is
                        // treated as success.
                        if (result.getInt("retisok") == 0) {
                            String errMsg = result.getString("error");
                            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            // The field is read again when the response arrives, so the stored
                            // nickname is whatever the field holds at that moment.
                            user.nickname = etNickname.getText().toString();
                            updateSuccess();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response missing retisok or error falls here and gets a generic
                        // server-data-error toast.
                        Toast.makeText(getApplicationContext(), "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Puts the changed user on Global.curr and broadcasts the login action with the update extra
     * so listeners refresh.
     */
    private void refreshUserData() {
        // 发送更新全局用户广播
        Global.curr.setUser(user);
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.update");
        sendBroadcast(intent);
    }

    /**
     * Publishes the change before finishing, so listeners see the new nickname when the previous
     * screen resumes.
     */
    private void updateSuccess() {
        refreshUserData();
        Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
        finish();
    }
}
