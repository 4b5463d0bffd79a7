/*
 * Shows centred toasts through one shared Toast instance, gated on the configured log level, so a
 * new message replaces the text of the toast already on screen instead of stacking.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示工具类
 * 
 * 
 */
public class ToastUtils {

	/**
	 * Created on the first call with that call's context and then reused by all three methods.
	 */
	private static Toast toast = null;

	/**
	 * 短时间显示Toast
	 * 
	 * @param context
	 * @param content
	 */
	public static void shortShow(Context context, String content) {
		// Shows only when the level is below Log.DEBUG (3), which means at Log.VERBOSE (2).
		if (Config.getInstance().getLogLevel() < Log.DEBUG) {
			if (toast == null) {
				toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			} else {
				// A reused toast gets the duration of the method that shows it.
				toast.setText(content);
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);

			toast.show();
		}
	}

	/**
	 * 短时间显示Toast
	 * 
	 * @param context
	 * @param content
	 */
	public static void alwaysShortShow(Context context, String content) {
		// Uses Log.INFO (4) as the bound, so it also shows at Log.DEBUG, where shortShow stays
		// silent.
		if (Config.getInstance().getLogLevel() < Log.INFO) {
			if (toast == null) {
				toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			} else {
				toast.setText(content);
				toast.setDuration(Toast.LENGTH_SHORT);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param context
	 * @param content
	 */
	public static void longShow(Context context, String content) {
		if (Config.getInstance().getLogLevel() < Log.DEBUG) {
			if (toast == null) {
				toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
			} else {
				toast.setText(content);
				toast.setDuration(Toast.LENGTH_LONG);
			}
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

}
