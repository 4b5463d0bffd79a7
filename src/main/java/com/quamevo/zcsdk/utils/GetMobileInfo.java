/*
 * Reads device identifiers and hardware details. getUniqueId returns a cached identifier; on first
 * use it takes the Android ID or, failing that, the telephony device ID, and saves it under
 * UNIQUEID. getDeviceInfo packs the Android ID, device ID, MAC address and build fields into a
 * JSON string. From API level 23 (M) on, the device ID is read only inside a permission callback,
 * and a denial finishes the activity and exits the process.
 */
package com.quamevo.zcsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.listener.PermissionsResultAction;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取手机信息类
 * 
 */
public class GetMobileInfo {

    private TelephonyManager tm;
    private String iCCID;
    private String ieme;
    private String iMSI;
    /**
     * uid and ieme are fields rather than locals because the anonymous permission callbacks assign
     * them, and Java forbids inner classes from assigning captured local variables.
     */
    private String uid;

    public String getUniqueId(final Activity context) {

        // A non-empty stored value skips all lookups, so the identifier stays the same once saved
        // even if the Android ID later changes.
        uid = SharedPreferencesUtils.getStringData(context, "UNIQUEID");
        if (TextUtils.isEmpty(uid)) {
            uid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // An empty Android ID falls back to the telephony device ID.
            if (TextUtils.isEmpty(uid)){
                final TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // uid is tested and saved right after this request returns, so only a value
                    // the callback has already assigned by then gets persisted.
                    ZCGameSDK.getInstance().requestPermissionsIfNecessary(context, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            uid = tm.getDeviceId();
                        }

                        @Override
                        public void onDenied(String permission) {
                            LogUtils.d("denied permission: " + permission);
                            uid = "";
                            // A denial ends the activity and terminates the whole process, not
                            // just this lookup.
                            context.finish();
                            System.exit(0);
                        }
                    });
                } else {
                    uid = tm.getDeviceId();
                }
            }
            // Null is turned into an empty string before saving. An empty saved value still counts
            // as missing on the next call, so the lookup is repeated then.
            if (TextUtils.isEmpty(uid)) {
                uid = "";
            }
            SharedPreferencesUtils.saveStringData(context, "UNIQUEID", uid);
        }
        return uid;
    }

    public String getDeviceInfo(final Activity context) {
        String uuid = "";
        String idfa = "";

        String androidid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidid)) {
            androidid = "";
        }

        // Assigned to the shared field, which getICCID, getIMSI and getIMEI also overwrite.
        tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        ieme = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A denial of either permission ends the process. As in getUniqueId, ieme is copied
            // into the JSON right after this call returns, so a later callback changes only the
            // field.
            ZCGameSDK.getInstance().requestPermissionsIfNecessary(context, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                @Override
                public void onGranted() {
                    ieme = tm.getDeviceId();
                }

                @Override
                public void onDenied(String permission) {
                    ieme = "";
                    LogUtils.e("denied permission: " + permission);
                    context.finish();
                    System.exit(0);
                }
            });
        } else {
            ieme = tm.getDeviceId();
        }
        if (TextUtils.isEmpty(ieme)) {
            ieme = "";
        }
        String mac = getMacID(context);
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        String ver = Build.VERSION.RELEASE;

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uuid", uuid);
            jsonObj.put("idfa", idfa);
            jsonObj.put("androidid", androidid);
            jsonObj.put("ieme", ieme);
            jsonObj.put("mac", mac);
            jsonObj.put("brand", brand);
            jsonObj.put("model", model);
            jsonObj.put("ver", ver);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * 获取 mac 地址
     */
    private String getMacID(Context context) {
        /**获取wifi的mac*/
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The MAC reported by Wi-Fi is tried first; only a null or empty result triggers the
        // interface-file fallbacks.
        String Mac = info.getMacAddress();
        /**失败的话用其他的方法获取Android mac地址*/
        if (Mac == null || Mac.length() == 0) {
            LogUtils.i("GetMobileInfo", "获取android mac地址失败");
            try {
                // The file is read with a single read of up to 8192 bytes, and the text is used as
                // read, without trimming.
                String path = "sys/class/net/wlan0/address";
                File fl = new File(path);
                if (fl.exists()) {
                    FileInputStream fis = new FileInputStream(path);
                    byte[] buffer = new byte[8192];
                    int byteCount = fis.read(buffer);
                    if (byteCount > 0)
                        Mac = new String(buffer, 0, byteCount, "utf-8");
                    fis.close();
                }
                if (Mac == null || Mac.length() == 0) {
                    path = "sys/class/net/eth0/address";
                    // Opened without an existence check, so a missing eth0 file throws into the
                    // catch below, which returns the fixed all-zero address.
                    FileInputStream eth0Stream = new FileInputStream(path);
                    byte[] eth0Buffer = new byte[8192];
                    int eth0ByteCount = eth0Stream.read(eth0Buffer);
                    if (eth0ByteCount > 0) {
                        Mac = new String(eth0Buffer, 0, eth0ByteCount, "utf-8");
                    }
                    eth0Stream.close();
                }
                LogUtils.d("mac***eth0**mac11**为" + Mac);
                if (Mac.length() == 0 || Mac == null) {
                    Mac = "";
                }
            } catch (Exception e) {
                LogUtils.e("mac exception :" + e.toString());
                Mac = "00:00:00:00:00:00";
            }
        }
        return Mac;
    }

    /**
     * Unlike getUniqueId and getDeviceInfo, these three getters request no permission themselves,
     * so the caller must already hold phone-state access. Each one fetches the manager again and
     * overwrites its shared field.
     */
    public String getICCID(Context context) {
        tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        iCCID = tm.getSimSerialNumber();
        LogUtils.d("ICCID: " + iCCID);
        return iCCID;
    }

    public String getIMSI(Context context) {
        tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        iMSI = tm.getSubscriberId();
        LogUtils.d("IMSI: " + iMSI);

        return iMSI;
    }

    public String getIMEI(Context context) {
        tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        ieme = tm.getDeviceId();
        LogUtils.d("ICCID: " + ieme);

        return ieme;
    }

}
