package com.quamevo.zcsdk;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Looper;
import android.provider.Settings;

import com.dortano.cocos.activity.AppBaseActivity;
import com.dortano.cocos.sdk.SdkHelper;
import com.quamevo.zcsdk.utils.Config;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stubs.platform.PlatformServer;

/**
 * Starts the game as the program does: the platform stand-in, the launcher activity, the SDK
 * pointed at the stand-in and initialised with the game's app id and key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "10001";
    protected static final String APP_KEY = "test-app-key";
    protected static PlatformServer server;

    protected ActivityController<AppBaseActivity> controller;
    protected AppBaseActivity activity;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = new PlatformServer(0, APP_ID, APP_KEY).start();
        }
        // The device: an Android id, and the phone and storage permissions the SDK asks for granted.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(AppBaseActivity.class).setup();
        activity = controller.get();
        Config.getInstance().setPingUrl("127.0.0.1:" + server.getPort());
        SdkHelper.ZCInit("{\"appId\":\"" + APP_ID + "\",\"appKey\":\"" + APP_KEY + "\"}");
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
