/*
 * Static facade behind the SDK that keeps process-wide state in static fields: app id, channel,
 * device ids, the logged-in user, the float window manager and the recommendation data. It
 * implements init, login and logout, Activity lifecycle hooks, role submission, the exit dialog,
 * customer service and four payment flows: Google Play, WeChat through PayPlugin, a WAP web page
 * and Alipay. Login state is a persisted "isActive" flag; most flows check it first, then read
 * session and authkey from mUserInfo. Requests are built by ZGameBase64, posted through
 * HttpManager to Config's base URL, and parsed by JsonUtils into lists that start with code and
 * message. Outcomes reach the game through ZCGameSDK's callback listener.
 */
package com.quamevo.zcsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.quamevo.zcsdk.LoginActivity;
import com.quamevo.zcsdk.bean.GameRecommendParams;
import com.quamevo.zcsdk.bean.Location;
import com.quamevo.zcsdk.bean.UserInfo;
import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.http.HttpManager;
import com.quamevo.zcsdk.http.ZCSSLSocketFactory;
import com.quamevo.zcsdk.http.ZGameHttpCallback;
import com.quamevo.zcsdk.listener.ZGameResponse;
import com.quamevo.zcsdk.ping.PingManager;
import com.quamevo.zcsdk.utils.AESEncryptUtils;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.GetMobileInfo;
import com.quamevo.zcsdk.utils.JsonUtils;
import com.quamevo.zcsdk.utils.LogUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.PreferebceManager;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.XmlParseUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;
import com.quamevo.zcsdk.view.AlertDialog;
import com.quamevo.zcsdk.view.DiyDialog;
import com.quamevo.zcsdk.view.FloatManager;
import com.quamevo.zcsdk.webview.WebViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKApi {

	/**
	 * Filled once by init from GetMobileInfo.getDeviceInfo and read back through getDeviceInfo;
	 * nothing in this class changes it afterwards.
	 */
	private static String deviceInfo;

	/**
	 * uid comes from GetMobileInfo.getUniqueId and packageName from the context in init. mAppId
	 * and mChannel are init arguments, though setmChannel can replace the channel later.
	 * mGameRoleData holds the JSON built by the last call to setGameRoleData.
	 */
	private static String uid, packageName, mAppId, mGameRoleData, mChannel;

	/**
	 * Source of the session and authkey for authenticated requests. doLogout clears it to null.
	 * The payment flows only check the isActive flag before dereferencing it, so the flag and this
	 * field must be kept in step.
	 */
	private static UserInfo mUserInfo;

	/**
	 * Set to true by the exit dialog's confirm button right after it runs cleanSDK. onDestory
	 * skips cleanup while it is true and then resets it, so one confirmed exit suppresses exactly
	 * one cleanup.
	 */
	private static boolean isCleaned = false;

	/**
	 * Created lazily by initFloatManager and reset to null by cleanSDK. Every user of the manager
	 * checks it for null first.
	 */
	private static FloatManager mFloatManager;

	/**
	 * Written only by getButtonInfo. It is null after a network failure, an unparsable reply or a
	 * non-zero code, and holds the parsed object only when the code is 0.
	 */
	private static GameRecommendParams gameRecommendParams;

	public static String getmChannel() {
		return mChannel;
	}

	public static void setmChannel(String mChannel) {
		SDKApi.mChannel = mChannel;
	}

	public static String getDeviceInfo() {
		return deviceInfo;
	}

	public static void setDeviceInfo(String deviceInfo) {
		SDKApi.deviceInfo = deviceInfo;
	}

	public static void setUid(String uid) {
		SDKApi.uid = uid;
	}

	public static String getUid() {
		return uid;
	}

	public static String getAppId() {
		return mAppId;
	}

	public static String getPackageName() {
		return packageName;
	}

	private static void setPackageName(String packageName) {
		SDKApi.packageName = packageName;
	}

	// 初始化SDK
	static void init(final Activity context, String appId, String appKey, String channel) {
		mAppId = appId;
		Config.getInstance().setKey(context, appKey);
		mChannel = channel;
		setPackageName(context.getPackageName());
		// 设备信息
		GetMobileInfo mobileInfo = new GetMobileInfo();
		setDeviceInfo(mobileInfo.getDeviceInfo(context));
		setUid(mobileInfo.getUniqueId(context));
		setIsActive(context, false);
		LogUtils.e("ZGame", "The init interface was called.");
		LogUtils.e("ZGame", "sdk version: 1.3.5");
	}

	// PING服务器
	static void ping(final Activity context, String[] ips, final ZGameResponse<String> response) {
		// Runs only when a network is available; offline, the method returns without ever calling
		// response. Otherwise PingManager picks one of the given addresses and response fires once
		// with its result.
		if (SDKApi.isNetworkConnected(context)) {
			PingManager manager = new PingManager(ips);
			manager.ping(new PingManager.PingManagerListener() {
				@Override
				public void onFinished(String url) {
					LogUtils.d("final ip: " + url);
					int code = 0;
					String msg = "get better domain success.";
					// An empty or null pick is reported as code 1 with an empty string rather than
					// null. Any non-empty address is reported as code 0.
					if (TextUtils.isEmpty(url)) {
						code = 1;
						msg = "get better domain failed.";
						url = "";
					}
					response.onResponse(code, msg, url);
				}
			});
		}
	}

	// 得到备用服务器的ip
	static void backupPlan(final Context context) {
		// Downloads a list of backup addresses into files/text/backupPlan.txt under the app's
		// private directory. It then pings them and stores the chosen one as Config's ping URL.
		// Nothing is returned; all results land in Config.
		String downloadUrl = Config.getInstance().getBackupPlanUrl();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
		httpUtils.download(downloadUrl, context.getFilesDir().getAbsolutePath() + "/text/" + "backupPlan.txt",
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> response) {
						File file = response.result;
						BufferedReader br;
						try {
							br = new BufferedReader(new FileReader(file));
							String s = "";
							String result = "";
							// Each line gets a trailing ";". For example, the lines "a" and "b"
							// become "a;b;".
							while ((s = br.readLine()) != null) {
								result = result + s + ";";
							}
							br.close();
							LogUtils.d("backup result: " + result);
							// String.split drops trailing empty strings, so "a;b;" yields
							// ["a","b"]. An empty file gives "" and splits to a single empty
							// element.
							String[] backupUrls = result.split(";");
							if (SDKApi.isNetworkConnected(context)) {
								PingManager manager = new PingManager(backupUrls);
								manager.ping(new PingManager.PingManagerListener() {
									@Override
									public void onFinished(String url) {
										LogUtils.d("backup ping url: " + url);
										// Whatever PingManager reports, including an empty value,
										// replaces the ping URL. No result is stored when the
										// device is offline or reading the file throws.
										Config.getInstance().setPingUrl(url);
									}
								});
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("error: " + error.getMessage() + ";msg: " + msg);
					}
				});
	}

	// 检测网络
	static boolean isNetworkConnected(Context context) {
		// getActiveNetworkInfo returns null when no network is active, and that case counts as
		// disconnected. Otherwise the result is NetworkInfo.isAvailable.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	// 打开登录界面
	static void login(final Activity context) {
		LogUtils.e("ZGame", "The logining interface was called.");
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static GameRecommendParams getGameRecommendParams() {
		return gameRecommendParams;
	}

	private static void setGameRecommendParams(GameRecommendParams gameRecommendParams) {
		SDKApi.gameRecommendParams = gameRecommendParams;
	}

	// 注销用户信息
	static void logout(final Activity context) {
		LogUtils.e("ZGame", "The logout interface was called.");
		// When the user is not logged in, the method only shows a toast: no stored credentials are
		// cleared and logoutSuccess is not called.
		if (!SDKApi.getIsActive(context)) {
			ToastUtils.alwaysShortShow(context, UIUtils.getString(context, NameConfig.getStringResources(context, "has_not_logined")));
		}else{
		// 清除登录状态（102: 游客登录, 103: Facebook登录, 101: 账号登录）
		int accountType = SharedPreferencesUtils
				.getIntData(context, "accountType");
		// Only the three known account types clear stored credentials. Any other value, such as
		// the 0 written by an earlier logout, clears nothing but still reaches doLogout.
		if (accountType == BaseActivity.VISITOR_ACCOUNT) {
			SharedPreferencesUtils.saveIntData(context, "accountType", 0);
			SharedPreferencesUtils.saveStringData(context, "uid", "");
			SharedPreferencesUtils.saveStringData(context, "session", "");
			SharedPreferencesUtils.saveStringData(context, "authkey", "");
		} else if (accountType == BaseActivity.FACEBOOK_ACCOUNT) {
			SharedPreferencesUtils.saveIntData(context, "accountType", 0);
			SharedPreferencesUtils.saveStringData(context, "facebook_uid", "");
			SharedPreferencesUtils.saveStringData(context, "facebook_session",
					"");
			SharedPreferencesUtils.saveStringData(context,
					"facebook_authkey", "");
		} else if (accountType == BaseActivity.ZGAME_ACCOUNT) {
			// Only the first stored account entry is overwritten; the rest are saved back unchanged.
			List<UserInfo> userInfos = XmlParseUtils.parseXml(context
					.getApplicationContext());
			// Relies on parseXml returning at least one entry, because get(0) throws on an empty
			// list.
			userInfos.get(0).setSession(" ");
			userInfos.get(0).setUid(" ");
			userInfos.get(0).setAuthkey(" ");
			XmlParseUtils.saveXml(context.getApplicationContext(), userInfos);
		}
		// Runs for every account type once the user is logged in, so the float window is hidden
		// and the game is notified each time.
		doLogout(context);
	}
	}

	private static void doLogout(final Activity context) {
		// hideFloat checks the isActive flag, so it must run before setIsActive(false); in the
		// reverse order the float view would stay on screen.
		hideFloat(context);
		SDKApi.setIsActive(context, false);
		SDKApi.setUserInfo(null);
		ZCGameSDK.getInstance().getmZgameCallbackListener().logoutSuccess();
	}

	static void setIsActive(Activity context, boolean isActive) {
		// The flag is kept in SharedPreferences rather than memory, so it survives process
		// restarts until init or a logout overwrites it.
		SharedPreferencesUtils.saveBooleanData(context, "isActive", isActive);
	}

	public static boolean getIsActive(Activity context) {
		return SharedPreferencesUtils.getBooleanData(context, "isActive");
	}

	private static void initFloatManager(Activity context) {
		// Only the first call builds a manager. Later calls reuse it even when a different
		// Activity is passed in, until cleanSDK nulls it.
		if (mFloatManager == null) {
			mFloatManager = new FloatManager(context);
		}
	}

	public static FloatManager getFloatManager() {
		return mFloatManager;
	}

	static void setFloatManager(FloatManager floatManager) {
		mFloatManager = floatManager;
	}

	// 生命周期回调
	static void onResume(Activity context) {
		LogUtils.e("ZGame", "The onResume function was called.");
		LogUtils.d("url:" + Config.getInstance().getUrl().toLowerCase());
		// The float view is recreated on each resume only when all three hold: logged in, a
		// manager exists, and ZCGameSDK is set to show it.
		if (getIsActive(context) && getFloatManager() != null
				&& ZCGameSDK.getInstance().isWhetherShow()) {
			getFloatManager().createView(context);
		}
	}

	static void onPause(Activity context) {
		LogUtils.e("ZGame", "The onPause function was called.");
		if (getIsActive(context) && getFloatManager() != null
				&& ZCGameSDK.getInstance().isWhetherShow()) {
			// Mirrors onResume under the same three conditions, so the view is detached whenever
			// the game Activity pauses.
			getFloatManager().removeView();
		}
	}

	// 生命周期回调
	static void onDestory(Activity context) {
		LogUtils.e(
				"ZGame",
				UIUtils.getString(context, NameConfig.getStringResources(
						context, "onDestory_hint")));
		// Example: after the exit dialog's confirm button, isCleaned is true, so this call skips
		// cleanSDK and resets the flag. A later destroy will clean normally.
		if (!isCleaned) {
			cleanSDK(context);
		}
		isCleaned = false;
	}

	private static void cleanSDK(Activity context) {
		LogUtils.e("ZGame", "clean sdk...");
		// The view removal is gated on isActive, so it has to come before setIsActive(false) a few
		// lines below. The timer is then cancelled whenever a manager exists, whatever the login
		// state.
		if (getIsActive(context) && getFloatManager() != null
				&& ZCGameSDK.getInstance().isWhetherShow()) {
			getFloatManager().removeView();
		}
		if (getFloatManager() != null) {
			getFloatManager().cancelTimerCount();
		}
		setIsActive(context, false);
		setFloatManager(null);
		// A missing value reads as 66. Only 67, 68 or 69 are rewritten to 70; for example, 68
		// becomes 70, while 66 and 70 stay as they are.
		int status = SharedPreferencesUtils.getDefaultIntData(context,
				"googleplay_status", 66);
		if (status > 66 && status <= 69) {
			SharedPreferencesUtils
					.saveIntData(context, "googleplay_status", 70);
		}
		// The language listener is unregistered only when ZCGameSDK reports isFollow.
		if (ZCGameSDK.getInstance().isFollow()) {
			ZCGameSDK.getInstance().unregisterLanguageListener(context);
		}
		// The helper is disposed and dropped so that a later session cannot reuse it after
		// cleanup.
		if (ZCGameSDK.getInstance().getmHelper() != null) {
			ZCGameSDK.getInstance().getmHelper().dispose();
			ZCGameSDK.getInstance().setmHelper(null);
		}
	}

	private static void hideFloat(final Activity context) {
		// 关闭用户信息悬浮窗
		if (getIsActive(context) && getFloatManager() != null
				&& ZCGameSDK.getInstance().isWhetherShow()) {
			getFloatManager().removeView();
		}
	}

	static void pay(final Activity context, ZCGamePayInfo zcPayInfo) {
		LogUtils.e("ZGame", "The payment interface was called");
		final String appGoodsId = zcPayInfo.getAppGoodsId();
		final String appGoodsName = zcPayInfo.getAppGoodsName();
		final String appGoodsPrice = zcPayInfo.getAppGoodsPrice();
		final String appOrderId = zcPayInfo.getAppOrderId();
		final String appCallback = zcPayInfo.getAppCallback();
		final String appGoodsCurrency = zcPayInfo.getAppGoodsCurrency();
		final String appData = zcPayInfo.getAppData();
		final String chooseKey = zcPayInfo.getChooseKey();
		// chooseKey is persisted before the login and parameter checks, so it is saved even when
		// the payment is rejected straight away.
		SharedPreferencesUtils.saveStringData(context, "choosekey", chooseKey);
		LogUtils.e("ZGame", "appGoodsId：" + appGoodsId + ", appGoodsName: "
				+ appGoodsName + ", appGoodsPrice:" + appGoodsPrice
				+ ", appOrderId:" + appOrderId + ", appGoodsCurrency:"
				+ appGoodsCurrency + ", appData: " + appData
				+ ",chooseKey: " + chooseKey);

		if (getIsActive(context)) {
			final String session = mUserInfo.getSession();
			final String authkey = mUserInfo.getAuthkey();
			// Goods id, name, price, order id and callback are required. Currency, appData and
			// chooseKey may be empty and are still passed on.
			if (TextUtils.isEmpty(appGoodsId) || TextUtils.isEmpty(appGoodsName)
					|| TextUtils.isEmpty(appGoodsPrice) || TextUtils.isEmpty(appOrderId)
					|| TextUtils.isEmpty(appCallback)) {
				LogUtils.e("ZGame", "Payment parameters do not meet the requirements.");
				ZCGameSDK.getInstance().getmZgameCallbackListener()
						.payFailure("Lack of necessary parameters", appData);
				return;
			}
			String url = Config.getInstance().getUrl() + "pay/googlepayinitiate";
			final String request = ZGameBase64.encodeGooglePlayParams(context, session,
					authkey, appGoodsId, appGoodsName, appGoodsPrice, appOrderId,
					appCallback, appGoodsCurrency,chooseKey);
			HttpManager.post(context, url, request, new ZGameHttpCallback() {
				@Override
				public void onSuccess(String result) {
					// On success the parsed list holds code, message, order id and an encrypted
					// key, in that order. A null list means the reply could not be parsed and is
					// reported as a failure.
					List<Object> list = JsonUtils.parseGooglePlayParams(result);
					if (list == null) {
						LogUtils.e("The interface of launching GooglePlay payment returns a incorrect json");
						ZCGameSDK
								.getInstance()
								.googlePlayPayFailureCallback(
										context,
										"The interface of launching GooglePlay payment returns a incorrect json.",
										appData);
						return;
					}
					int code = (Integer) list.get(0);
					final String msg = (String) list.get(1);
					if (code == 0) {
						String orderId = (String) list.get(2);
						String key = (String) list.get(3);
						try {
							// The key is decrypted with a passphrase built from the fixed prefix
							// and the returned order id. If decryption throws, key keeps its
							// still-encrypted value and googlePlayInit is called with it anyway.
							AESEncryptUtils aes = new AESEncryptUtils("zcpay"
									+ orderId);
							key = aes.decrypt(key);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ZCGameSDK.getInstance().googlePlayInit(context, appGoodsId,
								orderId, key, appData, appGoodsPrice,
								appGoodsCurrency,appGoodsName,chooseKey);
					} else if (code == 20004 || code == 20005) {
						new AlertDialog(context)
								.builder()
								.setTitle(
										UIUtils.getString(
												context,
												NameConfig
														.getStringResources(
																context,
																"kindly_reminder")))
								.setOnMyOnCancelListener(
										new AlertDialog.MyOnMyCancelListener() {

											@Override
											public void onCnacel() {
												ZCGameSDK
														.getInstance()
														.googlePlayPayFailureCallback(
																context,
																"code: "
																		+ code
																		+ ", msg: "
																		+ msg,
																appData);
											}
										})
								.setMsg(msg)
								.setNegativeButton(
										UIUtils.getString(context,
												NameConfig.getStringResources(
														context, "i_know")),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ZCGameSDK
														.getInstance()
														.googlePlayPayFailureCallback(
																context,
																"code: "
																		+ code
																		+ ", msg: "
																		+ msg,
																appData);
												ZCGameSDK.getInstance().logout(
														context);
											}
										}).show();
					} else {
						// Any other non-zero code shows the server message and reports a failure
						// that carries both code and message.
						ToastUtils.alwaysShortShow(context, msg);
						ZCGameSDK.getInstance().googlePlayPayFailureCallback(
								context, "code: " + code + ", msg: " + msg,
								appData);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					// Transport errors go to the same failure callback as a rejected order, with
					// the HttpManager code and message.
					ZCGameSDK.getInstance().googlePlayPayFailureCallback(
							context, "code: " + code + ", msg: " + msg, appData);
				}
			});
		} else {
			ToastUtils.alwaysShortShow(context,
					UIUtils.getString(context, NameConfig.getStringResources(context, "please_login")));
			ZCGameSDK.getInstance()
					.getmZgameCallbackListener()
					.payFailure("has not logged in", appData);
		}
	}

	// 提交玩家角色信息
	static void setGameRoleData(final Activity context, final String data) {
		LogUtils.e("ZGame", "The interface of submitting the role infornmation was called.");
		// When the user is not logged in, the role data is neither stored nor sent, and the caller
		// gets no callback.
		if (!getIsActive(context)) {
			LogUtils.e("ZGame", UIUtils.getString(context, NameConfig.getStringResources(context, "has_not_logined")));
			return;
		}
		LogUtils.e("ZGame", "The role infornmation: " + data);
		final String session = getUserInfo().getSession();
		final String authkey = getUserInfo().getAuthkey();
		JSONObject jsonObject = null;
		// Invalid JSON leaves jsonObject null, so the method returns without touching
		// mGameRoleData or calling the server.
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonObject == null) {
			LogUtils.e("ZGame", "The json is incorrect : " + data);
			return;
		}
		// optString returns "" for a missing key, so absent fields turn into empty strings rather
		// than exceptions.
		String appUId = jsonObject.optString("appUId");
		String roleId = jsonObject.optString("roleId");
		String roleName = jsonObject.optString("roleName");
		String roleLevel = jsonObject.optString("roleLevel");
		String roleVip = jsonObject.optString("roleVip");
		String zoneId = jsonObject.optString("serverId");
		String zoneName = jsonObject.optString("serverName");
		// Missing fields are only logged; the record is still stored and sent with empty values.
		if (TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName)
				|| TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(roleVip)
				|| TextUtils.isEmpty(zoneName) || TextUtils.isEmpty(zoneId)) {
			LogUtils.e("ZGame", "The json is incorrect: " + data);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("appUId", appUId);
			json.put("roleId", roleId);
			json.put("roleName", roleName);
			json.put("roleLevel", roleLevel);
			json.put("roleVip", roleVip);
			json.put("serverName", zoneName);
			json.put("serverId", zoneId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mGameRoleData is updated before the server answers, so getGameRoleData returns the latest
		// submitted role even when the submission fails. appUId is kept here but is not part of
		// the request.
		mGameRoleData = json.toString();
		String url = Config.getInstance().getUrl() + "member/appinfo";
		String request = ZGameBase64.encodeRoleInfoParams(context, session,
				authkey, roleId, roleName, roleLevel, roleVip, zoneId, zoneName);
		// postNoDialog sends without the dialog that HttpManager.post is used with elsewhere.
		// Outcomes are only logged, and transport failures are ignored.
		HttpManager.postNoDialog(context, url, request, new ZGameHttpCallback() {
			@Override
			public void onSuccess(String result) {
				List<Object> list = JsonUtils.parseCode(result);
				if (list == null) {
					LogUtils.e("The interface submitting role information returns a incorrect json");
					return;
				}
				int code = (Integer) list.get(0);
				final String msg = (String) list.get(1);
				if (code == 0) {
					LogUtils.d("ZGame", "Successfully submit the role information.");
				}else if (code == 20004 || code == 20005) {
					new AlertDialog(context)
					.builder()
					.setTitle(UIUtils.getString(context, NameConfig.getStringResources(context, "kindly_reminder")))
					.setMsg(msg)
					.setNegativeButton(UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")), new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							ZCGameSDK.getInstance().logout(context);
						}})
					.show();
				} else {
					LogUtils.e("The interface of submitting role infonmation returns code:"
							+ code + ", msg: " + msg);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	public static String getGameRoleData() {
		return mGameRoleData;
	}

	public static UserInfo getUserInfo() {
		return mUserInfo;
	}

	static void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	static void showFloat(final Activity context, boolean whetherShow, Location location) {
		LogUtils.e("ZGame", "The interface of showing float window was called , whether show float window：" + whetherShow);
		// Showing requires a logged-in user, and otherwise does nothing. Hiding removes the view
		// whenever a manager exists, whatever the login state.
		if (whetherShow) {
			if (getIsActive(context)) {
				initLocation(context, location);
				initFloatManager(context);
				getFloatManager().createView(context);
				// The recommendation data is requested after the view exists, so
				// gameRecommendParams can still be null or stale while the float window is already
				// on screen.
				getButtonInfo(context);
			}
		} else {
			if (getFloatManager() != null) {
				getFloatManager().removeView();
			}
		}
	}

	static void getButtonInfo(final Activity context) {
		String url = Config.getInstance().getUrl()
				+ "member/suspensionballs";
		// The request uses the same parameter encoder as exitSDK, with no session or authkey.
		String request = ZGameBase64.encodeFindUsernameParams(context);
		HttpManager.postNoDialog(context, url, request,
				new ZGameHttpCallback() {
					@Override
					public void onSuccess(String result) {
						GameRecommendParams gameRecommendParams = JsonUtils
								.parseGameRecommend(result);
						// An unparsable reply clears any earlier recommendation data, since the
						// value passed on is null.
						if (gameRecommendParams == null) {
							LogUtils.e("The interface of recommending games returns a incorrect json. ");
							setGameRecommendParams(gameRecommendParams);
							return;
						}
						int code = gameRecommendParams.getCode();
						String msg = gameRecommendParams.getMsg();
						if (code == 0) {
							setGameRecommendParams(gameRecommendParams);
							// The script URL set is persisted before the downloads start. Each URL
							// is then saved under the text after its last "/"; for example,
							// "a/b/c.js" is saved as "c.js".
							HashSet<String> set = (HashSet<String>) gameRecommendParams.getJsSet();
							SharedPreferencesUtils.saveSetStringData(context,
									"urlJsSet", set);
							for (String url : set) {
								String path = url.substring(url
										.lastIndexOf("/") + 1);
								HttpManager
										.download(
												context,
												url,
												url.substring(url
														.lastIndexOf("/") + 1));
							}
						} else {
							setGameRecommendParams(null);
						}
					}

					@Override
					public void onFailure(int code, String msg) {
						setGameRecommendParams(null);
					}
				});
	}

	private static void initLocation(Activity context, Location location) {
		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		PreferebceManager mPreferenceManager = new PreferebceManager(
				context.getApplicationContext());
		// The starting position is written only once per install. After the first call, the saved
		// position is left alone whatever Location is passed.
		boolean isFirst = SharedPreferencesUtils.getBooleanData(context,
				"isFirst");
		if (!isFirst) {
			SharedPreferencesUtils.saveBooleanData(context, "isFirst", true);
			// Positions use an 80-pixel margin. With a 1920-pixel-high screen, case 1 gives y =
			// (1920 - 80) / 2 = 920 and case 2 gives 1840. Any value other than 0 to 5 saves no
			// position, but isFirst is still set.
			switch (location.value) {
			case 0:
				mPreferenceManager.setFloatX(0);
				mPreferenceManager.setFloatY(0);
				break;
			case 1:
				mPreferenceManager.setFloatX(0);
				mPreferenceManager.setFloatY((screenHeight - 80) / 2);
				break;
			case 2:
				mPreferenceManager.setFloatX(0);
				mPreferenceManager.setFloatY(screenHeight - 80);
				break;
			case 3:
				mPreferenceManager.setDisplayRight(true);
				// The three right-side cases flag the right edge and set x past the screen width.
				// For example, a width of 1080 gives x = 1160.
				mPreferenceManager.setFloatX(screenWidth + 80);
				mPreferenceManager.setFloatY(0);
				break;
			case 4:
				mPreferenceManager.setDisplayRight(true);
				mPreferenceManager.setFloatX(screenWidth + 80);
				mPreferenceManager.setFloatY((screenHeight - 80) / 2);
				break;
			case 5:
				mPreferenceManager.setDisplayRight(true);
				mPreferenceManager.setFloatX(screenWidth + 80);
				mPreferenceManager.setFloatY(screenHeight - 80);
				break;
			}
		}

	}

	// 退出SDK
	static void exitSDK(final Activity context) {
		LogUtils.e("ZGame", "The interface of exiting the SDK was called.");
		// Asks the server what the exit dialog should show. The dialog appears after a coded reply
		// or a transport failure; an unparsable reply only logs and shows nothing.
		String url = Config.getInstance().getUrl() + "member/logoutentry";
		String request = ZGameBase64.encodeFindUsernameParams(context);
		HttpManager.post(context, url, request, new ZGameHttpCallback() {
			@Override
			public void onSuccess(String result) {
				List<Object> list = JsonUtils.parseExitSDK(result);
				if (list == null) {
					LogUtils.e("The interface of exiting the SDK returns a incorrect json. ");
					return;
				}
				int code = (Integer) list.get(0);
				String msg = (String) list.get(1);
				String isShow = null;
				String hint = null;
				String imageUrl = null;
				String jumpUrl = null;
				// The four extra fields are read only for code 0. Any other code leaves them null,
				// which produces the plain dialog with no image and the default cancel text.
				if (code == 0) {
					isShow = (String) list.get(2);
					hint = (String) list.get(3);
					imageUrl = (String) list.get(4);
					jumpUrl = (String) list.get(5);
				}
				confirmExitDialog(context, isShow, hint, imageUrl, jumpUrl);
			}

			@Override
			public void onFailure(int code, String msg) {
				// Transport errors still show the exit dialog, in its plain form, so the player
				// can always leave.
				confirmExitDialog(context, null, null, null, null);
			}
		});
	}

	// 客服中心
	static void enterCustomerServiceCenter(final Activity context) {
		LogUtils.e("ZGame", "The interface about customer service center was called.");
		// When the user is not logged in, the request is not sent; the failure is only logged.
		if (!getIsActive(context)) {
			LogUtils.e("ZGame", UIUtils.getString(context, NameConfig.getStringResources(context, "has_not_logined")));
			return;
		}
		final String session = getUserInfo().getSession();
		final String authkey = getUserInfo().getAuthkey();
		String url = Config.getInstance().getUrl() + "workorder/entry";
		String request = ZGameBase64.encodeWorkOrderParams(context, session,
				authkey);
		HttpManager.post(context, url, request, new ZGameHttpCallback() {
			@Override
			public void onSuccess(String result) {
				List<Object> list = JsonUtils
						.parseUserServiceProtocol(result);
				if (list == null) {
					LogUtils.e("The customer service interface returns a incorrect json: "
							+ result);
					return;
				}
				int code = (Integer) list.get(0);
				final String msg = (String) list.get(1);
				// On code 0 the returned address opens in WebViewActivity, with the WORK_ORDER
				// index telling that screen which page this is.
				if (code == 0) {
					String workOrderUrl = (String) list.get(2);
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", workOrderUrl);
					intent.putExtra("index", Config.WORK_ORDER);
					context.startActivity(intent);
				} else if (code == 20004 || code == 20005) {
					new AlertDialog(context)
							.builder()
							.setTitle(
									UIUtils.getString(context,
											NameConfig.getStringResources(
													context, "kindly_reminder")))
							.setMsg(msg)
							.setNegativeButton(
									UIUtils.getString(context,
											NameConfig.getStringResources(context, "i_know")),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ZCGameSDK.getInstance().logout(
													context);
										}
									}).show();
				} else {
					ToastUtils.alwaysShortShow(context, msg);
					LogUtils.e("The customer service interface returns code:"
							+ code + ":" + msg);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}

	private static void confirmExitDialog(final Activity context, final String isShow,
			String hint, String imageUrl, final String jumpUrl) {
		// The dialog is shown before its views are looked up. It can be closed with Back but not
		// by touching outside it.
		final DiyDialog exitDialog = new DiyDialog(
				context,
				NameConfig.getLayoutResources(context, "exit_sdk_confirm"),
				NameConfig.getStyleResources(context, "dialog_tran"));
		exitDialog.show();
		exitDialog.setCancelable(true);
		exitDialog.setCanceledOnTouchOutside(false);
		ImageView iv_enter_exercise = (ImageView) exitDialog
				.findViewById(NameConfig.getIdResources(context,
						"iv_enter_exercise"));
		ImageView iv_cancel = (ImageView) exitDialog
				.findViewById(NameConfig.getIdResources(context, "iv_cancel"));
		Button bt_confirm_exit = (Button) exitDialog.findViewById(NameConfig
				.getIdResources(context, "bt_confirm_exit"));
		Button bt_cancel_exit = (Button) exitDialog.findViewById(NameConfig
				.getIdResources(context, "bt_cancel_exit"));
		// A non-empty server hint replaces the cancel button's label; otherwise the layout's
		// default text stays.
		if (!TextUtils.isEmpty(hint)) {
			bt_cancel_exit.setText(hint);
		}
		// The image is loaded only when isShow is exactly "1". RGB_565 halves memory per pixel
		// compared with ARGB_8888, and the same placeholder is shown while loading and after a
		// failure.
		if ("1".equals(isShow)) {
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
			bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
			bitmapDisplayConfig.setLoadFailedDrawable(UIUtils.getDrawable(
					context, NameConfig
							.getDrawableResources(context,
									"exit_confirm_dialog_default")));
			bitmapDisplayConfig.setLoadingDrawable(UIUtils.getDrawable(
					context, NameConfig
							.getDrawableResources(context,
									"exit_confirm_dialog_default")));
			bitmapUtils.display(iv_enter_exercise, imageUrl, bitmapDisplayConfig);
		}
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
		// Tapping the image opens the recommendation page only when isShow is "1", and it leaves
		// the dialog open.
		iv_enter_exercise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(isShow)) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", jumpUrl);
					intent.putExtra("index", Config.GAME_RECOMMEND);
					context.startActivity(intent);
				}
			}
		});
		// The cancel button always dismisses the dialog and, when isShow is "1", also opens the
		// recommendation page.
		bt_cancel_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				if ("1".equals(isShow)) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", jumpUrl);
					intent.putExtra("index", Config.GAME_RECOMMEND);
					context.startActivity(intent);
				}
			}
		});
		// The cleanup runs before isCleaned is set and before the game is told to exit. The later
		// onDestory then sees the flag and does not clean a second time.
		bt_confirm_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				cleanSDK(context);
				isCleaned = true;
				ZCGameSDK.getInstance().getmZgameCallbackListener()
						.confirmExit();
			}
		});
	}

	/**
	 * 检测微信是否已安装
	 */
	public static boolean isWeixinAvilible(Context context) {
		// Scans every installed package for the WeChat package name; a null list from the
		// PackageManager counts as not installed.
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}
		return false;
	}

	// 调用微信支付接口
	static void wechatpay(final Activity context, ZCGamePayInfo zcPayInfo) {
		LogUtils.e("ZGame", "The wechat payment interface was called");
		final String appGoodsId = zcPayInfo.getAppGoodsId();
		final String appGoodsName = zcPayInfo.getAppGoodsName();
		final String appGoodsPrice = zcPayInfo.getAppGoodsPrice();
		final String appGoodsCurrency = zcPayInfo.getAppGoodsCurrency();
		final String appOrderId = zcPayInfo.getAppOrderId();
		final String appCallback = zcPayInfo.getAppCallback();
		final String appData = zcPayInfo.getAppData();
		final String wechatAppId = zcPayInfo.getWechatAppId();
		final String mchId = zcPayInfo.getMchId();
		LogUtils.e("ZGame", "appGoodsId：" + appGoodsId + ", appGoodsName: "
				+ appGoodsName + ", appGoodsPrice:" + appGoodsPrice
				+ ", appOrderId:" + appOrderId + ", appGoodsCurrency:"
				+ appGoodsCurrency + ", appData: " + appData);
		// The checks run in a fixed order: WeChat installed, then login, then parameters. The
		// first failing check reports payFailure and returns.
		if (!SDKApi.isWeixinAvilible(context)) {
			ToastUtils.alwaysShortShow(context,
					UIUtils.getString(context, NameConfig.getStringResources(context, "has_not_install_wechat")));
			ZCGameSDK.getInstance().getmZgameCallbackListener()
					.payFailure("wechat not installed", appData);
			return;
		} else if(!getIsActive(context)) {
			ToastUtils.alwaysShortShow(context,
					UIUtils.getString(context, NameConfig.getStringResources(context, "please_login")));
			ZCGameSDK.getInstance().getmZgameCallbackListener()
					.payFailure("has not logged in", appData);
			return;
		}else{
			final String session = mUserInfo.getSession();
			final String authkey = mUserInfo.getAuthkey();
			// Seven fields are required here, including the WeChat app id and merchant id.
			// Currency and appData may be empty.
			if (TextUtils.isEmpty(appGoodsId) || TextUtils.isEmpty(appGoodsName)
					|| TextUtils.isEmpty(appGoodsPrice) || TextUtils.isEmpty(appOrderId)
					|| TextUtils.isEmpty(appCallback) || TextUtils.isEmpty(wechatAppId) || TextUtils.isEmpty(mchId)) {
				LogUtils.e("ZGame", "Wechat Payment parameters do not meet the requirements.");
				ZCGameSDK.getInstance().getmZgameCallbackListener()
						.payFailure("lack of necessary parameters", appData);
				return;
			}
			String url = Config.getInstance().getUrl() + "pay/wftinitiate";
			// The currency is not part of this request. The WeChat app id is kept only for the
			// PayPlugin call on success.
			String request = ZGameBase64.encodeWechatPayParams(context, appGoodsId,
					appGoodsName, appGoodsPrice, appOrderId, appCallback, session,
					authkey,mchId);
			HttpManager.post(context, url, request, new ZGameHttpCallback() {
				@Override
				public void onSuccess(String result) {
					List<Object> list = JsonUtils.parseLaunchWechatPay(result);
					if (list == null) {
						LogUtils.e("The interface of wechat payment returns a incorrect json.");
						ZCGameSDK.getInstance().getmZgameCallbackListener()
								.payFailure("The interface of wechat payment returns a incorrect json.", appData);
					} else {
						int code = (Integer) list.get(0);
						final String msg = (String) list.get(1);
						// Code 0 hands the returned token to PayPlugin as a WeChat app payment.
						// Its outcome is not reported through this class's callbacks.
						if (code == 0) {
							String tokenId = (String) list.get(2);
							LogUtils.d("tokenId: " + tokenId);
							RequestMsg requestMsg = new RequestMsg();
							requestMsg.setTokenId(tokenId);
							requestMsg.setTradeType(MainApplication.WX_APP_TYPE);
							requestMsg.setAppId(wechatAppId);
							PayPlugin.unifiedAppPay(context, requestMsg);
						} else if (code == 20004 || code == 20005) {
							new AlertDialog(context)
									.builder()
									.setTitle(UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")))
									.setMsg(msg)
									.setNegativeButton(
											UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")),
											new android.view.View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ZCGameSDK.getInstance().logout(context);
												}
											}).show();
						} else {
							LogUtils.e("The interface of wechat payment returns code: "
									+ code + ",msg: " + msg);
							ToastUtils.alwaysShortShow(context, msg);
						}
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					ZCGameSDK.getInstance().getmZgameCallbackListener()
							.payFailure("code: " + code + ", msg: " + msg, appData);
				}
			});
		}
	}

	// 调用WAP支付接口
	static void payByWap(final Activity context, ZCGamePayInfo zcPayInfo) {
		LogUtils.e("ZGame", "The payment interface was called");
		// The endpoint is built before the login check, but the request is only sent for a
		// logged-in user with complete parameters.
		String url = Config.getInstance().getUrl() + "pay/entry";
		final String appGoodsId = zcPayInfo.getAppGoodsId();
		final String appGoodsName = zcPayInfo.getAppGoodsName();
		final String appGoodsPrice = zcPayInfo.getAppGoodsPrice();
		final String appGoodsCurrency = zcPayInfo.getAppGoodsCurrency();
		final String appOrderId = zcPayInfo.getAppOrderId();
		final String appCallback = zcPayInfo.getAppCallback();
		final String appData = zcPayInfo.getAppData();
		final String wechatAppId = zcPayInfo.getWechatAppId();
		LogUtils.e("ZGame", "appGoodsId：" + appGoodsId + ", appGoodsName: "
				+ appGoodsName + ", appGoodsPrice" + appGoodsPrice
				+ ", appOrderId" + appOrderId + ", appGoodsCurrency"
				+ appGoodsCurrency + ", appData: " + appData);

		if (getIsActive(context)) {
			final String session = mUserInfo.getSession();
			final String authkey = mUserInfo.getAuthkey();
			// The WeChat app id is required even though the encoded request omits it; it is
			// forwarded to the web page through the Intent.
			if (TextUtils.isEmpty(appGoodsId) || TextUtils.isEmpty(appGoodsName)
					|| TextUtils.isEmpty(appGoodsPrice) || TextUtils.isEmpty(appOrderId)
					|| TextUtils.isEmpty(appCallback)|| TextUtils.isEmpty(wechatAppId)) {
				LogUtils.e("ZGame", "Payment parameters do not meet the requirements.");
				ZCGameSDK.getInstance().getmZgameCallbackListener().payFailure("lack of necessary parameters", appData);
				return;
			}
			String request = ZGameBase64.encodeWapPayParams(context, session,
					authkey, appGoodsId, appGoodsName, appGoodsPrice,appGoodsCurrency, appOrderId, appCallback);
			HttpManager.post(context, url, request, new ZGameHttpCallback() {
				@Override
				public void onSuccess(String result) {
					List<Object> list = JsonUtils.parseWapPay(result);
					if (list == null) {
						LogUtils.e("The interface of getting WAP payment address returns a incorrect json");
						ZCGameSDK.getInstance().getmZgameCallbackListener()
								.payFailure("The interface of getting WAP payment address returns a incorrect json", appData);
						return;
					}
					int code = (Integer) list.get(0);
					final String msg = (String) list.get(1);
					// Code 0 returns two addresses: the payment page opened in WebViewActivity,
					// and an order page passed as extraUrl together with appData and the WeChat
					// app id.
					if (code == 0) {
						String requestWapUrl = (String) list.get(2);
						String myOrderUrl = (String) list.get(3);
						Intent intent = new Intent(context, WebViewActivity.class);
						intent.putExtra("url", requestWapUrl);
						intent.putExtra("index", Config.WAP_PAY);
						intent.putExtra("extraUrl", myOrderUrl);
						intent.putExtra("appData", appData);
						intent.putExtra("wechatAppId", wechatAppId);
						context.startActivity(intent);
					} else if (code == 20004 || code == 20005) {
						new AlertDialog(context)
								.builder()
								.setTitle(UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")))
								.setMsg(msg)
								.setNegativeButton(UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")),
										new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ZCGameSDK.getInstance().logout(context);
											}
										}).show();
					} else {
						LogUtils.e("The interface of getting WAP payment address returns"
								+ " code: " + code + ",msg: " + msg);
						ToastUtils.alwaysShortShow(context, msg);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					ZCGameSDK.getInstance().getmZgameCallbackListener()
							.payFailure("code: " + code + ", msg: " + msg, appData);
				}
			});
		} else {
			ToastUtils.alwaysShortShow(context,
					UIUtils.getString(context, NameConfig.getStringResources(context, "please_login")));
			ZCGameSDK.getInstance().getmZgameCallbackListener()
					.payFailure("has not logged in", appData);
			return;
		}
	}

	// request to get unread message
	static void removeRedhot(Context context) {
		// There is no login check, so getUserInfo must be non-null before this is called. The
		// request reuses the encoder named for unbinding.
		String url = Config.getInstance().getUrl() + "member/reddottip";
		String session = getUserInfo().getSession();
		String authkey = getUserInfo().getAuthkey();
		String request = ZGameBase64.encodeUnbindGoogle(context, session,
				authkey);
		HttpManager.postNoDialog(context, url, request, new ZGameHttpCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// A reply without a "data" object makes getJSONObject throw; the catch logs
					// it, and neither the red dot nor the callback changes.
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					if (code == 0) {

						List<Integer> list = new ArrayList<Integer>();
						// optInt returns 0 when "kefu" is missing. For example, a count of 3 adds
						// the red dot and the listener receives [3]; a count of 0 removes it and
						// the listener receives [0].
						int unreadCount = jsonObject.getJSONObject("data").optInt("kefu");
						list.add(unreadCount);
						if (unreadCount >= 1) {
							FloatManager manager = SDKApi.getFloatManager();
							if (manager != null) {
								manager.addRedhot();
							}
						} else {
							FloatManager manager = SDKApi.getFloatManager();
							if (manager != null) {
								manager.removeRedhot();
							}
						}
						ZCGameSDK.getInstance().getmZgameCallbackListener()
								.refreshReddot(list);
					} else {
						LogUtils.e("the interface checking unread message returns code:"
								+ code + ":" + msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, String msg) {

			}
		});

	}

	// 调用支付宝支付接口
	public static void alipay(Activity context, ZCGamePayInfo zcPayInfo) {
		LogUtils.e("ZGame", "The wechat payment interface was called");
		final String appGoodsId = zcPayInfo.getAppGoodsId();
		final String appGoodsName = zcPayInfo.getAppGoodsName();
		final String appGoodsPrice = zcPayInfo.getAppGoodsPrice();
		final String appGoodsCurrency = zcPayInfo.getAppGoodsCurrency();
		final String appOrderId = zcPayInfo.getAppOrderId();
		final String appCallback = zcPayInfo.getAppCallback();
		final String appData = zcPayInfo.getAppData();
		LogUtils.e("ZGame", "appGoodsId：" + appGoodsId + ", appGoodsName: "
				+ appGoodsName + ", appGoodsPrice:" + appGoodsPrice
				+ ", appOrderId:" + appOrderId + ", appGoodsCurrency:"
				+ appGoodsCurrency + ", appData: " + appData);
		// Only login and the five core fields are checked; the currency is logged but not sent to
		// the server.
		if(!getIsActive(context)){
			ToastUtils.alwaysShortShow(context,
					UIUtils.getString(context, NameConfig.getStringResources(context, "please_login")));
			ZCGameSDK.getInstance().getmZgameCallbackListener()
					.payFailure("has not logged in", appData);
			return;
		}else{
			final String session = mUserInfo.getSession();
			final String authkey = mUserInfo.getAuthkey();
			if (TextUtils.isEmpty(appGoodsId) || TextUtils.isEmpty(appGoodsName)
					|| TextUtils.isEmpty(appGoodsPrice) || TextUtils.isEmpty(appOrderId)
					|| TextUtils.isEmpty(appCallback)) {
				LogUtils.e("ZGame", "Wechat Payment parameters do not meet the requirements.");
				ZCGameSDK.getInstance().getmZgameCallbackListener()
						.payFailure("lack of necessary parameters", appData);
				return;
			}
			String url = Config.getInstance().getUrl() + "pay/aliinitiate";
			String request = ZGameBase64.encodeAlipayParams(context,
					appGoodsId, appGoodsName, appGoodsPrice, appOrderId,
					appCallback, session, authkey);
			HttpManager.post(context, url, request, new ZGameHttpCallback() {
				@Override
				public void onSuccess(String result) {
					List<Object> list = JsonUtils.parseLaunchAliPay(result);
					if (list == null) {
						LogUtils.e("The interface of wechat payment returns a incorrect json.");
						ZCGameSDK.getInstance().getmZgameCallbackListener()
								.payFailure("The interface of alipay payment returns a incorrect json.", appData);
					} else {
						int code = (Integer) list.get(0);
						final String msg = (String) list.get(1);
						if (code == 0) {
							final String requestParam = (String) list.get(2);
							LogUtils.d("requestParam: " + requestParam);
							// payV2 runs in doInBackground to keep the blocking Alipay call off
							// the UI thread. onPostExecute returns to the UI thread before the
							// game listener is called.
							AsyncTask<Void, Void, Map<String, String>> payTask = new AsyncTask<Void, Void, Map<String, String>>() {
								@Override
								protected Map<String, String> doInBackground(
										Void... params) {
									PayTask payTask = new PayTask(context);
									return payTask
											.payV2(requestParam, true);
								}

								@Override
								protected void onPostExecute(
										Map<String, String> result) {
									// "9000" reports payComplete with "1", and "6001" reports
									// payCancel. Every other status, including null, is passed to
									// payFailure as the reason.
									String resultStatus = result.get("resultStatus");
									String s = result.get("result");
									LogUtils.d("resultStatus: " + resultStatus);
									if ("9000".equals(resultStatus)) {
										ZCGameSDK.getInstance().getmZgameCallbackListener()
												.payComplete("1", appData);
									} else if ("6001".equals(resultStatus)) {
										ZCGameSDK.getInstance().getmZgameCallbackListener()
												.payCancel(appData);
									} else {
										ZCGameSDK.getInstance().getmZgameCallbackListener()
												.payFailure(resultStatus, appData);
									}
								}
							};
							payTask.execute();
						} else if (code == 20004 || code == 20005) {
							// As in the WeChat flow, codes 20004 and 20005 only offer a logout
							// button, and other codes only show a toast; neither path reports to
							// the pay listener.
							new AlertDialog(context)
									.builder()
									.setTitle(UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")))
									.setMsg(msg)
									.setNegativeButton(
											UIUtils.getString(context, NameConfig.getStringResources(context, "i_know")),
											new android.view.View.OnClickListener() {
												@Override
												public void onClick(View v) {
													ZCGameSDK.getInstance().logout(context);
												}
											}).show();
						} else {
							LogUtils.e("The interface of wechat payment returns code: "
									+ code + ",msg: " + msg);
							ToastUtils.alwaysShortShow(context, msg);
						}
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					ZCGameSDK.getInstance().getmZgameCallbackListener()
							.payFailure("code: " + code + ", msg: " + msg, appData);
				}
			});
		}
	}
	

}
