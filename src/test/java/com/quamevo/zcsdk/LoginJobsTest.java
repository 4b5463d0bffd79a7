/*
 * Drives the SDK's login screen end to end, from the game's Lua bridge call to the value Lua
 * receives. Each test asks SdkHelper for a login under a Lua handle and starts the LoginActivity
 * intent that call leaves on the game activity. It then acts on the screen's views by resource
 * name and destroys the screen, after which the result is read from Cocos2dxLuaJavaBridge.received
 * under that handle. restartGame rebuilds the game activity while saved accounts, preferences and
 * the SDK singleton stay, which is how automatic login on the next start is tested. The screen
 * field holds only the latest login screen, so closedWithLogin always acts on the one started
 * last.
 */
package com.quamevo.zcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortano.cocos.activity.AppBaseActivity;
import com.dortano.cocos.sdk.SdkHelper;
import com.facebook.login.LoginManager;
import com.quamevo.zcsdk.bean.UserInfo;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.UIUtils;
import com.quamevo.zcsdk.utils.UserUtils;
import com.quamevo.zcsdk.utils.XmlParseUtils;
import com.quamevo.zcsdk.view.FloatView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCountDownTimer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.List;

/**
 * Registers the timer shadow below for every test here, so a countdown the login screen cancels
 * really stops instead of firing later.
 */
@Config(shadows = LoginJobsTest.CancellableCountDownTimer.class)
public class LoginJobsTest extends SdkTestBase {

    /** Robolectric's CountDownTimer shadow runs the real timer but its cancel() does not stop it. */
    @Implements(CountDownTimer.class)
    public static class CancellableCountDownTimer extends ShadowCountDownTimer {
        /**
         * The real CountDownTimer this shadow is attached to, filled in by Robolectric; the
         * reflector call needs it to reach the unshadowed method.
         */
        @RealObject
        private CountDownTimer timer;

        @Implementation
        @Override
        protected synchronized void cancel() {
            // The shadow's own cancel runs first so its record of the timer stays in step; the
            // direct call then reaches CountDownTimer's real cancel, which the shadow otherwise
            // replaces, so pending ticks and onFinish are dropped.
            super.cancel();
            reflector(TimerReflector.class, timer).cancel();
        }
    }

    @ForType(CountDownTimer.class)
    interface TimerReflector {
        @Direct
        void cancel();
    }

    /**
     * Controller of the login screen started last; tests move it through pause, stop and destroy
     * before reading what Lua received.
     */
    private ActivityController<LoginActivity> screen;

    /** A game run earlier in this JVM may have left its float ball manager; the game's onDestroy drops it. */
    @Before
    public void dropEarlierRun() {
        ZCGameSDK.getInstance().onDestory(activity);
    }

    @After
    public void closeGame() {
        // controller is whichever game activity is current at the end, including one rebuilt by
        // restartGame.
        controller.pause().stop().destroy();
    }

    @Test
    public void accountLoginReachesLuaWithTheFloatBall() throws Exception {
        // The server returns the uid it assigns, which must equal the uid Lua receives.
        String uid = server.createAccount("loginjob1", "secret1");
        LoginActivity login = openLogin(71);
        click(login, "entry_zhanyou");
        String json = logInAs(login, "loginjob1", "secret1", 71);

        JSONObject result = new JSONObject(json);
        assertEquals(uid, result.getString("uid"));
        assertFalse(result.getString("token").isEmpty());
        assertFalse(result.getString("authKey").isEmpty());
        // The successful login saved the account, so the first saved entry carries its username.
        assertEquals("loginjob1", XmlParseUtils.parseXml(activity).get(0).getUsername());
        assertTrue(floatBallShows());
    }

    @Test
    public void emptyOrWrongInputStaysAndClosingReportsLoginFail() {
        server.createAccount("loginjob2", "secret2");
        LoginActivity login = openLogin(72);
        click(login, "entry_zhanyou");
        // Each empty field is rejected on the screen itself, with that field's hint text as the
        // toast.
        type(login, "", "secret2");
        click(login, "bt_login_right_now");
        assertEquals(string("username_hint"), ShadowToast.getTextOfLatestToast());
        type(login, "loginjob2", "");
        click(login, "bt_login_right_now");
        assertEquals(string("password_hint"), ShadowToast.getTextOfLatestToast());
        assertTrue("nothing posted, no loading dialog", ShadowDialog.getShownDialogs().isEmpty());

        type(login, "loginjob2", "wrong2");
        click(login, "bt_login_right_now");
        // A wrong password goes to the server; its message is toasted and the screen stays open
        // with the login button showing.
        waitUntil(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertTrue(view(login, "bt_login_right_now").isShown());

        // The player leaves the screen without logging in.
        login.finish();
        // Only once the screen is destroyed and posted work runs is the failure reported: logged
        // under MainActivity with code 20001, while Lua handle 72 is never called.
        screen.pause().stop().destroy();
        idle();
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(l -> l.msg.equals("20001:Wrong username or password")));
        assertFalse(Cocos2dxLuaJavaBridge.received.containsKey(72));
    }

    @Test
    public void visitorLogsInAfterTheUpgradeOfferAndAgainAtNextStart() throws Exception {
        LoginActivity login = openLogin(73);
        click(login, "entry_visitor");
        // The visitor login ends on an upgrade offer; the screen finishes only after it is
        // declined with bt_update_next_time.
        waitUntil(() -> view(login, "bt_update_next_time") != null);
        click(login, "bt_update_next_time");
        String uid = new JSONObject(closedWithLogin(login, 73)).getString("uid");
        // The visitor uid is kept in shared preferences, and the next start is expected to reuse
        // it.
        assertEquals(uid, SharedPreferencesUtils.getStringData(activity, "uid"));

        // Next start: the SDK's own login call logs the visitor in by itself (same uid), then offers the upgrade again.
        restartGame();
        // received still holds the first login's value under 73, so it is removed or the final
        // check could pass on stale data.
        Cocos2dxLuaJavaBridge.received.remove(73);
        // This direct SDK call registers no new handle, so the result is still expected under 73
        // from the first ZCLogin.
        ZCGameSDK.getInstance().login(activity);
        LoginActivity again = startScreen();
        // Three seconds of main looper time let the delayed automatic login run before the upgrade
        // offer is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> view(again, "bt_update_next_time") != null);
        click(again, "bt_update_next_time");
        assertEquals(uid, new JSONObject(closedWithLogin(again, 73)).getString("uid"));
    }

    @Test
    public void savedAccountLogsInByItselfUnlessSwitched() throws Exception {
        server.createAccount("loginjob4", "secret4");
        LoginActivity login = openLogin(74);
        click(login, "entry_zhanyou");
        String uid = new JSONObject(logInAs(login, "loginjob4", "secret4", 74)).getString("uid");

        restartGame();
        LoginActivity auto = openLogin(74);
        // With a saved account the screen shows a countdown dialog naming it instead of the form.
        assertEquals("loginjob4", text(latestDialog(), "tv_account"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(uid, new JSONObject(closedWithLogin(auto, 74)).getString("uid"));

        restartGame();
        LoginActivity switched = openLogin(74);
        View countdown = latestDialog();
        // Switching cancels the countdown; this relies on CancellableCountDownTimer, since a timer
        // still running would log in during the five seconds below.
        countdown.findViewById(NameConfig.getIdResources(activity, "bt_switch_account")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // tv_status must not show the logging-in text and the screen must stay open, so no login
        // started.
        assertNotEquals(string("logining"), text(countdown, "tv_status"));
        assertFalse(switched.isFinishing());
        click(switched, "entry_zhanyou");
        assertEquals("loginjob4", ((EditText) view(switched, "et_login_input_account")).getText().toString());
    }

    @Test
    public void accountListPicksAndDeletesSavedAccounts() {
        // Two accounts are written straight to storage, blank strings filling the other fields, so
        // the drop-down lists two rows.
        UserUtils.saveUserInfo(activity, new UserInfo("saveda1", "pwa111", " ", " ", " ", "1"), false);
        UserUtils.saveUserInfo(activity, new UserInfo("savedb2", "pwb222", " ", " ", " ", "2"), false);
        LoginActivity login = openLogin(75);
        click(login, "entry_zhanyou");

        click(login, "ll_pull_down");
        View picked = accountRow("saveda1");
        // Picking a row fills both the account and password fields from that saved entry.
        picked.findViewById(NameConfig.getIdResources(login, "tv_account")).performClick();
        assertEquals("saveda1", ((EditText) view(login, "et_login_input_account")).getText().toString());
        assertEquals("pwa111", ((EditText) view(login, "et_login_password")).getText().toString());

        click(login, "ll_pull_down");
        accountRow("savedb2").findViewById(NameConfig.getIdResources(login, "ll_delete_account")).performClick();
        // Deleting asks for confirmation; bt_confirm removes the entry from storage.
        latestDialog().findViewById(NameConfig.getIdResources(login, "bt_confirm")).performClick();
        List<UserInfo> left = XmlParseUtils.parseXml(activity);
        assertEquals(1, left.size());
        assertEquals("saveda1", left.get(0).getUsername());
    }

    @Test
    public void facebookLoginReachesLua() throws Exception {
        LoginManager.getInstance().logOut();
        LoginActivity login = openLogin(76);
        click(login, "entry_facebook");
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, asked.intent.getAction());
        // The login activity is answered with RESULT_OK and a user id and token as extras.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-76").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken"));
        String uid = new JSONObject(closedWithLogin(login, 76)).getString("uid");
        // The uid the SDK gets for this login is saved under facebook_uid.
        assertEquals(uid, SharedPreferencesUtils.getStringData(activity, "facebook_uid"));
    }

    @Test
    public void logoutClearsTheSessionAndCallsLua() throws Exception {
        server.createAccount("loginjob7", "secret7");
        LoginActivity login = openLogin(77);
        click(login, "entry_zhanyou");
        logInAs(login, "loginjob7", "secret7", 77);
        // 78 becomes the handle the SDK calls on logout; its old value is removed so the check
        // sees only this logout.
        SdkHelper.setLogout(78);
        Cocos2dxLuaJavaBridge.received.remove(78);

        SdkHelper.ZCLogout();
        idle();
        // Logout calls Lua with an empty string, blanks the saved session to a single space and
        // removes the float ball.
        assertEquals("", Cocos2dxLuaJavaBridge.received.remove(78));
        assertEquals(" ", XmlParseUtils.parseXml(activity).get(0).getSession());
        assertFalse(floatBallShows());

        // A second logout finds no login: it only toasts has_not_logined and leaves Lua uncalled.
        SdkHelper.ZCLogout();
        idle();
        assertEquals(string("has_not_logined"), ShadowToast.getTextOfLatestToast());
        assertFalse(Cocos2dxLuaJavaBridge.received.containsKey(78));
    }

    // ------------------------------------------------------------------ helpers

    /** The game is closed and started again; what the SDK saved stays. */
    private void restartGame() {
        controller.pause().stop().destroy();
        // Only the game activity is rebuilt, so files and preferences the SDK wrote remain; the
        // SDK is then initialised again as the game does at start.
        controller = Robolectric.buildActivity(AppBaseActivity.class).setup();
        activity = controller.get();
        SdkHelper.ZCInit("{\"appId\":\"" + APP_ID + "\",\"appKey\":\"" + APP_KEY + "\"}");
    }

    /** The game's Lua calls ZCLogin(f); the screen it opens is started. */
    private LoginActivity openLogin(int luaFunc) {
        // A value left under this handle by an earlier login is removed so the result read later
        // is this one's.
        Cocos2dxLuaJavaBridge.received.remove(luaFunc);
        SdkHelper.ZCLogin(luaFunc);
        return startScreen();
    }

    private LoginActivity startScreen() {
        // getNextStartedActivity consumes the intent, so each login request is matched by exactly
        // one startScreen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(LoginActivity.class, next).setup();
        return screen.get();
    }

    /** Types the account into the login dialog, presses "log in" and returns what Lua got. */
    private String logInAs(LoginActivity login, String username, String password, int luaFunc) {
        type(login, username, password);
        click(login, "bt_login_right_now");
        return closedWithLogin(login, luaFunc);
    }

    /** Waits for the screen to finish, lets the system destroy it and returns what Lua got. */
    private String closedWithLogin(LoginActivity login, int luaFunc) {
        waitUntil(login::isFinishing);
        // The welcome toast, with its custom tv_info view, shows the screen finished because of a
        // successful login.
        assertTrue(text(ShadowToast.getLatestToast().getView(), "tv_info").startsWith(string("welcome")));
        // The result reaches Lua only after destroy and idle; null is returned if nothing arrived.
        screen.pause().stop().destroy();
        idle();
        return Cocos2dxLuaJavaBridge.received.get(luaFunc);
    }

    /** The row of the account drop-down that shows this user name. */
    private static View accountRow(String username) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(NameConfig.getIdResources(popup.getContentView().getContext(), "lv_account"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so clicks on them run the listeners getView
            // attaches.
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, "tv_account").equals(username)) {
                return row;
            }
        }
        // Failing here names the missing username instead of a later null error.
        throw new AssertionError("not listed: " + username);
    }

    private static View latestDialog() {
        // The decor view covers the whole dialog window, so findViewById reaches any of its
        // controls.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void type(Activity a, String username, String password) {
        ((EditText) view(a, "et_login_input_account")).setText(username);
        ((EditText) view(a, "et_login_password")).setText(password);
    }

    private static void click(Activity a, String id) {
        view(a, id).performClick();
        // idle runs what the click posted to the main looper before the test goes on.
        idle();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(NameConfig.getIdResources(a, id));
    }

    private static String text(View root, String id) {
        // The root view's own context is used, since the view may belong to a dialog or popup
        // rather than the activity.
        return ((TextView) root.findViewById(NameConfig.getIdResources(root.getContext(), id))).getText().toString();
    }

    private String string(String name) {
        return UIUtils.getString(activity, NameConfig.getStringResources(activity, name));
    }

    private boolean floatBallShows() {
        // The float ball is added as its own window, so it is found among the window manager's
        // views, not in an activity layout.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        return windows.getViews().stream().anyMatch(v -> v instanceof FloatView);
    }
}
