package com.dortano.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.dortano.cocos.activity.AppBaseActivity;
import com.dortano.cocos.jni.ZCJniHelper;
import com.dortano.cocos.sdk.SdkHelper;
import com.quamevo.zcsdk.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.platform.PlatformServer;

/**
 * Starts the game's launcher activity and plays the game's Lua side: each bridge call is made as
 * the scripts make it, and what reaches each Lua function is printed by the bridge. The SDK talks
 * to the platform stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer(0, "10001", "test-app-key").start();
        // The device: an Android id, and the permissions the SDK asks for granted.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AppBaseActivity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
        System.out.println("== game started ==");
        ZCJniHelper.getGameInfo(1);
        ZCJniHelper.getPushData(2);
        ZCJniHelper.customEvent("enter_game");
        ZCJniHelper.customEventWithHash("level,3");
        shadowOf(Looper.getMainLooper()).idle();

        Config.getInstance().setPingUrl("127.0.0.1:" + server.getPort());
        SdkHelper.ZCInit("{\"appId\":\"10001\",\"appKey\":\"test-app-key\"}");
        SdkHelper.ZCLogin(3);
        Intent screen = shadowOf(activity).getNextStartedActivity();
        System.out.println("== login opened " + screen.getComponent().getClassName() + " ==");
        server.stop();
    }
}
