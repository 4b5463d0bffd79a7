package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Testin crash-report agent: it logs what it is given.
 */
public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
        Log.i("TestinAgent", "init " + appKey + " channel " + channel);
    }
}
