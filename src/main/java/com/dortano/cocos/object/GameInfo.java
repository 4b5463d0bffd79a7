/*
 * Gathers device and build facts about the running game into one shared record that other code
 * reads through getInstance(). initGameInfo fills most fields from the Context, from AndroidUtil
 * helpers and from platform services, then logs a summary and returns the shared object. uid and
 * token are changed only through their setters. Any setter can overwrite a value later, so a read
 * returns whatever was stored last.
 */
package com.dortano.cocos.object;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.dortano.cocos.library.utils.AndroidUtil;

import java.io.Serializable;

public class GameInfo implements Serializable {
    private static final long serialVersionUID = 4780851353633494437L;
    /**
     * These start as empty strings, so their getters return "" rather than null until a setter
     * stores something else.
     */
    private String macAddr = "", versionCode = "", versionName = "", uid = "", token = "", channel = "", iMEI = "";
    private String gameName = "", gameExternalStorageDirectory = "", packagePath = "";
    private long freeSpaceOnSd;
    /**
     * Unlike the strings above, androidId and model have no initial value and read as null until
     * initGameInfo or a setter runs.
     */
    private String androidId;
    private String model;

    /**
     * Created eagerly when the class loads; with the private constructor below, getInstance()
     * hands every caller this one object.
     */
    private static GameInfo gameInfo = new GameInfo();

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private GameInfo() {
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }

    public String getGameExternalStorageDirectory() {
        return gameExternalStorageDirectory;
    }

    /**
     * 该游戏的扩展存储目录前缀
     *
     * @param gameExternalStorageDirectory
     */
    public void setGameExternalStorageDirectory(String gameExternalStorageDirectory) {
        this.gameExternalStorageDirectory = gameExternalStorageDirectory;
    }

    public long getFreeSpaceOnSd() {
        return freeSpaceOnSd;
    }

    public void setFreeSpaceOnSd(long freeSpaceOnSd) {
        this.freeSpaceOnSd = freeSpaceOnSd;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIMEI() {
        return iMEI;
    }

    public void setIMEI(String imei) {
        iMEI = imei;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String _uid) {
        uid = _uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String _token) {
        token = _token;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String _versionName) {
        versionName = _versionName;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String _macAddr) {
        macAddr = _macAddr;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String _versionCode) {
        versionCode = _versionCode;
    }

    public String getGameChannel() {
        return channel;
    }

    public void setGameChannel(String _channel) {
        channel = _channel;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public static GameInfo getInstance() {
        return gameInfo;
    }

    /**
     * 主要用来初始化游戏的配置并输出游戏启动的日志
     *
     * @param context
     * @param gameSimpleName 游戏的简称
     * @return
     */
    public GameInfo initGameInfo(Context context, String gameSimpleName) {
        // Resolves the game's external storage prefix from the short name; the value is stored and
        // also written to the log at the end.
        String gameExternalStorageDirectory = AndroidUtil.getGameExternalStorageDirectory(context, gameSimpleName);

        // A null or empty result becomes "", so the stored prefix is never null.
        if (TextUtils.isEmpty(gameExternalStorageDirectory))
            gameExternalStorageDirectory = "";
        getInstance().setGameExternalStorageDirectory(gameExternalStorageDirectory);
        getInstance().setFreeSpaceOnSd(AndroidUtil.getFreeSpaceOnSd());
        getInstance().setMacAddr(AndroidUtil.getLocalMacAddress(context));
        // The channel is read from the manifest meta-data key UMENG_CHANNEL and stored as
        // returned, without the empty check used for the storage directory.
        String channel = AndroidUtil.getApplicationMetaDataFromAndroidManifestFile(context, "UMENG_CHANNEL");
        getInstance().setGameChannel(channel);
        // Stays 0 if the lookup throws, so a failure is stored as the string "0" and
        // initialisation carries on.
        int versionCode = 0;
        try {
            versionCode = AndroidUtil.getVersionCode(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(GameInfo.class.getSimpleName(), "获取versionCode失败");
        }
        getInstance().setPackagePath(context.getPackageCodePath());
        getInstance().setVersionCode(String.valueOf(versionCode));
        getInstance().setVersionName(AndroidUtil.getVersionName(context));
        // The game name is the application label as resolved by the package manager, trimmed of
        // surrounding whitespace.
        getInstance().setGameName(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString().trim());
        /********* 获取设备信息--设备IMEI ****/
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneid = tm.getDeviceId();
        getInstance().setIMEI(phoneid);

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // androidId and model are set on the receiver rather than through getInstance(); when
        // called as getInstance().initGameInfo(...), both name the same object.
        setAndroidId(android_id);
        setModel(Build.MODEL);
        Log.i(context.getClass().getSimpleName(), "channel is [" + channel + "],GameExternalStorageDirectory=" + gameExternalStorageDirectory + "-->freeSpaceOnSd=" + getInstance().getFreeSpaceOnSd() + ",packagePath=" + getInstance().getPackagePath());
        // Returns the shared instance rather than the receiver, so callers can chain getters on
        // the filled record.
        return getInstance();
    }
}
