package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng game analytics agent: it logs what it is given.
 */
public class UMGameAgent {

    public static boolean initialised;

    public static void setDebugMode(boolean debug) {
        Log.i("UMGameAgent", "debug mode " + debug);
    }

    public static void init(Context context) {
        initialised = true;
        Log.i("UMGameAgent", "init " + context.getPackageName());
    }

    public static void onResume(Context context) {
        Log.i("UMGameAgent", "resume");
    }

    public static void onPause(Context context) {
        Log.i("UMGameAgent", "pause");
    }
}
