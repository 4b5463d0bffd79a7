package com.umeng.message;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Umeng push agent: enabling push makes one registration id per install,
 * keeps it where UmengRegistrar reads it, and hands it to the callback.
 */
public class PushAgent {

    private final Context context;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
        Log.i("PushAgent", "app start");
    }

    public void setDebugMode(boolean debug) {
        Log.i("PushAgent", "debug mode " + debug);
    }

    public void enable(IUmengRegisterCallback callback) {
        String id = UmengRegistrar.getRegistrationId(context);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(UmengRegistrar.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(UmengRegistrar.KEY, id).apply();
        }
        callback.onRegistered(id);
    }
}
