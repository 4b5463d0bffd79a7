package com.dortano.cocos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortano.cocos.activity.AppBaseActivity;
import com.dortano.cocos.jni.ZCJniHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game's launcher activity and plays the game's Lua side: each bridge call is made as
 * the scripts make it, and what reaches each Lua function is printed by the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void play() {
        Robolectric.buildActivity(AppBaseActivity.class).setup();
        System.out.println("== game started ==");
        ZCJniHelper.getGameInfo(1);
        ZCJniHelper.getPushData(2);
        ZCJniHelper.customEvent("enter_game");
        ZCJniHelper.customEventWithHash("level,3");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
