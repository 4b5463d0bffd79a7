/*
 * Connects the Lua game scripts to the ZCGameSDK for login, payment, role data and customer
 * service, and reports analytics events to AppsFlyer and Facebook. setContext must run first,
 * because it stores the activity that every other method uses. It also registers one listener that
 * turns SDK results into strings and calls back into Lua. Lua passes function handles to ZCLogin,
 * setLogout and pay, and they are kept in static fields where -1 means none is registered. SDK
 * calls are posted to the UI thread, and calls back into Lua are posted to the Cocos2d-x GL
 * thread.
 */
package com.dortano.cocos.sdk;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.quamevo.zcsdk.bean.Location;
import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.bean.ZGameLoginResult;
import com.quamevo.zcsdk.bean.ZGamePayMethod;
import com.quamevo.zcsdk.bean.ZGameRegion;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.listener.ZGAMECallbackListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkHelper {
	/**
	 * Lua handle for the login result; it stays -1 until ZCLogin stores one.
	 */
	private static int mLoginCallbackFunc = -1;

	static int mLogoutCallbackFunc = -1;

	/**
	 * Lua handles for pay results; each pay call overwrites both, so results go to the handles of
	 * the most recent call.
	 */
	public static int _payComplete = -1;
	public static int _payFail = -1;

	/**
	 * Assigned only in setContext, and used directly by every other method, so it must be set
	 * before any of them runs.
	 */
	public static Cocos2dxActivity mActivity = null;

	public static void setContext(Context context) {
		// The cast requires the Context to be a Cocos2dxActivity; any other Context throws
		// ClassCastException.
		mActivity = (Cocos2dxActivity) context;
		// sdk设置
		// 不跟随系统语言
		ZCGameSDK.getInstance().followSystemLanguage(mActivity, false);

		// 切换语言与区域
		ZCGameSDK.getInstance().switchLanguageAndRegion(mActivity,
				Locale.TRADITIONAL_CHINESE, ZGameRegion.CHINESE_GANGTAI);

		AppEventsLogger.activateApp(mActivity);
		// Each callback that calls into Lua posts that call with runOnGLThread, so the Lua
		// function runs on the Cocos2d-x GL thread.
		ZCGameSDK.getInstance().registZGAMECallbackListener(new ZGAMECallbackListener() {

			@Override
			public void payComplete(final String status, final String appData) {
				Log.i("SdkHelper", "payComplete status:" + status + ",appData=========" + appData);
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// Skipped while no handler is registered; otherwise Lua receives a JSON
						// string with keys status and msg, built from the SDK's two arguments.
						if (_payComplete != -1) {
							try {
								JSONObject json = new JSONObject();
								json.put("status", status);
								json.put("msg", appData);
								String dataString = json.toString();
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_payComplete, dataString);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			@Override
			public void payFailure(final String status, final String appData) {
				Log.i("SdkHelper", "payFailure status:" + status + ",appData=========" + appData);
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (_payFail != -1) {
							try {
								JSONObject json = new JSONObject();
								json.put("status", status);
								json.put("msg", appData);
								String dataString = json.toString();
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_payFail, dataString);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			@Override
			public void payCancel(final String status) {
				Log.i("SdkHelper", "payCancel status:" + status);
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// A cancel reuses the failure handler but passes an empty string instead
						// of JSON, which lets Lua tell a cancel from a failure.
						if (_payFail != -1) {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_payFail, "");
						}
					}
				});
			}

			@Override
			public void logoutSuccess() {// 注销登录回调

				Log.d("MainActivity", "注销成功");
				mActivity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallbackFunc, "");
					}
				});
			}

			@Override
			public void loginSuccess(ZGameLoginResult loginResult) {
				// 显示当前游戏的悬浮窗
				ZCGameSDK.getInstance().showFloat(mActivity, true, Location.RIGHT_CENTER);

				// Forwards uid, token and authKey to Lua as one JSON string.
				Log.d("MainActivity", "uid:" + loginResult.getUserId());
				try {
					JSONObject json = new JSONObject();
					json.put("uid", loginResult.getUserId());
					json.put("token", loginResult.getToken());
					json.put("authKey", loginResult.getAuthkey());
					final String token_dataString = json.toString();
					// The handle is copied into a final local before posting, so the Lua call uses
					// the handle that was current when the result arrived; with -1 the result is
					// dropped.
					final int callback = getLoginCallbackFunc();
					if(callback != -1){
						mActivity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, token_dataString);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void loginFail(int code, String msg) {
				// Login failures are only logged; no Lua callback is made.
				Log.d("MainActivity", code + ":" + msg);
			}

			@Override
			public void confirmExit() {

			}

			@Override
			public void refreshReddot(List<Integer> normalParamList) {

			}
		});
	}

	public static void ZCInit(String gameData) {
		// gameData is {"appId": "...", "appKey": "..."}, read with optString like the other bridge
		// methods.
		try {
			JSONObject json = new JSONObject(gameData);
			// Malformed JSON is caught and only logged, and then init is never called.
			ZCGameSDK.getInstance().init(mActivity, json.optString("appId"), json.optString("appKey"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void createRoleCallback(String extendString) {
		try {
			JSONObject json = new JSONObject(extendString);
			String userid =  json.optString("userid");
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The registration goes to AppsFlyer with the Lua-side userid as af_customer_user_id;
			// a missing userid is sent as an empty string.
			eventValue.put("af_customer_user_id", userid);
			AppsFlyerLib.getInstance().trackEvent(mActivity, "af_complete_registration",
					eventValue);

			Log.i("UserLogin", "createRoleCallback");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setLogout(int logout_callback) {
		mLogoutCallbackFunc = logout_callback;
	}
	
	public static void ZCLogin(int luaFunc) {
		// The handle is stored before login starts, because loginSuccess reads it through
		// getLoginCallbackFunc.
		mLoginCallbackFunc = luaFunc; 
		ZCGameSDK.getInstance().login(mActivity);
	}

	public static int getLoginCallbackFunc(){
		return mLoginCallbackFunc;
	}
	
	/**
	 * 提交游戏扩展数据
	 * 
	 * @param extendString
	 */
	public static void ZCSdkSubmitExtendData(String extendString) {
		System.out.println("ZCSdkSubmitExtendData is:" + extendString);
		try {
			JSONObject json = new JSONObject(extendString);
			String uid =  json.optString("uid");
			String nickName =  json.optString("nickName");
			String serverName =  json.optString("serverName");
			String serverId =  json.optString("serverId");
			String level =  json.optString("level");
			String vip =  json.optString("vip");
			String appUId =  json.optString("appUId");

			// Lua keys are renamed to the SDK role fields: uid becomes roleId, nickName becomes
			// roleName, level becomes roleLevel and vip becomes roleVip, while appUId and the
			// server fields keep their names. Every value is sent as a string, and as "" when
			// absent.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appUId", appUId);
			jsonObject.put("roleId", uid);
			jsonObject.put("roleName", nickName);
			jsonObject.put("roleLevel", level);
			jsonObject.put("roleVip", vip);
			jsonObject.put("serverName", serverName);
			jsonObject.put("serverId", serverId);
			ZCGameSDK.getInstance().submitGameRoleData(mActivity,
					jsonObject.toString());
			
			Log.i("SdkHelper", "提交游戏扩展数据功能调用成功----->" + json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 手动处理注销
     */
    public static void ZCLogout() {

    	// Logout starts on the UI thread; the result comes back through logoutSuccess, which calls
    	// the handle stored by setLogout.
    	mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ZCGameSDK.getInstance().logout(mActivity);
				
			}
		});
    
    }
	
	/**
	 * 充值
	 */
	public static void pay(final String data, int complete, int fail) {
		// Both handles are saved before the UI-thread work is posted, so they are in place before
		// the SDK reports a pay result.
		_payComplete = complete;
		_payFail = fail;
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.i("UserLogin", "data:["+data+"]");
					JSONObject json = new JSONObject(data);
					String itemId =  json.optString("itemId");
					String itemName =  json.optString("itemName");
					String itemPrice =  json.optString("itemPrice");
					String callbackUrl =  json.optString("callbackUrl");
					String orderId =  json.optString("orderId");
					Log.i("UserLogin", "orderId＝:["+orderId+"]");

					ZCGamePayInfo zcpayInfo = new ZCGamePayInfo();
					zcpayInfo.setAppCallback(callbackUrl);
					zcpayInfo.setChooseKey("com.dortano.qlzjGt.zy");
					// itemId is appended directly to a fixed prefix, so itemId "3" gives a goods
					// id ending in "agold3".
					zcpayInfo.setAppGoodsId("com.dortano.qlzj.gt.google.agold" + itemId);
					zcpayInfo.setAppGoodsName(itemName);
					// 价格换算成分
					float _tempPrice = Float.valueOf(itemPrice) * 100F;
					// The price is converted to cents: "4.99" gives about 498.99997 as a float,
					// and Math.round turns that into "499". A missing or non-numeric itemPrice
					// makes Float.valueOf throw, and the catch below then skips the pay call.
					zcpayInfo.setAppGoodsPrice(String.valueOf(Math.round(_tempPrice)));
					zcpayInfo.setAppGoodsCurrency("0");
					zcpayInfo.setWechatAppId("123456789");
					zcpayInfo.setAppOrderId(orderId);
					zcpayInfo.setAppData("");
					String pkgName = Cocos2dxHelper.getCocos2dxPackageName();
					Log.i("UserLogin", "pkgName=" + pkgName);

					// The outcome arrives later through payComplete, payFailure or payCancel in
					// the listener registered by setContext.
					ZCGameSDK.getInstance().pay(mActivity, zcpayInfo, ZGamePayMethod.GOOGLEPLAY);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 进入客服
	 */
	public static void enterCustomerServiceCenter(String extendString) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
                ZCGameSDK.getInstance().enterCustomerServiceCenter(mActivity);
			}
		});
	
	}

    public static void customEventWithHash(String data) {
    	mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.i("customEventWithHash", "data:["+data+"]");
					JSONObject json = new JSONObject(data);
					String eventname =  json.optString("eventname");
					String num =  json.optString("num");

					AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
					// Only two names are handled: event_register logs a Facebook registration
					// event, and event_purchase sends num to AppsFlyer as revenue in CNY. Any
					// other name is ignored. optString returns "" for a missing eventname, so
					// equals never receives null.
					if(eventname.equals("event_register")){
					    logger.logEvent("fb_mobile_complete_registration", null);
					}else if(eventname.equals("event_purchase")){
						Map<String, Object> eventValue = new HashMap<String, Object>();
						eventValue.put("af_revenue", num );
						eventValue.put("af_currency","CNY");
						AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase",
								eventValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
