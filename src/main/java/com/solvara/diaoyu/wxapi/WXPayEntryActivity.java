package com.solvara.diaoyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with its answer to a payment request. The answer is relayed to
 * Payment's receiver as the broadcast "com.diaoyu365.com.recharge.succ" with action success, fail
 * (with message) or cancel, and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, null).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("com.diaoyu365.com.recharge.succ");
        if (resp.errCode == BaseResp.ERR_OK) {
            intent.putExtra("action", "success");
        } else if (resp.errCode == BaseResp.ERR_USER_CANCEL) {
            intent.putExtra("action", "cancel");
        } else {
            intent.putExtra("action", "fail");
            intent.putExtra("message", resp.errStr);
        }
        sendBroadcast(intent);
        finish();
    }
}
