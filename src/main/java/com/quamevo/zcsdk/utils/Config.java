/*
 * Process-wide settings singleton, created lazily by getInstance. It holds switches such as debug
 * mode, region code, language suffix, log level, payment options and an optional pinged host. Its
 * URL builders read these switches at call time: debug mode selects a fixed alternative host, and
 * otherwise a host set through setPingUrl takes precedence over the region's default. It also
 * exposes preference key names, integer codes, region-based rewriting of key strings and one value
 * kept encrypted in shared preferences.
 */
package com.quamevo.zcsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.quamevo.zcsdk.bean.ZGameRegion;

public class Config {
	public static final int plantform=2;
	/**
	 * volatile so that a thread reading a non-null instance outside the lock sees a fully built
	 * object.
	 */
	private static volatile Config instance = null;
	private static Object INSTANCE_LOCK = new Object();
	
	public static final String sdkFloatVersion="1.3.5";
	public static final int serverVersion=2;
	public static final String PRODUCT_ID = "product_id";
    /**
     * 用户未读消息标识
     */
    public boolean mHasUnreadMsg = false;
	public static Config getInstance() {
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				// Checked again under the lock so that two threads which both saw null create only
				// one instance.
				if (instance == null) {
					instance = new Config();
				}
			}
		}
		return instance;
	}
	
	public static final long POLLING_TIME_INTERVAL=300000;
	private boolean mIsDebug = false; // 是否是调试模式
	private int LOG_LEVEL=Log.DEBUG; // 日志 等级
    private String LANGUAGE_POSTFIX="en"; // 语言后缀
    private String mRegionCode = "US"; // RegionCode
    public static final String PREF_KEY_FLOAT_X="float_x";
	public static final String PREF_KEY_FLOAT_Y="float_y";
	public static final String PREF_KEY_DISPLAY_ON_HOME="display_on_home";
	public static final String PREF_KEY_IS_RIGHT="is_right";
	public static final String ACCOUNT="account";

    public static final int PAY_REDADY=0x42;
    public static final int PAY_INIT=0x43;
    public static final int PAY_PURCHASE_FINISHED=0x44;
    public static final int PAY_PURCHASE_CONSUMED=0x45;
    public static final int PAY_FAIL=0x46;
    public static final int PAY_CANCEL=0x48;
    public static final int PAY_SUCCESS=0x47;
    public static final int BIND_MOBILE=0x5d;
    public static final int FIND_USER=0x5e;
    public static final int MOBILE_REGIST=0x5f;
    public static final int WORK_ORDER=0x60;
    public static final int UPDATE_MOBILE_ACCOUNT=0x5c;
    public static final int USER_PROTOCAL=0x61;
    public static final int GAME_RECOMMEND=0x63;
    public static final int WAP_PAY=0x62;
    public static final String BANNER_PREFIX = "http://zcpub/banner/";



	public static final String PERFERENCE_NAME = "prefer_floating";
	public static final String PROTOCAL_PREFIX = "http://zcpub/";


	public static final int RECORD_MAX_NUM = 1000;
	private boolean mIsProtect=false;//是否保护
	private int payMethod=2;
    private int wechatPayStatus=1;

    /**
     * Computed once while the singleton is built, when mIsDebug still holds its initial false.
     * This field therefore keeps the non-debug address even after setDebugMode(true);
     * getPaySuccessUrl reflects the mode at call time.
     */
    public  String PAY_SUCCESS_URL=getPaySuccessUrl();

	private Config() {
		
	}

	public int getWechatPayStatus() {
		return wechatPayStatus;
	}

	public void setWechatPayStatus(int wechatPayStatus) {
		this.wechatPayStatus = wechatPayStatus;
	}

	/**
	 * Reads the preference whose name is the MD5 digest of "key" and passes that same digest to
	 * decrypt its value.
	 */
	public  String getKey(Context context){
		return EncryptUtils.decrypt(EncryptUtils.MD5("key"),SharedPreferencesUtils.getStringData(context,EncryptUtils.MD5("key")));
	}

	public  void setKey(Context context,String key){

			// Rewrites the stored value only when it differs from the decrypted current one, so an
			// unchanged key causes no preference write. A null key throws here.
			if (!key.equals(getKey(context))){
				SharedPreferencesUtils.saveStringData(context,EncryptUtils.MD5("key"),EncryptUtils.encrypt(EncryptUtils.MD5("key"),key));
			}

	}

	public int getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}

	public boolean isProtect() {
		return mIsProtect;
	}

	public void setProtect(boolean protect) {
		this.mIsProtect = protect;
	}

	public boolean isDebugMode() {
		return mIsDebug;
	}

	public void setDebugMode(boolean isDebugMode) {
		mIsDebug = isDebugMode;
	}
	
	public String getLanguagePostfix() {
		return LANGUAGE_POSTFIX;
	}

	public void setLanguagePostfix(String languagePostfix) {
		LANGUAGE_POSTFIX = languagePostfix;
	}

	public int getLogLevel() {
		return LOG_LEVEL;
	}

	public void setLogLevel(int logLevel) {
		LOG_LEVEL = logLevel;
	}

	public String getRegionCode() {
		return mRegionCode;
	}

	public void setRegionCode(String regionCode) {
		mRegionCode = regionCode;
	}

	/**
	 * SDK 版本号：版本_地区_屏幕方向_语言
     */
	public String getSDKVersion(Context context){
		// Example with the default region and language in portrait: sdkFloatVersion followed by
		// "_US_1_en". Each part is read at call time, so the setters change later results.
		StringBuilder sb = new StringBuilder();
		sb.append(sdkFloatVersion);
		sb.append("_");
		sb.append(getRegionCode());
		sb.append("_");
		sb.append(getScreenOriention(context));
		sb.append("_");
		sb.append(getLanguagePostfix());
		return sb.toString();
	}

	public String getPaySuccessUrl(){
		StringBuilder sb = new StringBuilder();
		if (isDebugMode()) {
			sb.append("https://192.168.21.34:12357/");
		}else {
			sb.append("https://pay.platform.sdk-host.example/");
		}
        sb.append("pay/syncreturn");
		sb.append("?");
		return sb.toString();
	}


	/**
	 * Portrait maps to 1. Any other orientation, including landscape and undefined, maps to 2.
	 */
	private static int getScreenOriention(Context context) {
        int screenOrientation;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenOrientation = 1;
        } else {
            screenOrientation = 2;
        }
        return screenOrientation;
    }
	/**
	 * Debug mode returns a fixed alternative host regardless of region or pinged host; otherwise
	 * the choice goes to getUrlByRegion.
	 */
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		if (isDebugMode()) {
			sb.append("https://192.168.21.34:12356/");
		}else {
			sb.append(getUrlByRegion());
		}
		return sb.toString();
	}

	private String getUrlByRegion() {
		String url="";
		// A host stored via setPingUrl overrides the region table. It is wrapped in the https
		// scheme and a trailing slash, so it must be a bare host name, not a full URL.
		if (!TextUtils.isEmpty(pingUrl)){
			url="https://"+pingUrl+"/";
		}else{
			LogUtils.d("getRegionCode()=="+getRegionCode());
			// Only two region codes have their own host. Every other code, including unrecognised
			// ones, falls through to the last branch.
			if (getRegionCode().equals(ZGameRegion.CHINESE_MAINLAND.value)) {
				url="https://uc.platform.sdk-host.example/";
			} else if (getRegionCode().equals(ZGameRegion.NORTH_AMERICA.value)) {
				url="https://enuc.platform.sdk-host.example/";
			} else {
				url="https://twuc.platform.sdk-host.example/";
			}
		}
		return  url;
	}

	private String pingUrl;

	private String backupPlanUrl = "https://ucdn.pt.example/ipselect/DR_IP";

	public String getBackupPlanUrl() {
		return backupPlanUrl;
	}

	public void setBackupPlanUrl(String backupPlanUrl) {
		this.backupPlanUrl = backupPlanUrl;
	}

	public void setPingUrl(String pingUrl) {
		this.pingUrl = pingUrl;
	}

	public boolean isChinaMainland() {
		return getRegionCode().equals(ZGameRegion.CHINESE_MAINLAND.value);
	}
	/**
	 * Outside mainland China, every occurrence of "mobile" becomes "mail"; for example,
	 * "bind_mobile" gives "bind_mail". Mainland keys are returned unchanged.
	 */
	public String getMobileKey(String key) {
		if (!getRegionCode().equals(ZGameRegion.CHINESE_MAINLAND.value)) {
			return key.replace("mobile", "mail");
		}
		return key;
	}
	/**
	 * In two regions, every "zgame" in the key is replaced with a region-specific word. Other
	 * regions get the key unchanged, and a key without "zgame" is never altered.
	 */
	public String getZgameKey(String key) {
		if (getRegionCode().equals(ZGameRegion.CHINESE_MAINLAND.value)) {
			return key.replace("zgame", "quamevo");
		} else if (getRegionCode().equals(ZGameRegion.CHINESE_GANGTAI.value)) {
			return key.replace("zgame", "zhanshun");
		}
		return key;
	}

    public boolean isHasUnreadMsg() {
		return mHasUnreadMsg;
	}

	public void setHasUnreadMsg(boolean mHasUnreadMsg) {
		this.mHasUnreadMsg = mHasUnreadMsg;
	}
}
