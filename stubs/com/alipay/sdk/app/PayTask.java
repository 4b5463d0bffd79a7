package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay payment task: no payment can be made here, so every order is answered
 * unpaid (resultStatus "6001", as a cancelled payment).
 */
public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "unpaid order from " + activity.getPackageName() + " on thread "
                + Thread.currentThread().getName() + ": " + orderInfo);
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "no payment service: unpaid");
        result.put("result", "");
        return result;
    }
}
