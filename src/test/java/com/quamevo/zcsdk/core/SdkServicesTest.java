/*
 * Drives the ZCGameSDK singleton under Robolectric the way a game would, then checks what reaches
 * the window manager, started intents, web views, dialogs, preferences, the local test server and
 * a recording listener. Before each test a new Recorder is registered as the callback listener and
 * the float manager is cleared. Most tests begin with login(), which waits until the float ball is
 * on screen and the page script has been written to disk. Helpers find the ball and its menu among
 * the window views, fake touches, take started intents one at a time, start the activities those
 * intents target, and simulate page links through the WebViewClient. ZCGameSDK and Config come
 * from getInstance, so tests that change the locale, time zone, modes or helper put them back in
 * finally blocks or at the end.
 */
package com.quamevo.zcsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dortano.cocos.activity.AppBaseActivity;
import com.dortano.cocos.sdk.SdkHelper;
import com.dortano.qlzjGt.zy.R;
import com.quamevo.zcsdk.LoginActivity;
import com.quamevo.zcsdk.SdkTestBase;
import com.quamevo.zcsdk.bean.Location;
import com.quamevo.zcsdk.bean.ScreenOrientation;
import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.bean.ZGameLoginResult;
import com.quamevo.zcsdk.bean.ZGamePayMethod;
import com.quamevo.zcsdk.bean.ZGameRegion;
import com.quamevo.zcsdk.googleplay.utils.IabHelper;
import com.quamevo.zcsdk.listener.PermissionsResultAction;
import com.quamevo.zcsdk.listener.ZGAMECallbackListener;
import com.quamevo.zcsdk.listener.ZGameResponse;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.PreferebceManager;
import com.quamevo.zcsdk.view.FloatView;
import com.quamevo.zcsdk.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's services as the game uses them: float ball, exit, customer service, role data, web pages, settings. */
public class SdkServicesTest extends SdkTestBase {

    /** Records what the SDK reports, handing logins and logouts on to the game's listener. */
    static class Recorder extends ZGAMECallbackListener {
        /**
         * Read when the Recorder is constructed, which freshSdkState does before registering it,
         * so this holds whatever listener was registered until then; logins and logouts are
         * forwarded to it so the SDK-side flows that depend on the game hearing them keep working.
         */
        final ZGAMECallbackListener game = ZCGameSDK.getInstance().getmZgameCallbackListener();
        /**
         * One entry per callback, in arrival order, with pay data folded into the text so tests
         * can match exact strings such as "payCancel d1".
         */
        final List<String> calls = new ArrayList<>();
        public void loginSuccess(ZGameLoginResult r) { calls.add("loginSuccess"); game.loginSuccess(r); }
        /**
         * Failed logins are neither recorded nor forwarded.
         */
        public void loginFail(int code, String msg) { }
        public void logoutSuccess() { calls.add("logoutSuccess"); game.logoutSuccess(); }
        public void payComplete(String status, String data) { calls.add("payComplete " + status + " " + data); }
        public void payFailure(String status, String data) { calls.add("payFailure " + status + " " + data); }
        public void payCancel(String data) { calls.add("payCancel " + data); }
        public void confirmExit() { calls.add("confirmExit"); }
        public void refreshReddot(List<Integer> list) { calls.add("refreshReddot " + list); }
    }

    /**
     * Init JSON for SdkHelper.ZCInit, built from the base class's app id and key.
     */
    private static final String GAME = "{\"appId\":\"" + APP_ID + "\",\"appKey\":\"" + APP_KEY + "\"}";
    /**
     * Fed to the telephony shadow by phone() and expected back in device info and in the
     * getMobileInfo answer.
     */
    private static final String IMEI = "356938035643809";
    private final ZCGameSDK sdk = ZCGameSDK.getInstance();
    private final Config cfg = Config.getInstance();
    private Recorder rec;
    /**
     * The latest activity started by screen(); protectAfterLogin and the tests destroy it through
     * this controller, and each screen() call replaces it.
     */
    private ActivityController<?> opened;

    @Before
    public void freshSdkState() {
        SDKApi.setFloatManager(null); // a ball an earlier test left on its own activity
        rec = new Recorder();
        // Registered after the Recorder's game field has been read, so that field never points at
        // the Recorder itself.
        sdk.registZGAMECallbackListener(rec);
    }

    /**
     * Root of the local test server; page URLs the SDK builds, such as base() + "page/recommend",
     * are compared against it.
     */
    private String base() {
        return "https://127.0.0.1:" + server.getPort() + "/";
    }

    private void login() {
        // The ball appearing alone is not enough: tests that serve js/workorder.js from disk need
        // the downloaded file to be complete, so the wait also looks for "askGameInfo" in it.
        sdk.overseaLogin(activity);
        File js = new File(activity.getFilesDir(), "js/workorder.js");
        waitUntil(() -> ball() != null && read(js).contains("askGameInfo"));
    }

    private static String read(File f) {
        try {
            // Returns "" for a missing file or a failed read, so a waitUntil poll keeps retrying
            // instead of throwing while the file is still being written. Bytes are decoded with
            // the platform default charset.
            return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
        } catch (Exception e) {
            return "";
        }
    }

    private List<View> windowViews() {
        // The views that Robolectric's window manager shadow holds for this activity; ball() and
        // menu() search this list, so both return null once the SDK has removed its view.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    private FloatView ball() {
        for (View v : windowViews()) if (v instanceof FloatView) return (FloatView) v;
        return null;
    }

    private View menu() {
        // The menu is recognised by containing the service entry, not by its class, and the first
        // matching window view is returned.
        for (View v : windowViews()) if (v.findViewById(R.id.float_menu_service) != null) return v;
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 and the meta state is 0; only the action and the
        // coordinates matter to the ball's drag handling. The event is recycled after dispatch
        // because obtain takes it from a pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void tap(View v) {
        // Down and up at the same point with no move in between, so the ball treats it as a click
        // that toggles the menu rather than as a drag.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private Intent started() {
        Intent[] got = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array and the short-circuit stops further polls from consuming the next intent.
        // Each call therefore takes exactly one started intent, and callers must take them in the
        // order the SDK started them.
        waitUntil(() -> got[0] != null || (got[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Starts the screen an Intent asks for; opened keeps it for a later destroy. */
    private <T extends Activity> T screen(Class<T> cls, Intent i) {
        // Fails fast if the SDK started a different screen than the test expects.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views and WebView client exist when this returns.
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        opened = c;
        return c.get();
    }

    private static void zcpub(WebView wv, String fn, String json) throws Exception {
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                "http://zcpub/" + fn + (json == null ? "" : "/" + URLEncoder.encode(json, "utf-8")));
    }

    private static String lastUrl(WebView wv) {
        // The SDK answers a page call by loading a javascript: URL, so this is where each answer
        // shows up.
        return shadowOf(wv).getLastLoadedUrl();
    }

    /** The device's SIM: its IMEI, ICCID and IMSI. */
    private void phone() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI, ICCID and IMSI that later appear in device info and in getMobileInfo answers.
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setSimSerialNumber("8986001");
        shadowOf(tm).setSubscriberId("46001");
    }

    private static Dialog shownDialogWith(int id) {
        Dialog[] got = new Dialog[1];
        // The dialog must be showing and must contain the given view, so an older dialog that is
        // still the latest, or one still being built, keeps the poll going.
        waitUntil(() -> (got[0] = ShadowDialog.getLatestDialog()) != null && got[0].isShowing()
                && got[0].findViewById(id) != null);
        return got[0];
    }

    @Test
    public void floatBallPlacedMenuDragHideLifecycleAndReddot() {
        login();
        DisplayMetrics dm = activity.getApplicationContext().getResources().getDisplayMetrics();
        PreferebceManager place = new PreferebceManager(activity);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ball().getLayoutParams();
        // Placement starts to the right of the screen: for a display 480 pixels high, y is (480 -
        // 80) / 2 = 200.
        assertEquals(dm.widthPixels + 80, lp.x);
        assertEquals((dm.heightPixels - 80) / 2, lp.y);
        assertTrue(place.isDisplayRight());

        tap(ball());
        // The tap opens the menu; the next lines check the recommend entry's label and that it
        // starts the recommend page with index extra 99.
        assertTrue(SDKApi.getFloatManager().isPopupIsShow());
        Button recommend = menu().findViewById(R.id.float_menu_recommend);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        assertEquals("Customer service", recommend.getText().toString());
        recommend.performClick();
        Intent page = started();
        assertEquals(base() + "page/recommend", page.getStringExtra("url"));
        assertEquals(99, page.getIntExtra("index", 0));

        FloatView ball = ball();
        // Pressing at (10, 10) and moving to (60, 210) puts x at 60 - 10 = 50: the ball follows
        // the finger minus the press offset, not its earlier x.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 210);
        assertEquals(50, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        touch(ball, MotionEvent.ACTION_UP, 60, 210);
        // Two seconds let the release animation finish: the ball snaps to the left edge, x 0, and
        // the place saved is x 0, y 210 - 10 = 200 on the left side.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        waitUntil(() -> ball.getAlpha() == 0.8f); // dimmed after 3 s untouched
        assertEquals(0, place.getFloatX(), 0);
        assertEquals(200, place.getFloatY(), 0);
        assertFalse(place.isDisplayRight());

        // Hiding removes the ball from the window; showing it again at RIGHT_DOWN is expected to
        // keep y 200, the value the drag saved.
        sdk.showFloat(activity, false);
        assertNull(ball());
        sdk.showFloat(activity, true, Location.RIGHT_DOWN);
        assertEquals(200, ((WindowManager.LayoutParams) ball().getLayoutParams()).y);
        // The ball follows the game activity's lifecycle: it is removed on pause and added back on
        // resume.
        controller.pause();
        assertNull(ball());
        controller.resume();
        assertNotNull(ball());

        // The unread flag set here is cleared by cleanReddot, which also reports an empty red-dot
        // count of [0] to the listener.
        SDKApi.getFloatManager().addRedhot();
        assertTrue(cfg.isHasUnreadMsg());
        sdk.cleanReddot(activity);
        waitUntil(() -> rec.calls.contains("refreshReddot [0]"));
        assertFalse(cfg.isHasUnreadMsg());
    }

    @Test
    public void floatMenuProtectsVisitorAndAccount() {
        // The name varies per run so the local server accepts it as a new account.
        String name = "keeper" + System.nanoTime() % 100000;
        server.createAccount(name, "secret99");
        SdkHelper.ZCLogin(41);
        LoginActivity entry = screen(LoginActivity.class, started());
        // Visitor entry first; the upgrade prompt is put off, so the float menu's protection entry
        // gives dialog code 206 and sets the protect flag.
        entry.findViewById(R.id.entry_visitor).performClick();
        waitUntil(() -> entry.findViewById(R.id.bt_update_next_time) != null);
        entry.findViewById(R.id.bt_update_next_time).performClick();
        Intent protect = protectAfterLogin();
        assertEquals(206, protect.getIntExtra("dialog_code", 0));
        assertTrue(cfg.isProtect());
        LoginActivity upgrade = screen(LoginActivity.class, protect);
        assertNotNull(upgrade.findViewById(R.id.bt_update_right_now));
        // Putting the upgrade off again closes that screen and clears the protect flag.
        upgrade.findViewById(R.id.bt_update_next_time).performClick();
        assertTrue(upgrade.isFinishing());
        assertFalse(cfg.isProtect());

        // After a logout the same menu entry, reached from an account login, gives dialog code 207
        // and a screen with the bind button.
        SdkHelper.ZCLogout();
        SdkHelper.ZCLogin(41);
        LoginActivity login = screen(LoginActivity.class, started());
        login.findViewById(R.id.entry_zhanyou).performClick();
        ((EditText) login.findViewById(R.id.et_login_input_account)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret99");
        login.findViewById(R.id.bt_login_right_now).performClick();
        Intent bind = protectAfterLogin();
        assertEquals(207, bind.getIntExtra("dialog_code", 0));
        assertNotNull(screen(LoginActivity.class, bind).findViewById(R.id.bt_bind_right_now));
    }

    /** The login screen closes, the game shows the ball; its menu's account protection is tapped. */
    private Intent protectAfterLogin() {
        // Waits for the login screen to finish on its own, then destroys it before waiting for the
        // ball, so the ball is shown on the game activity and not behind a login screen.
        waitUntil(opened.get()::isFinishing);
        opened.destroy();
        waitUntil(() -> ball() != null);
        tap(ball());
        menu().findViewById(R.id.float_menu_protect).performClick();
        return started();
    }

    @Test
    public void exitDialogShowsServerPictureAndConfirmCleansOnce() {
        login();
        // A billing helper is set so the test can see confirm clear it.
        sdk.setmHelper(new IabHelper(activity, "key"));
        sdk.exitSDK(activity);
        Dialog exit = shownDialogWith(R.id.bt_confirm_exit);
        assertEquals("More games", ((Button) exit.findViewById(R.id.bt_cancel_exit)).getText().toString());
        ImageView picture = exit.findViewById(R.id.iv_enter_exercise);
        // The exit picture comes from the server asynchronously; clicking it before it is a
        // BitmapDrawable would test nothing.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        picture.performClick();
        Intent jump = started();
        assertEquals(base() + "page/exit", jump.getStringExtra("url"));
        assertEquals(99, jump.getIntExtra("index", 0));
        // Cancelling closes the dialog and also opens the exit page, so a second intent for
        // page/exit is expected.
        exit.findViewById(R.id.bt_cancel_exit).performClick();
        assertFalse(exit.isShowing());
        assertEquals(base() + "page/exit", started().getStringExtra("url"));

        sdk.exitSDK(activity);
        Dialog again = shownDialogWith(R.id.bt_confirm_exit);
        // Confirming removes the ball, drops the billing helper, marks the SDK inactive and tells
        // the listener confirmExit.
        again.findViewById(R.id.bt_confirm_exit).performClick();
        assertNull(ball());
        assertNull(sdk.getmHelper());
        assertFalse(SDKApi.getIsActive(activity));
        assertTrue(rec.calls.contains("confirmExit"));

        // A helper set after confirm survives the activity's destroy, so the cleanup ran once, at
        // confirm, and the lifecycle does not repeat it. It is reset to null afterwards because
        // the SDK instance outlives this test.
        IabHelper later = new IabHelper(activity, "key");
        sdk.setmHelper(later);
        controller.pause().stop().destroy();
        assertSame(later, sdk.getmHelper());
        sdk.setmHelper(null);
    }

    @Test
    public void roleDataReachesServerAndCustomerServicePage() throws Exception {
        // Before login the customer-service call starts nothing.
        SdkHelper.enterCustomerServiceCenter("");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        login();
        String roleId = "r" + System.nanoTime();
        // Role fields map to the server's names: uid to roleId, nickName to roleName, level to
        // roleLevel, vip to roleVip, serverId to zoneId and serverName to zoneName.
        SdkHelper.ZCSdkSubmitExtendData("{\"uid\":\"" + roleId + "\",\"nickName\":\"Hero\",\"serverId\":\"7\","
                + "\"serverName\":\"S7\",\"level\":\"12\",\"vip\":\"3\",\"appUId\":\"a1\"}");
        String uid = SDKApi.getUserInfo().getUid();
        waitUntil(() -> server.getRoles(uid).toString().contains(roleId));
        assertTrue(server.getRoles(uid).toString().contains(
                "{roleId=" + roleId + ", roleLevel=12, roleName=Hero, roleVip=3, zoneId=7, zoneName=S7}"));

        SdkHelper.enterCustomerServiceCenter("");
        Intent i = started();
        assertEquals(96, i.getIntExtra("index", 0));
        // The customer-service page is index 96 and its URL carries the logged-in uid.
        assertTrue(i.getStringExtra("url").startsWith(base() + "page/service?uid=" + uid));
        WebViewActivity page = screen(WebViewActivity.class, i);
        WebView wv = page.findViewById(R.id.webview);
        assertEquals(i.getStringExtra("url"), lastUrl(wv));
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // The page's script request is answered from the workorder.js file that login() waited
        // for.
        assertTrue(new String(client.shouldInterceptRequest(wv, base() + "js/workorder.js").getData().readAllBytes())
                .contains("askGameInfo"));
        zcpub(wv, "getCurUserGameInfo", null);
        // The page's game-info call is answered with the role submitted above.
        assertTrue(lastUrl(wv).startsWith("javascript:getCurUserGameInfo('{") && lastUrl(wv).contains("\"roleId\":\"" + roleId));
    }

    @Test
    public void webPageLinksCallTheSdk() throws Exception {
        login();
        phone();
        ZCGamePayInfo pay = new ZCGamePayInfo();
        pay.setAppGoodsId("gold1");
        pay.setAppGoodsName("Gold");
        pay.setAppGoodsPrice("600");
        pay.setAppOrderId("o" + System.nanoTime());
        pay.setAppCallback("https://game.example/cb");
        pay.setWechatAppId("wx1");
        pay.setAppData("d1");
        // A pay call opens the pay page, index 98, in a WebViewActivity.
        sdk.pay(activity, pay, ZGamePayMethod.ZGamePay);
        Intent i = started();
        assertEquals(98, i.getIntExtra("index", 0));
        WebViewActivity page = screen(WebViewActivity.class, i);
        WebView wv = page.findViewById(R.id.webview);

        zcpub(wv, "isShowWeChatPay", "{}");
        // The answer carries the wechat app id set on the pay info.
        assertEquals("javascript:isShowWeChatPay('{\"weChatAppId\":\"wx1\"}')", lastUrl(wv));
        // The last loaded URL is now a javascript: answer, so the pay page is loaded again before
        // the next call; the following assertions expect getMobileInfo to be answered from that
        // page and ignored after the page below.
        wv.loadUrl(i.getStringExtra("url"));
        zcpub(wv, "getMobileInfo", "{}");
        assertEquals("javascript:getMobileInfo('{\"ICCID\":\"8986001\",\"IMSI\":\"46001\",\"IMEI\":\"" + IMEI + "\"}')", lastUrl(wv));
        wv.loadUrl("https://elsewhere.example/page"); // a page the player followed out of the SDK's pages
        zcpub(wv, "getMobileInfo", "{}");
        assertEquals("https://elsewhere.example/page", lastUrl(wv));
        // An untrusted certificate shows an alert whose positive button is gone, so the player has
        // no option to continue.
        shadowOf(wv).getWebViewClient().onReceivedSslError(wv, new SslErrorHandler() {},
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("x", "x", "", ""), base()));
        AlertDialog sslAlert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sslAlert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        sslAlert.dismiss();
        // startMessage opens an SMS intent; a RESULT_OK from it calls the page's succCallback by
        // name.
        zcpub(wv, "startMessage", "{\"to\":\"10086\",\"msg\":\"hi\",\"succCallback\":\"smsDone\",\"failCallback\":\"smsFail\"}");
        Intent sms = started();
        assertEquals(Uri.parse("smsto:10086"), sms.getData());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        shadowOf(page).receiveResult(sms, Activity.RESULT_OK, null);
        assertEquals("javascript:smsDone()", lastUrl(wv));
        zcpub(wv, "shareOpen", "{\"shareUrl\":\"https://share.example/x\"}");
        assertEquals(Uri.parse("https://share.example/x"), started().getData());
        // An empty download URL is rejected with the toast text checked below, and no intent is
        // started.
        zcpub(wv, "downloadGame", "{\"downloadUrl\":\"\"}");
        assertEquals("无效的下载地址", ShadowToast.getTextOfLatestToast());
        // A banner item with pos 5 makes the bottom button load bannerType3(5) when clicked.
        zcpub(wv, "banner", "[{\"type\":\"2\",\"text\":\"Go\",\"pos\":\"5\"}]");
        page.findViewById(R.id.bt_next).performClick();
        assertEquals("javascript:bannerType3(5)", lastUrl(wv));

        // With no app installed to take the payment, the listener receives payFailure with the
        // status text checked below and null data.
        zcpub(wv, "clickWeChatPayBtn", "{\"appGoodsId\":\"gold1\",\"appGoodsName\":\"Gold\",\"appGoodsPrice\":\"600\"}");
        assertTrue(rec.calls.toString(), rec.calls.contains("payFailure wechat not installed null"));

        Uri[][] chosen = new Uri[1][];
        // The file chooser starts a picker intent; the picked content URI is handed to the page's
        // callback.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { chosen[0] = value; }
        }, null);
        shadowOf(page).receiveResult(started(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/1")));
        assertEquals(Uri.parse("content://pics/1"), chosen[0][0]);

        // clickPayBtn just loads the URL it is given in the same WebView.
        zcpub(wv, "clickPayBtn", "{\"url\":\"" + base() + "pay/syncreturn?orderId=x\"}");
        assertEquals(base() + "pay/syncreturn?orderId=x", lastUrl(wv));
        // backGame finishes the page; only after destroy is the outcome reported, as payCancel
        // with the pay info's app data d1.
        zcpub(wv, "backGame", "{}");
        assertTrue(page.isFinishing());
        opened.destroy();
        assertTrue(rec.calls.contains("payCancel d1")); // the pay button alone is no payment
        assertFalse(rec.calls.contains("payComplete 0 d1"));

        tap(ball());
        menu().findViewById(R.id.float_menu_recommend).performClick();
        WebViewActivity recommend = screen(WebViewActivity.class, started());
        WebView rv = recommend.findViewById(R.id.webview);
        // showSharePanel stores the callback name; after the page navigates on, the bottom button
        // calls it.
        zcpub(rv, "showSharePanel", "{\"callback\":\"doShare\"}");
        shadowOf(rv).getWebViewClient().shouldOverrideUrlLoading(rv, base() + "page/exit");
        recommend.findViewById(R.id.bt_next).performClick();
        assertEquals("javascript:doShare()", lastUrl(rv));
        // paySyncBack with status 0 closes the recommend page.
        zcpub(rv, "paySyncBack", "{\"status\":\"0\"}");
        assertTrue(recommend.isFinishing());
    }

    @Test
    public void languageAndRegionSwitchRetractMenuAndAreRestoredByInit() {
        login();
        tap(ball());
        // Switching language closes an open menu but keeps the ball.
        sdk.switchLanguage(activity, Locale.JAPAN);
        assertFalse(SDKApi.getFloatManager().isPopupIsShow());
        assertNotNull(ball());
        sdk.switchRegion(activity, ZGameRegion.CHINESE_MAINLAND);
        assertEquals("1.3.5_zhCN_1_jp", cfg.getSDKVersion(activity));
        assertEquals("bind_mobile", cfg.getMobileKey("bind_mobile"));
        // With no ping URL the SDK falls back to its built-in host; the local server is put back
        // so later requests in this test still reach it.
        cfg.setPingUrl(null);
        assertEquals("https://uc.platform.sdk-host.example/", cfg.getUrl());
        cfg.setPingUrl("127.0.0.1:" + server.getPort());

        sdk.switchLanguageAndRegion(activity, Locale.KOREA, ZGameRegion.NORTH_AMERICA, false, false);
        assertEquals("1.3.5_US_1_kr", cfg.getSDKVersion(activity));
        assertEquals("bind_mail", cfg.getMobileKey("bind_mobile"));
        // Init puts back the language and region it was given, undoing the switch above.
        SdkHelper.ZCInit(GAME);
        assertEquals("1.3.5_zhCN_1_jp", cfg.getSDKVersion(activity));

        Locale device = Locale.getDefault();
        try {
            // Locale.setDefault is JVM-wide, hence the finally block. While following the system
            // language, an explicit switch to Korean is ignored and the postfix comes from the
            // default locale.
            Locale.setDefault(new Locale("th", "TH"));
            sdk.followSystemLanguage(activity, true);
            sdk.switchLanguage(activity, Locale.KOREA);
            assertEquals("th", cfg.getLanguagePostfix());
            // A locale-change broadcast restarts the game at AppBaseActivity with
            // FLAG_ACTIVITY_CLEAR_TOP.
            activity.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idle();
            Intent restart = started();
            assertEquals(AppBaseActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        } finally {
            sdk.followSystemLanguage(activity, false);
            Locale.setDefault(device);
        }
    }

    @Test
    public void bestHostIsChosen() {
        String local = "127.0.0.1:" + server.getPort();
        AtomicReference<String> answer = new AtomicReference<>();
        ZGameResponse<String> response = new ZGameResponse<String>() {
            public void onResponse(int status, String msg, String data) { answer.set(status + " " + data); }
        };
        // Either host may win, so both answers are accepted; status 0 comes with the chosen host
        // as data.
        sdk.selectBestHostAddress(activity, "127.0.0.1,localhost", response);
        waitUntil(() -> answer.get() != null);
        assertTrue(answer.get(), Arrays.asList("0 127.0.0.1", "0 localhost").contains(answer.get()));
        answer.set(null);
        sdk.selectBestHostAddress(activity, local, response);
        waitUntil(() -> answer.get() != null);
        assertEquals("0 " + local, answer.get());
        answer.set(null);
        // Nothing listens on port 1, so status is 1 and data is empty: status + " " + "" gives "1
        // ".
        sdk.selectBestHostAddress(activity, "127.0.0.1:1", response);
        waitUntil(() -> answer.get() != null);
        assertEquals("1 ", answer.get());
    }

    @Test
    public void unresolvableHostsLeadSwitchBestDomainToTheBackupPlan() {
        // With the ping host unreachable, switchBestDomain fetches the backup plan, switches the
        // URL to the local server and saves the plan to text/backupPlan.txt.
        cfg.setBackupPlanUrl(base() + "ipselect/DR_IP");
        cfg.setPingUrl("127.0.0.1:1");
        sdk.switchBestDomain(activity);
        waitUntil(() -> cfg.getUrl().equals(base()));
        assertTrue(new File(activity.getFilesDir(), "text/backupPlan.txt").exists());
    }

    @Test
    public void timeZoneFollowsTheDevice() {
        TimeZone device = TimeZone.getDefault();
        try {
            // The offset is formatted as GMT±hh:mm: +09:00 for Tokyo and -05:00 for Bogota, which
            // has no daylight saving. The default time zone is JVM-wide, so it is restored in
            // finally.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("GMT+09:00", sdk.obtainTimeZone());
            TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
            assertEquals("GMT-05:00", sdk.obtainTimeZone());
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void logLevelAndOnlineModeTakeEffect() {
        try {
            // Offline mode with debug logging logs the offline URL on resume; online mode switches
            // back to the local server, and with debug off the ZCGameSDK tag logs nothing. Both
            // flags are restored in finally because the SDK instance is shared.
            sdk.setZGameLogDebugMode(true);
            sdk.setZGameOnlineMode(false);
            ShadowLog.clear();
            controller.pause().resume();
            assertTrue(ShadowLog.getLogsForTag("ZCGameSDK").toString().contains("url:https://192.168.21.34:12356/"));
            sdk.setZGameOnlineMode(true);
            assertEquals(base(), cfg.getUrl());
            sdk.setZGameLogDebugMode(false);
            ShadowLog.clear();
            controller.pause().resume();
            assertTrue(ShadowLog.getLogsForTag("ZCGameSDK").isEmpty());
        } finally {
            sdk.setZGameOnlineMode(true);
            sdk.setZGameLogDebugMode(false);
        }
    }

    @Test
    public void emulatorIsToldFromBuildProperties() {
        // A generic emulator fingerprint and model are enough to be reported as an emulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/user");
        ShadowBuild.setModel("Android SDK built for x86");
        assertTrue(sdk.checkIsEmulator(activity));
        // Every build property the check may read is set to a real phone's values, so none of them
        // still holds the emulator values set above.
        ShadowBuild.setFingerprint("samsung/beyond1lteeea/beyond1:12/user");
        ShadowBuild.setModel("SM-G973F");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setHardware("exynos9820");
        ShadowBuild.setProduct("beyond1lteeea");
        ShadowBuild.setDevice("beyond1");
        assertFalse(sdk.checkIsEmulator(activity));
    }

    @Test
    public void sdkScreensRequestTheGameOrientation() {
        // Each SDK screen reads the orientation set at the time it is started; LANDSCAPE maps to
        // the sensor variant.
        sdk.setActivityOrientation(ScreenOrientation.PORTRAIT);
        sdk.login(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen(LoginActivity.class, started()).getRequestedOrientation());
        sdk.setActivityOrientation(ScreenOrientation.LANDSCAPE); // also the SDK's default
        sdk.login(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen(LoginActivity.class, started()).getRequestedOrientation());
    }

    /** The system's answer to the last permission request, delivered as Android delivers it. */
    private void answer(String[] permissions, int... results) {
        // The result Intent carries names and grant codes under the extras Android's own delivery
        // uses, and it is passed with request code 1 to Activity's hidden
        // dispatchRequestPermissionsResult, so the activity handles it as a real answer. Calling
        // this with no results gives the empty arrays of an interrupted request.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void permissionsAskedOnlyWhenMissingAndResultReachesTheAction() {
        phone();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkHelper.ZCInit(GAME);
        // Init asks for the denied phone-state permission first and reports an empty "ieme" until
        // it is granted; after the grant, a second init reads the IMEI.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        assertTrue(SDKApi.getDeviceInfo().contains("\"ieme\":\"\""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        answer(asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        SdkHelper.ZCInit(GAME);
        assertTrue(SDKApi.getDeviceInfo().contains("\"ieme\":\"" + IMEI + "\""));

        List<String> results = new ArrayList<>();
        PermissionsResultAction action = new PermissionsResultAction() {
            public void onGranted() { results.add("granted"); }
            public void onDenied(String permission) { results.add("denied " + permission); }
        };
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage is not yet granted, so a request is made and the action waits for the answer.
        sdk.requestPermissionsIfNecessary(activity, storage, action);
        assertEquals(storage[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(results.isEmpty());
        // A denial reports the permission; the empty, interrupted answer after it adds nothing,
        // and the second request's grant adds "granted".
        answer(storage, PackageManager.PERMISSION_DENIED);
        answer(new String[0]); // an interrupted request answers with empty arrays
        sdk.requestPermissionsIfNecessary(activity, storage, action);
        answer(storage, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("denied " + Manifest.permission.WRITE_EXTERNAL_STORAGE, "granted"), results);
        // Once the permission is held, no new request is made, since the last request is still the
        // same object, and onGranted runs at once, bringing the results to 3.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Object request = shadowOf(activity).getLastRequestedPermission();
        sdk.requestPermissionsIfNecessary(activity, storage, action);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(3, results.size());
    }
}
