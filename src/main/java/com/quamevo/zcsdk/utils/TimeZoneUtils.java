package com.quamevo.zcsdk.utils;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {

	/**
	 * The device's current offset from GMT, e.g. "GMT+08:00" or "GMT-05:00".
	 */
	public static String getCurrentTimeZone() {
		int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offsetMinutes < 0 ? '-' : '+';
		offsetMinutes = Math.abs(offsetMinutes);
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
	}
}
