/*
 * Drives a get-code button: a click with a non-empty mobile number starts a countdown and requests
 * a verification SMS for that number and type. While canGetCode is false, clicks are ignored; a
 * Handler ticks once a second, updating the label, and restores the button when the count reaches
 * zero. init must run before any click, and setLimitTime before a send to change the length.
 */
package com.solvara.diaoyu.pressenter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import org.json.JSONObject;

/**
 * 验证码按钮的逻辑处理
 */
public class VerifyPresenter extends BasePresenter implements View.OnClickListener {
    private Button button;
    private EditText etMobile;
    private boolean canGetCode = true;
    private int limitTime = 60;//单位秒
    /**
     * Configured length; limitTime is the running counter, reset from this on each send.
     */
    private int totalTime = limitTime;
    private int type; //短信类型
    private Handler handler = new Handler();

    public VerifyPresenter(Context context) {
        super(context);
    }

    public void init(Button button, EditText editText, int type) {
        this.button = button;
        this.etMobile = editText;
        this.type = type;
        enableStatus();
        addEventListeners();
    }

    public void setLimitTime(int limitTime) {
        this.limitTime = limitTime;
        this.totalTime = limitTime;
    }

    private void enableStatus() {
        button.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.button_blue_rect));
    }

    private void disableStatus() {
        button.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.btn_bg_gray));
    }

    private void addEventListeners() {
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (canGetCode) {
            sendValideCode();
        }
    }

    @Override
    public void destroy() {
        // A zero count makes the next pending tick restore the button and stop instead of
        // reposting, so that tick never touches the nulled handler.
        limitTime = 0;
        handler = null;
        super.destroy();
    }

    private void sendValideCode() {
        String mobile = etMobile.getText().toString();
        // Only an empty field is rejected; no format check is made here.
        if (mobile.equals("")) {
            Toast.makeText(mContext, "电话为空", Toast.LENGTH_SHORT).show();
        } else {
            canGetCode = false;
            // Trace with 60: the label shows 60 at once, then 59 down to 1 each second, and the
            // first tick that finds 0, about 60 seconds after the click, re-enables the button.
            limitTime = totalTime;
            refreshGetCodeStatus();
            limitTime --;
            startTickCode();
            disableStatus();
            // The countdown starts before this request and runs whatever its outcome, since the
            // callback overrides only success and does nothing there.
            ServerHttp.getInstance().sendGet("https://www.fishapp.example/api/captcha/send.html?mobile=" + mobile + "&type=" + type, new ServerCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    super.success(jsonObject);
                }
            });
        }
    }

    private void startTickCode() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (limitTime <= 0) {
                    setCanClick();
                }else {
                    handler.postDelayed(this, 1000);
                    refreshGetCodeStatus();
                    limitTime --;
                }
            }
        }, 1000);
    }

    /**
     * 刷新获取验证码文本
     */
    private void refreshGetCodeStatus() {
        button.setTextColor(mContext.getResources().getColor(R.color.white));
        button.setText("剩余 (" + limitTime + ") 秒");
    }

    /**
     * 恢复至可点击状态
     */
    private void setCanClick() {
        canGetCode = true;
        enableStatus();
        button.setTextColor(mContext.getResources().getColor(R.color.white));
        button.setText("获取验证码");
    }
}
