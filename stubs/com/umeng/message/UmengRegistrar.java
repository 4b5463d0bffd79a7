package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng's registrar: the registration id that PushAgent made for this install, or "".
 */
public class UmengRegistrar {

    static final String PREFS = "umeng_push";
    static final String KEY = "registration_id";

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }
}
