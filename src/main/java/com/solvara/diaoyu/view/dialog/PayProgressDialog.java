/*
 * Non-cancelable progress dialog that polls the server for an order's status. onCreate fetches the
 * user from Global and sets up the layout, and setCallBack stores the listener and order id and
 * starts the first delayed tick. Each tick decrements limitTime and either gives up or sends a
 * checkOrder GET. A success status calls the listener and dismisses the dialog; any other status
 * schedules another tick.
 */
package com.solvara.diaoyu.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvara.diaoyu.R;
import com.solvara.diaoyu.collect.user.User;
import com.solvara.diaoyu.config.Global;
import com.solvara.diaoyu.cusinterface.OnCallBackListener;
import com.solvara.diaoyu.network.ServerCallback;
import com.solvara.diaoyu.network.ServerHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProgressDialog extends ProgressDialog {
    private User user;
    private OnCallBackListener callBck = null;
    private TextView txtDesc;
    private String orderId;
    /**
     * This is the tick budget: starting at 5, the fifth tick brings it to 0 and ends polling, so
     * at most four queries are sent.
     */
    private int limitTime = 5;
    public PayProgressDialog(Context context) {
        super(context);
    }

    public PayProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read here because sendQueryOrder puts user.uid in the request.
        user = Global.curr.getUser(true);
        init();
    }

    public void init() {
        // The back key and outside touches cannot close the dialog; only paySuccess or payFail
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_fish_progress);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        txtDesc = (TextView) findViewById(R.id.tv_load_dialog);
    }
    public void setCallBack(OnCallBackListener callBackListener, String order_id)
    {
        callBck = callBackListener;
        orderId = order_id;
        tickQuery();
    }
    @Override
    public void show() {
        super.show();
    }
    // Polls the order status once a second until it succeeds or the attempts run out
    private void tickQuery()
    {
        // Each tick posts one runnable on a new Handler, and the next tick is chained after a
        // non-success reply rather than run on a fixed timer.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                limitTime --;
                // The runnable uses txtDesc, which init assigns during onCreate.
                txtDesc.setText("交易处理中");
                if(limitTime == 0)
                {
                    payFail();
                }else{
                    sendQueryOrder();
                }
            }
        }, 1000);
    }
    private void sendQueryOrder()
    {
        ServerHttp.getInstance().sendGet("https://www.fishing-app.example/api/goods/checkOrder.html?uid=" + user.uid + "&order_id=" + orderId + "&goods_type=20", new ServerCallback() {
            @Override
            public void success(JSONObject result) {
                super.success(result);
                try {
                    if(result.getString("status").equals("success"))
                    {
                        paySuccess();
                    }else{
                        tickQuery();
                    }
                } catch (JSONException e) {
                    // A JSON error ends the loop, because neither another tick nor dismiss
                    // follows.
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    private void paySuccess()
    {
        // callBck is set in setCallBack, the only path that starts polling, so it is present by
        // the time a success arrives.
        callBck.callBack();
        dismiss();
    }
    private void payFail()
    {
        dismiss();
    }
}
