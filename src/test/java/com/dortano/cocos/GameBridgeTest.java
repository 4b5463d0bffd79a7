/*
 * Robolectric tests of the game's Java side. Starting AppBaseActivity fills the GameInfo singleton
 * and initialises analytics. ZCJniHelper calls hand JSON and ids to Lua through
 * Cocos2dxLuaJavaBridge.received, keyed by the callback number passed in, and custom events land
 * in MobclickAgent.events. BaseActivity's async helpers deliver results, failures and cancellation
 * through the main looper.
 */
package com.dortano.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dortano.cocos.activity.AppBaseActivity;
import com.dortano.cocos.jni.ZCJniHelper;
import com.dortano.cocos.library.base.BaseActivity;
import com.dortano.cocos.object.GameInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    private AppBaseActivity activity;

    @Before
    public void start() {
        // Each test gets a freshly created, started and resumed AppBaseActivity;
        // startFillsGameInfo relies on this start having filled GameInfo.
        activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
    }

    @Test
    public void startFillsGameInfo() {
        GameInfo info = GameInfo.getInstance();
        assertTrue(UMGameAgent.initialised);
        assertEquals("official", info.getGameChannel());
        assertEquals("1.0", info.getVersionName());
        assertEquals("1", info.getVersionCode());
        assertFalse(info.getPackagePath().isEmpty());
        assertNotNull(info.getModel());
    }

    @Test
    public void luaReceivesGameInfoAndPushId() throws Exception {
        ZCJniHelper.getGameInfo(11);
        // The JSON arrives through the main looper, so the looper is idled before the entry under
        // callback 11 is read.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject json = new JSONObject(Cocos2dxLuaJavaBridge.received.get(11));
        assertEquals("official", json.getString("channel"));
        assertEquals("com.dortano.qlzjGt.zy", json.getString("packageName"));
        assertEquals("zcsdk", json.getString("gameSdk"));
        assertEquals("1", json.getString("versionCode"));

        ZCJniHelper.getPushData(12);
        // Read without idling, so this test expects getPushData to store the id before it returns.
        String id = Cocos2dxLuaJavaBridge.received.get(12);
        assertEquals(32, id.length());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void customEventsReachAnalytics() {
        MobclickAgent.events.clear();
        ZCJniHelper.customEvent("x");
        // Per the assertions, "level,3" becomes event "level" with type=level and num=3, while
        // "plain" has no comma and keeps its whole text as the event with an empty map.
        ZCJniHelper.customEventWithHash("level,3");
        ZCJniHelper.customEventWithHash("plain");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x", MobclickAgent.events.get(0)[0]);
        assertEquals("level", MobclickAgent.events.get(1)[0]);
        Map<String, String> map = (Map<String, String>) MobclickAgent.events.get(1)[1];
        assertEquals("level", map.get("type"));
        assertEquals("3", map.get("num"));
        assertEquals("plain", MobclickAgent.events.get(2)[0]);
        assertTrue(((Map<String, String>) MobclickAgent.events.get(2)[1]).isEmpty());
    }

    /**
     * Polls the list for up to 500 rounds of idling the main looper and sleeping 10 ms, about five
     * seconds. Returns the first element, or null if the list is still empty.
     */
    private static <T> T await(List<T> box) {
        for (int i = 0; i < 500 && box.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return box.isEmpty() ? null : box.get(0);
    }

    @Test
    public void weakAsyncDeliversResultFailureAndCancel() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<String> results = new ArrayList<String>();
        List<Exception> errors = new ArrayList<Exception>();

        // The result reaches the list only once the main looper is idled, which await does.
        host.doWeakAsync(host, false, 0, 0, 0, () -> "done", results::add, errors::add);
        assertEquals("done", await(results));

        host.<String>doWeakAsyncWithOutNotice(host, () -> {
            // The thrown exception reaches the error callback unchanged, message included.
            throw new IllegalStateException("boom");
        }, results::add, errors::add);
        assertEquals("boom", await(errors).getMessage());

        errors.clear();
        // The latch is never counted down, so the task blocks and only cancelling the loading
        // dialog ends the call.
        CountDownLatch never = new CountDownLatch(1);
        host.doWeakAsync(host, false, 0, 0, 0, () -> {
            never.await();
            return "late";
        }, results::add, errors::add);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        loading.cancel();
        assertTrue(await(errors) instanceof BaseActivity.CancelledException);
        // results still holds only "done"; the cancelled task's "late" is never delivered.
        assertEquals(1, results.size());
    }
}
