package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent: it logs each custom event and keeps the ones it was
 * given in {@link #events} (id, then its parameters) instead of sending them.
 */
public class MobclickAgent {

    public static final List<Object[]> events = new ArrayList<Object[]>();

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, new HashMap<String, String>());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i("MobclickAgent", "event " + eventId + " " + map);
        events.add(new Object[] { eventId, map });
    }
}
