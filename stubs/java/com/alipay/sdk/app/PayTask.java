package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask (a payment service, not rebuilt). payV2 never charges anything: it
 * answers "not paid" (resultStatus 6001, the user left the payment) unless a test has called
 * setPaidForTest(true), the only way to get a paid answer (9000).
 */
public class PayTask {

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** Test hook: makes the following payV2 calls answer paid (true) or not paid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paidForTest ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paidForTest ? "" : "not paid: no payment service on this device");
        return result;
    }
}
