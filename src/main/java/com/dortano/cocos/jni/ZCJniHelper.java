/*
 * Static bridge called from Lua. Every method except setContext works through the activity stored
 * by setContext, which AppBaseActivity.onCreate supplies, so that call must come first.
 * getGameInfo gathers device and package details into JSON and sends its text to a Lua function
 * handle on the GL thread. getPushData returns the push registration id to a Lua callback. The two
 * event methods report analytics events on the UI thread.
 */
package com.dortano.cocos.jni;

import android.os.Build;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.dortano.cocos.activity.AppBaseActivity;
import com.dortano.cocos.library.utils.AndroidUtil;
import com.dortano.cocos.object.GameInfo;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class ZCJniHelper 
{
	/**
	 * Shared by all methods; null until setContext runs, and replaced on each activity creation.
	 */
	private static AppBaseActivity mActivity = null;

    public static void setContext(AppBaseActivity context)
    {
    	mActivity = context;
    }

    // Android包相关信息获取
    public static void getGameInfo(final int luaFunc){
        String channel = GameInfo.getInstance().getGameChannel();
        String macAddr = GameInfo.getInstance().getMacAddr();
        String androidId = GameInfo.getInstance().getAndroidId();
        String model = GameInfo.getInstance().getModel();
        String imei = GameInfo.getInstance().getIMEI();
        String versionName = GameInfo.getInstance().getVersionName();
        String versionCode = GameInfo.getInstance().getVersionCode();

        // A failing put is caught and logged, so Lua still receives whatever fields were added
        // before the failure.
        final JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("macAddr", macAddr);
            json.put("androidId", androidId);
            json.put("model", model);
            json.put("imei", imei);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("versionName", versionName);
            json.put("versionCode", versionCode);

            String packageName = Cocos2dxHelper.getCocos2dxPackageName();
            json.put("packageName", packageName);
            // gameSdk is the GAME_SDK meta-data entry read from the application manifest.
            String gameSdk = AndroidUtil.getApplicationMetaDataFromAndroidManifestFile(mActivity, "GAME_SDK");
            json.put("gameSdk", gameSdk);
            Log.i("ZCJniHelper", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The Lua state is driven from the GL thread, so the callback is posted there instead of
        // running on the caller's thread.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, json.toString());
            }
        });

    }

	public static void getPushData(int callback)
    {
        // Unlike getGameInfo, this invokes the Lua callback directly on the calling thread.
        String data = UmengRegistrar.getRegistrationId(mActivity);
        Log.i("ZCJniHelper", " token is: " + data);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, data);
    }

   // 自定义事件触发
	public static void customEvent(final String customString)
	{
		// The string from Lua is used unchanged as the event id.
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	System.out.println("umeng end");
                MobclickAgent.onEvent(mActivity, customString); 
            }
        });
	}
	
	// 带有参数的自定义事件 接口
	public static void customEventWithHash(final String stringData)
	{
		mActivity.runOnUiThread(new Runnable() {
           public void run() {
        	// Expects "type,num". For "level,3" the map gets type=level and num=3, and the event
        	// id is "level". With no comma the map stays empty and the whole string becomes the
        	// id.
        	String[] array_str = stringData.split(",");
   			HashMap<String, String> map = new HashMap<String, String>();
   			if (stringData != null && array_str.length > 1)
   			{
   				map.put("type", array_str[0]);
   				map.put("num", array_str[1]);
   			}
			MobclickAgent.onEvent(mActivity, array_str[0], map);
           }
		});
	}
}
