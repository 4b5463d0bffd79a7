package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * SharedPreferences操作工具类
 * 
 * 
 */
public class SharedPreferencesUtils {
	/**
	 * 存string
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveStringData(Context context, String key, String value) {
		// The short overloads all use the "config" file, so values saved here are only seen by
		// readers using that same file name.
		saveStringData(context, "config", key, value);
	}

	/**
	 * 存String
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @param value
	 */
	public static void saveStringData(Context context, String file, String key,
			String value) {
		SharedPreferences sp = getSharedPreferences(context, file);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit() writes synchronously and blocks the calling thread until the value is on disk.
		// Its success flag is dropped.
		editor.commit();
	}

	/**
	 * 取String
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getStringData(Context context, String key) {
		return getStringData(context, "config", key);
	}

	/**
	 * 取String
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @return
	 */
	public static String getStringData(Context context, String file, String key) {
		SharedPreferences sp = getSharedPreferences(context, file);
		// A missing key reads back as "", so callers cannot tell an absent key from a stored empty
		// string.
		return sp.getString(key, "");
	}

	/**
	 * 存Set<String>
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveSetStringData(Context context, String key,
			Set<String> value) {
		saveSetStringData(context, "config", key, value);
	}

	/**
	 * 存Set<String>
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @param value
	 */
	public static void saveSetStringData(Context context, String file,
			String key, Set<String> value) {
		SharedPreferences sp = getSharedPreferences(context, file);
		SharedPreferences.Editor editor = sp.edit();
		editor.putStringSet(key, value);
		editor.commit();
	}

	/**
	 * 取Set<String>
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static Set<String> getStringSetData(Context context, String key) {
		return getStringSetData(context, "config", key);
	}

	/**
	 * 取Set<String>
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @return
	 */
	public static Set<String> getStringSetData(Context context, String file,
			String key) {
		SharedPreferences sp = getSharedPreferences(context, file);
		// Unlike the string getter, a missing key gives null here. Callers must not modify the
		// returned set, because it may be the instance held by the preferences.
		return sp.getStringSet(key, null);
	}

	/**
	 * 存int
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveIntData(Context context, String key, int value) {
		saveIntData(context, "config", key, value);
	}

	/**
	 * 存int
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @param value
	 */
	public static void saveIntData(Context context, String file, String key,
			int value) {
		SharedPreferences sp = getSharedPreferences(context, file);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 取int
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getIntData(Context context, String key) {
		return getIntData(context, "config", key);
	}

	/**
	 * 取int
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @return
	 */
	public static int getIntData(Context context, String file, String key) {
		SharedPreferences sp = getSharedPreferences(context, file);
		// A missing key reads as 0, the same as a stored 0. Use getDefaultIntData when 0 is a
		// meaningful value.
		return sp.getInt(key, 0);
	}

	/**
	 * 取int
	 * 
	 * @param context
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getDefaultIntData(Context context, String key,
			int defValue) {
		return getDefaultIntData(context, "config", key, defValue);
	}

	/**
	 * 取int
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getDefaultIntData(Context context, String file,
			String key, int defValue) {
		SharedPreferences sp = getSharedPreferences(context, file);
		// defValue is returned only when the key is absent, not when the stored value is 0.
		return sp.getInt(key, defValue);
	}

	/**
	 * 存long
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveLongData(Context context, String key, long value) {
		saveLongData(context, "config", key, value);
	}

	/**
	 * 存long
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @param value
	 */
	public static void saveLongData(Context context, String file, String key,
			long value) {
		SharedPreferences sp = getSharedPreferences(context, file);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * 取long
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getLongData(Context context, String key) {
		return getLongData(context, "config", key);
	}

	/**
	 * 取long
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @return
	 */
	public static long getLongData(Context context, String file, String key) {
		SharedPreferences sp = getSharedPreferences(context, file);
		// A missing key reads as 0L.
		return sp.getLong(key, 0);
	}

	/**
	 * 存float
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveFloatData(Context context, String key, float value) {
		saveFloatData(context, "config", key, value);
	}

	/**
	 * 存float
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @param value
	 */
	public static void saveFloatData(Context context, String file, String key,
			float value) {
		SharedPreferences sp = getSharedPreferences(context, file);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 取float
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static float getFloatData(Context context, String key) {
		return getFloatData(context, "config", key);
	}

	/**
	 * 取float
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @return
	 */
	public static float getFloatData(Context context, String file, String key) {
		SharedPreferences sp = getSharedPreferences(context, file);
		// A missing key reads as 0f.
		return sp.getFloat(key, 0);
	}

	/**
	 * 存boolean
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveBooleanData(Context context, String key,
			boolean value) {
		saveBooleanData(context, "config", key, value);
	}

	/**
	 * 存boolean
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @param value
	 */
	public static void saveBooleanData(Context context, String file,
			String key, boolean value) {
		SharedPreferences sp = getSharedPreferences(context, file);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 取boolean
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getBooleanData(Context context, String key) {
		return getBooleanData(context, "config", key);
	}

	/**
	 * 取boolean
	 * 
	 * @param context
	 * @param file
	 * @param key
	 * @return
	 */
	public static boolean getBooleanData(Context context, String file,
			String key) {
		SharedPreferences sp = getSharedPreferences(context, file);
		// A missing key reads as false, the same as a stored false.
		return sp.getBoolean(key, false);
	}

	/**
	 * Every getter and setter goes through here. Reading a key with a getter of a different type
	 * than it was saved with throws ClassCastException, e.g. getIntData on a key written by
	 * saveLongData.
	 */
	private static SharedPreferences getSharedPreferences(Context context,
			String file) {
		// MODE_PRIVATE limits the file to this app. Each distinct file name is a separate store.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}
}
