package com.quamevo.zcsdk.utils;

import android.util.Log;

/**
 * SDK log. Debug and info lines show only while Config's log level is below Log.DEBUG
 * (setLogLevel(0) turns them on, setLogLevel(3) off); warnings and errors always show.
 */
public class LogUtils {
	private static final String TAG = "ZCGameSDK";

	private static boolean isDebugOn() {
		return Config.getInstance().getLogLevel() < Log.DEBUG;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebugOn())
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebugOn())
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
