package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the float ball stands: its position and whether it sits on the right edge, kept in the
 * Config.PERFERENCE_NAME preferences.
 */
public class PreferebceManager {
	private final SharedPreferences mPreferences;

	public PreferebceManager(Context context) {
		mPreferences = context.getSharedPreferences(Config.PERFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public float getFloatX() {
		return mPreferences.getFloat(Config.PREF_KEY_FLOAT_X, 0);
	}

	public void setFloatX(float x) {
		mPreferences.edit().putFloat(Config.PREF_KEY_FLOAT_X, x).apply();
	}

	public float getFloatY() {
		return mPreferences.getFloat(Config.PREF_KEY_FLOAT_Y, 0);
	}

	public void setFloatY(float y) {
		mPreferences.edit().putFloat(Config.PREF_KEY_FLOAT_Y, y).apply();
	}

	public boolean isDisplayRight() {
		return mPreferences.getBoolean(Config.PREF_KEY_IS_RIGHT, false);
	}

	public void setDisplayRight(boolean right) {
		mPreferences.edit().putBoolean(Config.PREF_KEY_IS_RIGHT, right).apply();
	}
}
