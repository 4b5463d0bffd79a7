/*
 * Static helpers that read device and package facts through a Context: the app's external files
 * folder, free external storage, the Wi-Fi MAC address, manifest meta-data and the package's
 * version. The methods share no state and can be called in any order. Lookups of the app's own
 * package catch NameNotFoundException, except getVersionCode, which passes it on.
 */
package com.dortano.cocos.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class AndroidUtil {

    /**
     * The game's folder on external storage (created when missing), or null when there is none.
     */
    public static String getGameExternalStorageDirectory(Context context, String gameSimpleName) {

        // getExternalFilesDir(null) is the app's own folder on external storage, and is null when
        // that storage is not available.
        File root = context.getExternalFilesDir(null);
        if (root == null)
            return null;
        File dir = new File(root, gameSimpleName);
        // mkdirs is only tried when the folder is missing, and a failed create gives null rather
        // than a path to a folder that does not exist.
        if (!dir.exists() && !dir.mkdirs())
            return null;
        return dir.getAbsolutePath();
    }

    /**
     * Free bytes on external storage.
     */
    public static long getFreeSpaceOnSd() {

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static String getLocalMacAddress(Context context) {

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // With no Wi-Fi service or no connection info the result is the empty string, not null;
        // otherwise getMacAddress's value is returned as it is.
        return info == null ? "" : info.getMacAddress();
    }

    /**
     * A meta-data value of the application in AndroidManifest.xml, or null when it is absent.
     */
    public static String getApplicationMetaDataFromAndroidManifestFile(Context context, String key) {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null)
                return null;
            Object value = info.metaData.get(key);
            // String.valueOf turns numeric or boolean meta-data into text, so a manifest integer 3
            // comes back as "3".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {

        // Unlike getVersionName, this call does not catch a missing package, so callers must
        // handle NameNotFoundException.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getVersionName(Context context) {

        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package gives "" rather than null.
            return "";
        }
    }
}
