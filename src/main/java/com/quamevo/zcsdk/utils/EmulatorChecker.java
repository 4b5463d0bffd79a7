package com.quamevo.zcsdk.utils;

import android.app.Activity;
import android.os.Build;

import java.util.Locale;

/**
 * Tells an emulator from a device by the build properties emulator images carry.
 */
public class EmulatorChecker {
	private static final String[] EMULATOR_MARKS = { "generic", "emulator", "sdk", "goldfish",
			"ranchu", "vbox", "genymotion" };

	private Activity mActivity;

	public EmulatorChecker(Activity activity) {
		mActivity = activity;
	}

	public boolean isEmulator() {
		String[] properties = { Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER,
				Build.HARDWARE, Build.PRODUCT, Build.DEVICE, Build.BRAND };
		for (String property : properties) {
			if (property == null) {
				continue;
			}
			String value = property.toLowerCase(Locale.US);
			for (String mark : EMULATOR_MARKS) {
				if (value.contains(mark)) {
					LogUtils.d("emulator mark \"" + mark + "\" in " + property);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Drops the activity so the checker holds no reference to it.
	 */
	public void clean() {
		mActivity = null;
	}
}
