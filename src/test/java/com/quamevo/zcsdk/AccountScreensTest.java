/*
 * Robolectric tests that drive the SDK's account screens by view name, as a player would:
 * registration by name, mail or mobile, username and password recovery, binding and visitor
 * upgrade. Each screen is built from the intent the previous one started on the base activity, and
 * back() hands its result to its parent. A finished login is confirmed by the uid that the game's
 * Lua callback LUA receives. Verify codes come from the test server by target, and serial makes
 * each name, mail and mobile new. logoutAndSetRegion switches between the mainland mobile flows
 * and the mail flows of the other region.
 */
package com.quamevo.zcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortano.cocos.sdk.SdkHelper;
import com.quamevo.zcsdk.bean.ZGameRegion;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.utils.SharedPreferencesUtils;
import com.quamevo.zcsdk.utils.XmlParseUtils;
import com.quamevo.zcsdk.webview.WebViewActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Locale;

/** Registration, account recovery, binding and visitor upgrade, driven through the SDK screens. */
public class AccountScreensTest extends SdkTestBase {
    private static final int LUA = 81;
    /**
     * Started from the clock modulo one million and incremented before each use, so each run draws
     * fresh names.
     */
    private static long serial = System.nanoTime() % 1_000_000L;

    /** The float ball manager is kept across tests; drop one an earlier test's game left behind. */
    @Before
    public void dropFloatBallOfEarlierGame() {
        ZCGameSDK.getInstance().onDestory(activity);
    }

    @Test
    public void registersNormalAndMailOrMobileAccounts() throws Exception {
        String name = "reg_" + (++serial);
        // Creating name + "x" first lets the form later hit the already-registered case.
        server.createAccount(name + "x", "secret1");
        ActivityController<LoginActivity> c = openLogin();
        RegistActivity reg = openRegist(c.get());
        click(reg, "tv_show_protocol");
        Intent page = await(WebViewActivity.class);
        assertEquals(97, page.getIntExtra("index", 0));
        assertTrue(page.getStringExtra("url").endsWith("/page/protocol"));

        // A name starting with a digit is refused with the username_undesirable toast.
        type(reg, "et_input_account", "1bad");
        type(reg, "et_regist_password", "secret1");
        assertEquals(text(reg, "username_undesirable"), toastAfter(reg, "bt_complete_regist"));
        type(reg, "et_input_account", name + "x");
        assertEquals("This username is already registered", toastAfter(reg, "bt_complete_regist"));
        // The agreement box starts checked: one click unchecks it for the not-agreed toast, and
        // the second checks it again.
        click(reg, "iv_weither_agree_protocol");
        type(reg, "et_input_account", name);
        assertEquals(text(reg, "customer_service_not_agree"), toastAfter(reg, "bt_complete_regist"));
        click(reg, "iv_weither_agree_protocol");
        completeRegist(reg, c.get(), name, "secret1");
        // get(0) is the account saved most recently on this device.
        assertEquals(name, XmlParseUtils.parseXml(reg).get(0).getUsername());
        click(c.get(), "bt_bind_next_time"); // the login screen offers to bind a mail
        String uid = loggedIn(c);
        assertEquals(uid, XmlParseUtils.parseXml(reg).get(0).getUid());

        // By mail (default region), then by mobile in mainland China; a mail taken already is refused.
        String mail = target(false), mobile = target(true);
        // Each pass registers a new account by code, by mail in the default region and by mobile
        // in mainland China, and checks it became the saved account.
        for (String t : new String[] {mail, mobile}) {
            logoutAndSetRegion(t.equals(mobile));
            c = openLogin();
            registerByCode(c.get(), t, "secret2");
            assertTrue(loggedIn(c).length() > 0);
            assertEquals(t, XmlParseUtils.parseXml(reg).get(0).getUsername());
        }
        // The mail registered above is offered again and refused with mail_has_regist.
        logoutAndSetRegion(false);
        reg = openRegist(openLogin().get());
        click(reg, "tv_mobile_regist");
        type(reg, "et_mobile_regist_account", mail);
        assertEquals(text(reg, "mail_has_regist"), toastAfter(reg, "bt_mobile_regist_next_step"));
    }

    @Test
    public void findsUserNameAndResetsPasswordByMailOrMobile() throws Exception {
        // Both regions run; only the mail round also checks the username-help dialog and an
        // account with nothing bound.
        for (boolean china : new boolean[] {false, true}) {
            logoutAndSetRegion(china);
            String name = "fnd_" + (++serial), target = target(china);
            ActivityController<LoginActivity> c = openLogin();
            completeRegist(openRegist(c.get()), c.get(), name, "oldpass1");
            bindFromPrompt(c.get(), target, null);
            String uid = loggedIn(c);
            logoutAndSetRegion(china);
            c = openLogin();
            click(c.get(), "tv_find_user");
            FindUserActivity find = open(FindUserActivity.class);
            if (!china) {
                click(find, "tv_find_account");
                TextView note = dialogView("tv_find_username_solution");
                assertTrue(note.getText().toString().startsWith(text(find, "forget_username") + "\nNotice:\nIf your account"));
                dialogView("bt_call_custom_service").performClick();
                assertTrue(await(WebViewActivity.class).getStringExtra("url").contains("/page/findusername"));
                type(find, "et_input_account", "nob_" + (++serial));
                // The account is created after its name is typed but before next is pressed, so
                // the lookup finds it with no mail bound.
                server.createAccount("nob_" + serial, "secret1");
                click(find, "bt_find_pwd_next");
                assertEquals(text(find, "account_not_bind_mail"), dialogView("tv_find_hint").getText().toString());
                dialogView("bt_i_know").performClick();
                await(WebViewActivity.class);
            }
            type(find, "et_input_account", name);
            click(find, "bt_find_pwd_next");
            // The page showing the bound target appears only once the lookup completes.
            waitUntil(() -> find(find, "tv_show_mobile_number") != null);
            assertTrue(((TextView) find(find, "tv_show_mobile_number")).getText().toString().contains(target));
            // The code screen must carry index 94 for this flow.
            BindMobileActivity code = codeScreen(find, "bt_next_step", target, 94);
            type(code, "et_login_password", "newpass1");
            click(code, "bt_reset_pwd_success");
            // Results are handed back child to parent, down to the login screen, which then
            // finishes with the same uid as before.
            back(code, find);
            back(find, c.get());
            assertEquals(uid, loggedIn(c));

            // The old password must now fail and the new one succeed.
            c = typeLogin(china, name, "oldpass1");
            assertEquals("Wrong username or password", toastAfter(c.get(), "bt_login_right_now"));
            type(c.get(), "et_login_password", "newpass1");
            click(c.get(), "bt_login_right_now");
            assertEquals(uid, loggedIn(c));
        }
    }

    @Test
    public void bindsMailOrMobileAfterRegistration() throws Exception {
        for (boolean china : new boolean[] {false, true}) {
            logoutAndSetRegion(china);
            String target = target(china);
            ActivityController<LoginActivity> c = openLogin();
            completeRegist(openRegist(c.get()), c.get(), "bnd_" + (++serial), "secret1");
            // A code other than the one sent is tried first and must be rejected.
            String info = bindFromPrompt(c.get(), target, "9" + server.getLastCode(target));
            assertEquals(text(c.get(), china ? "bind_mobile_success_hint" : "bind_mail_success_hint"), info);
            String uid = loggedIn(c);
            // The base activity's saved accounts now list this uid first.
            assertEquals(uid, XmlParseUtils.parseXml(activity).get(0).getUid());

            // Another account cannot bind the same mobile or mail.
            logoutAndSetRegion(china);
            c = openLogin();
            completeRegist(openRegist(c.get()), c.get(), "bnd_" + (++serial), "secret1");
            // The second account's bind prompt gets the already-bound target and is refused before
            // any code screen.
            type(c.get(), "et_mobile_regist_account", target);
            assertEquals(text(c.get(), china ? "mobile_has_bind" : "mail_has_bind"), toastAfter(c.get(), "bt_bind_right_now"));
            click(c.get(), "bt_bind_next_time");
            loggedIn(c);
        }
    }

    @Test
    public void visitorUpgradesToNormalMailOrMobileAccount() throws Exception {
        // There are three upgrade targets: a plain name, a mail and a mainland mobile, told apart
        // below by their upg_ and 139 prefixes.
        for (String target : new String[] {"upg_" + (++serial), target(false), target(true)}) {
            boolean china = target.startsWith("139"), common = target.startsWith("upg_");
            logoutAndSetRegion(china);
            ActivityController<LoginActivity> c = openLogin();
            LoginActivity login = c.get();
            click(login, "tv_try_login");
            waitUntil(() -> find(login, "bt_update_right_now") != null);
            // The visitor's uid is read from shared preferences once the upgrade button shows
            // after the visitor login.
            String visitor = SharedPreferencesUtils.getStringData(activity, "uid");
            click(c.get(), "bt_update_right_now");
            UpdateAccountActivity up = open(UpdateAccountActivity.class);
            Activity done = up;
            // A name upgrade completes on UpdateAccountActivity itself. Mail or mobile go through
            // a code screen with index 92, where the success page then appears.
            if (common) {
                type(up, "et_input_account", target);
                type(up, "et_regist_password", "secret3");
                click(up, "bt_complete_regist");
            } else {
                click(up, "tv_update_mobile_regist");
                BindMobileActivity code = codeScreen(up, "bt_mobile_regist_next_step", target, 92);
                type(code, "et_regist_password", "secret3");
                click(code, "bt_complete_regist");
                done = code;
            }
            Activity success = done;
            waitUntil(() -> find(success, "tv_success_info") != null);
            assertTrue(((TextView) find(done, "tv_success_info")).getText().toString().contains(target));
            click(done, "bt_confirm");
            if (!common) back(done, up);
            back(up, c.get());
            // Only the name upgrade returns to the login screen's bind prompt, which is skipped.
            if (common) click(c.get(), "bt_bind_next_time");
            // The upgrade keeps the visitor's uid, and logging in with the new credentials returns
            // that same uid.
            assertEquals(visitor, loggedIn(c));

            c = typeLogin(china, target, "secret3");
            click(c.get(), "bt_login_right_now");
            assertEquals(visitor, loggedIn(c));
        }
    }

    @Test
    public void verifyCodeButtonCountsDownAndSendsAgain() {
        logoutAndSetRegion(true);
        String mobile = target(true);
        RegistActivity reg = openRegist(openLogin().get());
        click(reg, "tv_mobile_regist");
        type(reg, "et_mobile_regist_account", mobile);
        click(reg, "bt_mobile_regist_next_step");
        BindMobileActivity code = open(BindMobileActivity.class);
        TextView again = (TextView) find(code, "bt_reget_code");
        // Right after sending, at least 58 seconds remain and the button is not clickable.
        int left = seconds(again);
        assertTrue(left >= 58 && !again.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 s of looper time lowers the count by 30, within one second. 31 s more ends the
        // countdown, restoring reget_verify_code and clickability.
        assertEquals(left - 30, seconds(again), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(text(code, "reget_verify_code"), again.getText().toString());
        assertTrue(again.isClickable());
        String first = server.getLastCode(mobile);

        assertEquals(text(code, "mobile_verify_code_has_send"), toastAfter(code, "bt_reget_code"));
        assertTrue(seconds(again) >= 58 && !again.isClickable());
        // If the resend produced the same code, a "9"-prefixed copy is certainly wrong. Otherwise
        // the first code, now replaced by the resend, serves as the wrong one.
        String wrong = first.equals(server.getLastCode(mobile)) ? "9" + first : first;
        assertEquals("Wrong or expired verify code", enterCode(code, wrong));
        // null means no toast: the latest code moved the screen on to the password field.
        assertNull(enterCode(code, server.getLastCode(mobile)));
        assertNotNull(find(code, "et_regist_password"));
    }

    // ---------------------------------------------------------------- the player's steps

    /** The game asks for a login; the login screen is brought to its account form. */
    private ActivityController<LoginActivity> openLogin() {
        // The Lua entry is cleared so loggedIn waits for this login's answer rather than an older
        // one.
        SdkHelper.ZCLogin(LUA);
        Cocos2dxLuaJavaBridge.received.remove(LUA);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // entry_zhanyou is present in some layouts only; when it is, it is clicked first.
        if (find(c.get(), "entry_zhanyou") != null) click(c.get(), "entry_zhanyou");
        return c;
    }

    /** Register by mail (zhTW) or mobile (zhCN): check, code, password; the screens hand the result back. */
    private void registerByCode(LoginActivity login, String target, String pw) {
        RegistActivity reg = openRegist(login);
        click(reg, "tv_mobile_regist");
        BindMobileActivity code = codeScreen(reg, "bt_mobile_regist_next_step", target, 95);
        type(code, "et_regist_password", pw);
        click(code, "bt_complete_regist");
        back(code, reg);
        back(reg, login);
    }

    /** Types a mobile/mail, goes on to the code screen of this index and enters the code the stand-in sent. */
    private BindMobileActivity codeScreen(Activity from, String next, String target, int index) {
        type(from, "et_mobile_regist_account", target);
        click(from, next);
        BindMobileActivity code = open(BindMobileActivity.class);
        // Checks that the screen was opened for the expected flow before the code is entered.
        assertEquals(index, code.getIntent().getIntExtra("index", 0));
        enterCode(code, server.getLastCode(target));
        return code;
    }

    /** After a logout, the login form with a name and password typed in. */
    private ActivityController<LoginActivity> typeLogin(boolean china, String name, String pw) {
        logoutAndSetRegion(china);
        ActivityController<LoginActivity> c = openLogin();
        type(c.get(), "et_login_input_account", name);
        type(c.get(), "et_login_password", pw);
        return c;
    }

    private RegistActivity openRegist(LoginActivity login) {
        click(login, "bt_fast_regist");
        return open(RegistActivity.class);
    }

    private void completeRegist(RegistActivity reg, LoginActivity login, String name, String pw) {
        type(reg, "et_input_account", name);
        type(reg, "et_regist_password", pw);
        click(reg, "bt_complete_regist");
        back(reg, login);
    }

    /** On the login screen's bind prompt: check, code (a wrong one first when given), bind; returns the success text. */
    private String bindFromPrompt(LoginActivity login, String target, String wrongCode) {
        type(login, "et_mobile_regist_account", target);
        click(login, "bt_bind_right_now");
        BindMobileActivity code = open(BindMobileActivity.class);
        assertEquals(93, code.getIntent().getIntExtra("index", 0));
        if (wrongCode != null) assertEquals("Wrong or expired verify code", enterCode(code, wrongCode));
        enterCode(code, server.getLastCode(target));
        String info = ((TextView) find(code, "tv_success_info")).getText().toString();
        click(code, "bt_confirm");
        back(code, login);
        return info;
    }

    /** Types a verify code and goes on; returns the toast it got, or null when the screen moved on. */
    private static String enterCode(BindMobileActivity code, String value) {
        ShadowToast.reset();
        type(code, "et_write_code", value);
        click(code, "bt_next_step_check_code");
        // Stops at whichever comes first: the screen finishing, its code field leaving the layout,
        // or a toast.
        waitUntil(() -> code.isFinishing() || find(code, "et_write_code") == null || ShadowToast.shownToastCount() > 0);
        return ShadowToast.shownToastCount() > 0 ? ShadowToast.getTextOfLatestToast() : null;
    }

    private void logoutAndSetRegion(boolean china) {
        SdkHelper.ZCLogout();
        idle();
        // Mainland uses simplified Chinese with CHINESE_MAINLAND; otherwise traditional Chinese
        // with CHINESE_GANGTAI.
        ZCGameSDK.getInstance().switchLanguageAndRegion(activity, china ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE,
                china ? ZGameRegion.CHINESE_MAINLAND : ZGameRegion.CHINESE_GANGTAI);
    }

    private static String target(boolean china) {
        serial++;
        return china ? String.format("139%08d", serial % 100_000_000L) : "p" + serial + "@mail.test";
    }

    /** The login screen closed after a login; the game's Lua login function gets the uid. */
    private String loggedIn(ActivityController<LoginActivity> c) throws Exception {
        waitUntil(() -> c.get().isFinishing());
        // The closed login is driven through pause, stop and destroy before the Lua answer is
        // awaited.
        c.pause().stop().destroy();
        waitUntil(() -> Cocos2dxLuaJavaBridge.received.containsKey(LUA));
        // The entry is removed as it is read, so the next login starts from an empty slot.
        return new JSONObject(Cocos2dxLuaJavaBridge.received.remove(LUA)).getString("uid");
    }

    // ---------------------------------------------------------------- screen helpers

    /** Waits until a screen of this class is the last one started and returns its intent. */
    private Intent await(Class<? extends Activity> cls) {
        waitUntil(() -> {
            // Peeking leaves the intent in place; open consumes it only once the class matches.
            Intent i = shadowOf(activity).peekNextStartedActivity();
            return i != null && cls.getName().equals(i.getComponent().getClassName());
        });
        return shadowOf(activity).peekNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> cls) {
        Intent i = await(cls);
        shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Waits for the screen to finish and hands its result to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        waitUntil(child::isFinishing);
        // Passes the child's own intent, result code and result intent to the parent as an
        // activity result, then idles so the parent handles it.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static View find(Activity a, String id) {
        // Returns null when the layout has no such view, which the tests use to tell which form is
        // showing.
        return a.findViewById(NameConfig.getIdResources(a, id));
    }

    private static void click(Activity a, String id) {
        // Fails with the id name as the message when the view is missing.
        assertNotNull(id, find(a, id));
        find(a, id).performClick();
        idle();
    }

    private static void type(Activity a, String id, String value) {
        ((TextView) find(a, id)).setText(value);
    }

    private static String text(Activity a, String stringName) {
        return a.getString(NameConfig.getStringResources(a, stringName));
    }

    private static int seconds(TextView button) {
        String t = button.getText().toString(), unit = text((Activity) button.getContext(), "second");
        assertTrue(t, t.endsWith(unit));
        // Strips the unit text from the end, so "57" followed by the unit gives 57.
        return Integer.parseInt(t.substring(0, t.length() - unit.length()));
    }

    private static TextView dialogView(String id) {
        // Waits until the latest dialog is showing and contains the view.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(NameConfig.getIdResources(ShadowDialog.getLatestDialog().getContext(), id)) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(NameConfig.getIdResources(d.getContext(), id));
    }

    private static String toastAfter(Activity a, String id) {
        // Resetting first means only a toast caused by this click is returned.
        ShadowToast.reset();
        click(a, id);
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }
}
