/*
 * Abstract base for the SDK's account screens. On create and on every configuration change it
 * applies the orientation stored in ZCGameSDK; it pins the font scale in getResources and
 * reapplies the SDK language on resume. It also holds the shared registration helpers:
 * checkMobileIsRegist asks the server whether a phone or email is taken and, if not, calls
 * sendVerifyCode, whose success hands off to the subclass's handleAfterSend. Mainland
 * configuration picks the SMS endpoints, other regions the mail endpoints. The helpers rely on the
 * context captured in onCreate.
 */
package com.quamevo.zcsdk.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevo.zcsdk.bean.ScreenOrientation;
import com.quamevo.zcsdk.bean.UserInfo;
import com.quamevo.zcsdk.http.HttpManager;
import com.quamevo.zcsdk.http.ZGameHttpCallback;
import com.quamevo.zcsdk.listener.ZGAMECallbackListener;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.JsonUtils;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.ToastUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.ZGameBase64;
import com.quamevo.zcsdk.webview.WebViewActivity;

import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends Activity {
	
	protected static final int WRITE_VERIFY_CODE_DIALOG = 200;
	protected static final int BIND_SUCCESS_DIALOG = 201;
	protected static final int FIND_USER = 202;
	protected static final int FIND_ACCOUNT_DIALOG = 203;
	protected static final int ENTRY_DIALOG = 204;
	protected static final int UPDATE_ACCOUNT_DIALOG = 206;
	protected static final int BIND_MOBILE_DIALOG=207;
	protected static final int REGIST_DIALOG = 208;
	protected static final int MOBILE_REGIST_DIALOG=209;
	protected static final int UPDATE_COMMON_ACCOUNT_DIALOG=210;
	protected static final int UPDATE_MOBILE_ACCOUNT_DIALOG=211;
	
	protected static final int FINISH = 99;
	
	protected static final int GO_BACK = 88;
	/**
	 * Static, so this flag and isActive are shared by every SDK activity instead of being held per
	 * instance.
	 */
	public static boolean isHome = false;
	/**
	 * 程序是否在前台运行
	 */
	public static boolean isActive = true;
	
	protected static final int ZGAME_ACCOUNT = 101;
	protected static final int VISITOR_ACCOUNT = 102;
	protected static final int FACEBOOK_ACCOUNT = 103;
	protected static final int LOGIN_ACTIVITY = 0;
	protected static final int UPDATE_ACCOUNT_ACTIVITY = 4;
	protected static final int FIND_USER_ACTIVITY = 2;
	protected static final int REGIST_ACTIVITY=1;
	protected static final int REQUEST_CODE=66;
	
	protected static final int BIND_ACTIVITY = 3;
	protected static final int DISAPPEAR = 100;
	/**
	 * Read once when the activity object is built, so a listener set on ZCGameSDK afterwards is
	 * not seen by this instance.
	 */
	protected ZGAMECallbackListener zgameCallbackListener = ZCGameSDK.getInstance().getmZgameCallbackListener();
	protected boolean isShow;
	protected boolean mobileIsRegist;
	protected int mCode;
	protected String mMsg;
	protected boolean isAgree;
	/**
	 * Assigned in onCreate; the network helpers below use it, so they must not run before
	 * onCreate.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		//处理横竖屏设置问题
		handleOritentation();
	}
	
	/** 
	 * 处理屏幕方向问题
	 */
	private void handleOritentation(){
		// The SDK orientation uses Android's constants, where landscape is 0; ORing 0 with
		// SCREEN_ORIENTATION_SENSOR_LANDSCAPE (6) yields 6, letting the sensor flip between both
		// landscape directions, while portrait (1) is applied as is.
		if(ZCGameSDK.getInstance().getActivityOrientation()==ScreenOrientation.LANDSCAPE.value){
			//横屏时按传感器在两个横屏方向间切换
			this.setRequestedOrientation(ZCGameSDK.getInstance().getActivityOrientation()|ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			//非横屏时直接使用设置的方向
			this.setRequestedOrientation(ZCGameSDK.getInstance().getActivityOrientation());
		}
	}
	/**
	 * 设置不会根据字体大小改变而影响字体大小
	 */
	@Override
	public Resources getResources() {
			// Runs on every resource lookup: a default Configuration resets the font scale to 1
			// before returning, so the system font-size setting does not resize SDK text.
			Resources res = super.getResources();
			Configuration config = new Configuration();
			config.setToDefaults();
			res.updateConfiguration(config, res.getDisplayMetrics());
			return res;
	}
	
	public abstract void handleAfterSend(final String mobile);
	
	/**
	 * Mainland sends an SMS code through seccode/send; elsewhere the address is treated as an
	 * email and seccode/mailsend is used, each with its own encoded parameters.
	 */
	protected void sendVerifyCode(final String mobileOrEmail){

		String url;
		String params;
		// 判断是否是中国大陆
		boolean isChinaMainland = Config.getInstance().isChinaMainland();
		if (isChinaMainland) {
			url = Config.getInstance().getUrl() + "seccode/send";
			params = ZGameBase64.encodeSendVerifyCodeParams(context, mobileOrEmail);
		} else {
			url = Config.getInstance().getUrl() + "seccode/mailsend";
			params = ZGameBase64.encodeSendMailCodeParams(context, mobileOrEmail);
		}

		HttpManager.post(context, url, params, new ZGameHttpCallback() {

			@Override
			public void onSuccess(String data) {
				// parseCode yields the server code at index 0 and its message at index 1; code 0
				// passes the same address to the subclass, any other code shows the server
				// message.
				List<Object> list = JsonUtils.parseCode(data);
				int code = (Integer) list.get(0);
				String msg = (String) list.get(1);
				if (code == 0) {
					handleAfterSend(mobileOrEmail);
				} else {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}

			// Transport failures are ignored here, so the user gets no toast and handleAfterSend
			// is not called.
			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}
	
	protected void setIsActive(boolean isActive){
		SDKApi.setIsActive(this,isActive);
	}
	
	protected void setUserInfo(UserInfo info){
		SDKApi.setUserInfo(info);
	}
	
	/**
	 * First step of registration: only an address the server reports as unregistered goes on to
	 * sendVerifyCode; a registered one shows the localized mobile_has_regist message.
	 */
	protected void checkMobileIsRegist(final String mobileOrEmail){
		// Cleared before the request so a stale true from an earlier check is not read while the
		// new answer is pending.
		mobileIsRegist = false;
		String  url ;
		String params;
		boolean isChinaMainland = Config.getInstance().isChinaMainland();
		if(isChinaMainland){
			url = Config.getInstance().getUrl()+"member/ismobileadd";
			//Base64加密
			params = ZGameBase64.encodeMobileIsRegist(context, mobileOrEmail);
		}else{
			url = Config.getInstance().getUrl()+"member/ismailadd";
			params = ZGameBase64.encodeMailIsRegistParams(context, mobileOrEmail);
		}

		HttpManager.post(context, url, params, new ZGameHttpCallback() {
			
			@Override
			public void onSuccess(String data) {
				List<Object> list = JsonUtils.parseIsRegist(data);
				int code = (Integer)list.get(0);
				String msg = (String)list.get(1);
				if(code == 0){
					// The flag comes back as a string; "1" means already registered and any other
					// number means free, while a non-numeric value makes parseInt throw.
					int whether = Integer.parseInt((String)list.get(2));
					if(whether == 1){
						mobileIsRegist = true;
					}else {
						mobileIsRegist = false;
					}
					if(!mobileIsRegist){
						sendVerifyCode(mobileOrEmail);
					}else{
						ToastUtils.alwaysShortShow(context, 
								UIUtils.getString(context, NameConfig.getStringResources(context, Config.getInstance().getMobileKey("mobile_has_regist"))));
					}
				}else {
					ToastUtils.alwaysShortShow(context,msg);
				}
				
			}
			
			@Override
			public void onFailure(int code, String msg) {
			}
		});
	}
	
	/**
	 * Finds the agreement checkbox and protocol text inside the include_input_regist_option layout
	 * under the view with the given id. isAgree starts true and each tap on the checkbox flips it
	 * and swaps the checked/unchecked image; tapping the text fetches and opens the service
	 * protocol.
	 */
	protected void setPassword(final Context context,View view,int ToggleButtonById){
		final ImageView iv_weither_agree_protocol=(ImageView) view.findViewById(ToggleButtonById).findViewById(NameConfig.getIdResources(context, "include_input_regist_option")).findViewById(NameConfig.getIdResources(context, "iv_weither_agree_protocol"));
		isAgree=true;
		TextView tv_show_protocol=(TextView) view.findViewById(ToggleButtonById).findViewById(NameConfig.getIdResources(context, "include_input_regist_option")).findViewById(NameConfig.getIdResources(context, "tv_show_protocol"));
		tv_show_protocol.setText(NameConfig.getStringResources(context, Config.getInstance().getZgameKey("regist_zgame_protocol")));
		iv_weither_agree_protocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAgree){
					iv_weither_agree_protocol.setImageResource(NameConfig.getDrawableResources(context, "unchecked"));
					isAgree=false;
				}else{
					iv_weither_agree_protocol.setImageResource(NameConfig.getDrawableResources(context, "checked"));
					isAgree=true;
				}
			}
		});
		tv_show_protocol.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				// The protocol address is not fixed; it is requested from other/service and, on
				// code 0, opened in WebViewActivity with index USER_PROTOCAL.
				final String url = Config.getInstance().getUrl() + "other/service";
				String params = ZGameBase64.encodeFindUsernameParams(context);
				HttpManager.post(context, url, params, new ZGameHttpCallback() {
					
					
					@Override
					public void onSuccess(String data) {
						List<Object> list = JsonUtils.parseUserServiceProtocol(data);
						int code =(Integer)list.get(0);
						String msg = (String)list.get(1);
						if(code==0){
							String protocolUrl = (String)list.get(2);
							//跳转页面
							Intent intent = new Intent(context,WebViewActivity.class);
							intent.putExtra("url", protocolUrl);
							intent.putExtra("index", Config.USER_PROTOCAL);
							context.startActivity(intent);
						}else {
							ToastUtils.alwaysShortShow(context, msg);
						}
					}
					
					@Override
					public void onFailure(int code, String msg) {
					}
				});
			}
		});
		
		
	}
	//缓存账号类型
	protected void saveAccountType(int accountType){
		// Writes only when the type differs from the stored one, skipping a redundant preference
		// write.
		int savedAccountType = SharedPreferencesUtils.getIntData(context, "accountType");
		if(accountType != savedAccountType){
			SharedPreferencesUtils.saveIntData(context, "accountType", accountType);
		}
	}
	
	/**
	 * 获取毫秒数
	 * @return
	 */
	protected String getTimeStamp(){
		// Milliseconds since the epoch as a decimal string, for example "1700000000000".
		long time = System.currentTimeMillis();
		return String.valueOf(time);
	}
	

	
	@Override
	protected void onResume() {
		//根据当前语言更新SDK界面语言
		Locale locale = ZCGameSDK.getInstance().getLocale();
		// Unless isFollow() is true, the SDK locale is reapplied before super.onResume so this
		// screen shows the SDK language when it returns to view.
		if(!ZCGameSDK.getInstance().isFollow()){
			ZCGameSDK.getInstance().updateLanguage(this, locale, false);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	
	// 监听程序是否退到后台
	public boolean isAppOnForeground(Context context) {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null)
			return false;

		// True only when a process named after the given context's package has foreground
		// importance; a matching name in the background does not count.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false so touches reaching the activity are never reported as consumed here.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientation is reapplied after every configuration change so the SDK setting keeps
		// precedence.
		super.onConfigurationChanged(newConfig);
		//处理横竖屏设置问题
		handleOritentation();
	}
		
}
