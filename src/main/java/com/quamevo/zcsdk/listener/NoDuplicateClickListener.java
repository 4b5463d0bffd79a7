/*
 * Forwards a click to onNoDulicateClick only if more than the delay has passed since the last
 * forwarded click.
 */
package com.quamevo.zcsdk.listener;

import android.app.Activity;
import android.view.View;

import java.util.Calendar;

/**
 * <li>Description:防止重复点击
 */
public abstract class NoDuplicateClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    private Activity context;

    public NoDuplicateClickListener(Activity context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The check is strictly greater. After a click is forwarded at 5000 ms, clicks at 5800 and
        // 6000 are dropped and one at 6001 passes. Dropped clicks leave lastClickTime unchanged.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDulicateClick(v);
        }
    }

    public abstract void onNoDulicateClick(View v);

}
