/*
 * Lets the logged-in user set, just once, the user id of the person who recommended them. The
 * field shows the current reUid. A non-zero value locks the field and hides the commit button. On
 * commit the entered id is sent to the server. If the reply's retisok is 0, the server's "error"
 * text is shown. Otherwise the id is stored in user, saved to Global.curr, announced by broadcast,
 * and the screen closes.
 */
package com.solvara.diaoyu.activity.user;

import android.content.Intent;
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

/*
 * 修改推荐人
 */
public class UserRecommendActivity extends BaseActivity {
    
    private EditText etUserId;
    private Button btnCommit;
    
    /**
     * A reUid of 0 means no recommender has been set yet.
     */
    private User user;
    
    protected void initializationView(Bundle savedInstanceState) {
        super.initializationView(savedInstanceState);
        setContentView(R.layout.activity_user_recommend);
        
        user = Global.curr.getLoggedInUser();
        
        initView();
        
        // Must run after initView, because it changes the views found there.
        checkCanUpdate();
        
        addEventListeners();
        
        // The current id is shown as text, so an unset recommender appears as "0".
        etUserId.setText("" + user.reUid);
    }
    
    private void initView(){
        etUserId = (EditText)findViewById(R.id.user_recommend);
        btnCommit = (Button)findViewById(R.id.btn_commit);
    }
    
    private void checkCanUpdate(){
        // Only a value of 0 leaves the field editable and the button visible.
        if(user.reUid != 0){
            etUserId.setEnabled(false);
            btnCommit.setVisibility(View.GONE);
        }
    }
    
    private void addEventListeners(){
        btnCommit.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                
                sendUpdateReUid();
            }
            
        });
    }
    
    private void sendUpdateReUid(){
        
        final String reUid = etUserId.getText().toString();
        
        // Only an empty field is rejected here; any other text, including spaces, is sent to the
        // server as entered.
        if(reUid.equals("")){
            Toast.makeText(getApplicationContext(), "推荐用户id为空", Toast.LENGTH_SHORT).show();
        }else{
            
            showProgressDialog();
            
            ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/user/setUserInfo.html" + "?uid=" + user.uid +"&recommend_uid=" + reUid, 
                    new ServerCallback(){

                        @Override
                        public void success(JSONObject result) {
                            super.success(result);
                            
                            hideProgressDialog();
                            
                            try {
                                // A retisok of 0 means the server refused the value, and its
                                // "error" string is shown while the screen stays open.
                                if(result.getInt("retisok") == 0){
                                    String errMsg = result.getString("error");
                                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                                }else{
                                    // Runs only after the server accepted the value. parseInt
                                    // needs the entered text to be a whole number within int
                                    // range.
                                    user.reUid = Integer.parseInt(reUid);
                                    updateSuccess();
                                }
                                
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "服务器返回数据错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                
            });
        }
        
    }
    
    /**
     * The broadcast uses the login action and carries the update action as its "action" extra, so
     * a receiver for the login action can tell an update apart.
     */
    private void refreshUserData(){
        
        Global.curr.setUser(user);
        
        // 发送广播改变用户信息
        Intent intent = new Intent();
        intent.setAction("com.diaoyu365.user.login");
        intent.putExtra("action", "com.diaoyu365.user.update");
        sendBroadcast(intent);
    }
    
    private void updateSuccess(){
        
        Global.curr.setUser(user);
        
        refreshUserData();
        
        Toast.makeText(getApplicationContext(), "成功", Toast.LENGTH_SHORT).show();
        
        // Closing here means the locked state from checkCanUpdate is only seen the next time the
        // screen opens.
        finish();
    }
}
