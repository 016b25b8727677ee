package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the old WeChat SDK (a payment service, not rebuilt). There is no WeChat here: a
 * payment request is answered, as WeChat answers, by opening the app's own
 * &lt;package&gt;.wxapi.WXPayEntryActivity, whose handleIntent reads the answer. The answer is always
 * "cancelled, not paid", unless a test has called setPaidForTest(true), the only way to get a paid
 * answer. Other requests are refused.
 */
public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "stub_wx_err_code";
    private static volatile boolean paidForTest;

    /** Test hook: makes the following payment requests answer paid (true) or not paid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent answer = new Intent();
                answer.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                answer.putExtra(EXTRA_ERR_CODE, paidForTest ? BaseResp.ERR_OK : BaseResp.ERR_USER_CANCEL);
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_COMM);
                resp.errStr = resp.errCode == BaseResp.ERR_OK ? "" : "not paid: no WeChat on this device";
                handler.onResp(resp);
                return true;
            }
        };
    }
}
