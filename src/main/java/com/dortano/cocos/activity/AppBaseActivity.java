/*
 * Base Cocos2d-x game activity. On creation it starts the analytics and push agents, loads game
 * info, and hands itself to the JNI and SDK helpers, which keep it as a static reference.
 * Lifecycle, activity-result and permission callbacks are each passed on to the game SDK singleton
 * after the superclass call.
 */
package com.dortano.cocos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.testin.agent.TestinAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.dortano.cocos.jni.ZCJniHelper;
import com.dortano.cocos.object.GameInfo;
import com.dortano.cocos.sdk.SdkHelper;
import com.quamevo.zcsdk.core.ZCGameSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppBaseActivity extends Cocos2dxActivity
{
	public static final String GAME_NAME_SIMPLE = ".dortano";

	/**
	 * Not called from onCreate here. A subclass calling it after super.onCreate passes the channel
	 * GameInfo holds once initGameInfo has run.
	 */
	protected void sdkInitTestin(String appKey) 
	{
		TestinAgent.init(this, appKey, GameInfo.getInstance().getGameChannel());
	}
	
	protected void sdkInitTalkingData(String appKey) 
	{
	}

	protected void sdkInitUmengAgent(Context context)
	{
		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(context);
	}
	
	protected void sdkInitUmengPush(Context context)
	{
		// onAppStart comes first. enable then registers, and the callback only logs the
		// registration id; ZCJniHelper.getPushData reads the id separately.
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.onAppStart();
		mPushAgent.setDebugMode(false);
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				Log.i("PandaActivity", "PushAgent token is: " + registrationId);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The helpers get this activity only in the last two steps, so until onCreate finishes
		// their static activity reference is still null.
		sdkInitUmengAgent(this);
		sdkInitUmengPush(this);
		
		GameInfo.getInstance().initGameInfo(this, GAME_NAME_SIMPLE);
        
        ZCJniHelper.setContext(this);
        SdkHelper.setContext(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Analytics session timing relies on onResume and onPause being called in pairs.
		UMGameAgent.onResume(this);
		ZCGameSDK.getInstance().onResume(this);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		UMGameAgent.onPause(this);
		ZCGameSDK.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ZCGameSDK.getInstance().onDestory(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ZCGameSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ZCGameSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
