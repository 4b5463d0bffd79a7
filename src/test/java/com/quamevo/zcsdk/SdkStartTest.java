/*
 * Checks the start of a session as a game triggers it through SdkHelper: after the base setup
 * initialises the SDK, a visitor login posts a uid, token and authKey back to the bridge's
 * received map under key 32, a second login returns the same uid, and ZCLogin(31) opens
 * LoginActivity instead.
 */
package com.quamevo.zcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dortano.cocos.sdk.SdkHelper;
import com.quamevo.zcsdk.core.SDKApi;
import com.quamevo.zcsdk.core.ZCGameSDK;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;

public class SdkStartTest extends SdkTestBase {

    @Test
    public void initSignsRequestsAndVisitorLoginKeepsItsUid() throws Exception {
        SdkHelper.ZCLogin(32);
        // Clears any answer already under key 32 so the wait below only ends on the answer of this
        // login.
        Cocos2dxLuaJavaBridge.received.remove(32);
        ZCGameSDK.getInstance().overseaLogin(activity);
        waitUntil(() -> Cocos2dxLuaJavaBridge.received.containsKey(32));
        // Removing the answer here empties key 32 again, which is what makes the second wait wait
        // for a fresh answer.
        JSONObject login = new JSONObject(Cocos2dxLuaJavaBridge.received.remove(32));
        assertEquals(login.getString("uid"), SDKApi.getUserInfo().getUid());
        assertFalse(login.getString("token").isEmpty());
        assertFalse(login.getString("authKey").isEmpty());
        assertTrue(SDKApi.getIsActive(activity));

        ZCGameSDK.getInstance().overseaLogin(activity);
        waitUntil(() -> Cocos2dxLuaJavaBridge.received.containsKey(32));
        // The visitor uid is kept across logins: the second answer carries the uid of the first.
        assertEquals(login.getString("uid"), new JSONObject(Cocos2dxLuaJavaBridge.received.get(32)).getString("uid"));
    }

    @Test
    public void luaLoginOpensTheLoginScreen() {
        SdkHelper.ZCLogin(31);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
