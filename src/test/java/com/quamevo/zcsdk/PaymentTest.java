/*
 * Tests the SDK's payment paths: the bridge's pay through Play billing, the SDK's direct pay by
 * web page and other methods, the pay record screen and SKU lookup. Results come back through
 * Cocos2dxLuaJavaBridge.received under the OK, FAIL and LOGOUT handles, read with luaGot, while
 * the test server records which orders it verified as paid. Play billing is played by PaidBilling,
 * bound for the store's billing intent; the test reads each buy request from it and answers the
 * activity result itself with a purchase signed by the server's Play key. Dialog buttons are
 * clicked once they show, and the server is made unreachable by changing Config's ping URL.
 */
package com.quamevo.zcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.dortano.cocos.sdk.SdkHelper;
import com.quamevo.zcsdk.bean.GooglePlayOrder;
import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.bean.ZGamePayMethod;
import com.quamevo.zcsdk.core.SDKApi;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.db.PayOrderDao;
import com.quamevo.zcsdk.http.ZCSSLSocketFactory;
import com.quamevo.zcsdk.listener.ZGAMEGetSkuListener;
import com.quamevo.zcsdk.utils.Config;
import com.quamevo.zcsdk.utils.NameConfig;
import com.quamevo.zcsdk.webview.WebViewActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/** Payments from the game's bridge and the SDK, against the platform stand-in. */
public class PaymentTest extends SdkTestBase {
    /**
     * Lua handles passed to pay and setLogout; success goes to OK, failure to FAIL and logout to
     * LOGOUT.
     */
    private static final int OK = 61, FAIL = 62, LOGOUT = 63;
    /**
     * Tests remove entries as they read them, so each wait sees a new call.
     */
    private static final Map<Integer, String> lua = Cocos2dxLuaJavaBridge.received;

    /** A Play billing service of the test's own that sells, signing with the stand-in's key. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * bought records each buy request as sku|payload and consumed each consumed token; owned
         * and ownedSigs hold purchases returned by getPurchases.
         */
        final List<String> bought = new ArrayList<>(), consumed = new ArrayList<>();
        final ArrayList<String> owned = new ArrayList<>(), ownedSigs = new ArrayList<>();

        /**
         * 0 is the billing API's OK response, so billing counts as supported for any type.
         */
        @Override public int isBillingSupported(int v, String pkg, String type) { return 0; }

        /**
         * One detail JSON per requested SKU, in request order, all at the same price.
         */
        @Override public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skus.getStringArrayList("ITEM_ID_LIST"))
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"HK$8.00\"}");
            Bundle b = new Bundle();
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
            // The payload is the SDK's order id; buy() reads it back to sign a matching purchase.
            bought.add(sku + "|" + payload);
            Bundle b = new Bundle();
            // This intent is never answered; the test delivers the purchase result straight to the
            // game activity.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override public Bundle getPurchases(int v, String pkg, String type, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSigs);
            return b;
        }

        @Override public int consumePurchase(int v, String pkg, String token) {
            consumed.add(token);
            // Consuming empties the owned lists, so a leftover purchase is found at most once.
            owned.clear();
            ownedSigs.clear();
            return 0;
        }
    }

    private void login() {
        ZCGameSDK.getInstance().overseaLogin(activity);
        waitUntil(() -> SDKApi.getIsActive(activity));
        lua.remove(OK);
        lua.remove(FAIL);
    }

    private static void pay(String item, String price, String order) {
        // itemName and callbackUrl are the fields payNeedsLoginAndItemFields later leaves out.
        SdkHelper.pay("{\"itemId\":\"" + item + "\",\"itemName\":\"Gold " + item + "\",\"itemPrice\":\"" + price
                + "\",\"callbackUrl\":\"https://game.example/cb?a=1&b=2\",\"orderId\":\"" + order + "\"}", OK, FAIL);
    }

    private static JSONObject luaGot(int handle) throws Exception {
        // An empty string, as sent for a cancel, becomes null.
        waitUntil(() -> lua.containsKey(handle));
        String v = lua.remove(handle);
        return v.isEmpty() ? null : new JSONObject(v);
    }

    /** Waits for the latest dialog to show this button, then clicks it. */
    private static void click(String buttonId) {
        // The dialog may appear later or change its buttons, so the click waits until the latest
        // dialog is showing with this button visible.
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View b = d == null || !d.isShowing() ? null : d.findViewById(NameConfig.getIdResources(d.getContext(), buttonId));
            return b != null && b.getVisibility() == View.VISIBLE;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(NameConfig.getIdResources(d.getContext(), buttonId)).performClick();
        idle();
    }

    private PaidBilling bindPaidBilling() {
        PaidBilling billing = new PaidBilling();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding with Play's billing action and package now connects to this stub, making billing
        // available to the SDK.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), billing);
        return billing;
    }

    /** Play's purchase JSON for an order, and its signature made with the stand-in's Play key. */
    private static String[] purchase(String sku, String orderId, String token) throws Exception {
        // developerPayload carries the SDK's order id, and purchaseToken is the token
        // consumePurchase later records.
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.dortano.qlzjGt.zy")
                .put("productId", sku).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("developerPayload", orderId).put("purchaseToken", token).toString();
        // SHA1withRSA over the UTF-8 JSON with the server's Play private key gives a signature
        // that verifies against that key's public half.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(server.getPlayPrivateKey());
        s.update(json.getBytes(StandardCharsets.UTF_8));
        return new String[] {json, Base64.getEncoder().encodeToString(s.sign())};
    }

    /** Waits for the buy screen the SDK starts, then answers it as Play does after payment. */
    private String[] buy(PaidBilling billing, int n, String sku, String token) throws Exception {
        // n counts buy requests so far, so the nth request is the one answered.
        waitUntil(() -> billing.bought.size() == n);
        String[] asked = billing.bought.get(n - 1).split("\\|");
        // A null sku answers with the product requested; any other sku makes the purchase disagree
        // with its order.
        String[] p = purchase(sku == null ? asked[0] : sku, asked[1], token);
        // RESPONSE_CODE 0 marks the purchase as made.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", p[0]).putExtra("INAPP_DATA_SIGNATURE", p[1]));
        return asked;
    }

    /** With a paid billing service bound, logs in and buys the item from the game. */
    private PaidBilling loginAndPay(String item, String order) {
        // The stub is bound before login so it is in place when the SDK starts billing.
        PaidBilling billing = bindPaidBilling();
        login();
        pay(item, "1.18", order); // 1.18f * 100 is just below 118
        return billing;
    }

    private List<GooglePlayOrder> rows() {
        // The SDK's own order database, opened by the same name and version; tests expect the
        // latest order at index 0.
        return new PayOrderDao(activity, "pay_order.db", 2).queryAll();
    }

    @Test
    public void payNeedsLoginAndItemFields() throws Exception {
        pay("1", "6", "g-1");
        assertEquals("has not logged in", luaGot(FAIL).getString("status"));
        login();
        // After login, a pay JSON without itemName and callbackUrl is refused.
        SdkHelper.pay("{\"itemId\":\"1\",\"itemPrice\":\"6\",\"orderId\":\"g-2\"}", OK, FAIL);
        assertEquals("Lack of necessary parameters", luaGot(FAIL).getString("status"));
        // After logout the session is inactive and paying is refused again.
        SdkHelper.ZCLogout();
        waitUntil(() -> !SDKApi.getIsActive(activity));
        pay("1", "6", "g-3");
        assertEquals("has not logged in", luaGot(FAIL).getString("status"));
    }

    @Test
    public void unpaidPlayBillingShowsFailureAndReachesLuaFail() throws Exception {
        login();
        pay("2", "6", "g-3");
        // No billing service is bound, so Play billing cannot start; btn_neg then sends the
        // init-failure text to FAIL.
        click("btn_neg");
        JSONObject fail = luaGot(FAIL);
        assertEquals(str("googleplay_init_failure"), fail.getString("status"));
        assertTrue(fail.has("msg"));
        assertFalse(lua.containsKey(OK));
    }

    @Test
    public void paidPurchaseIsConsumedStoredAndVerifiedLeftoverFirstCancelReachesFail() throws Exception {
        PaidBilling billing = loginAndPay("3", "g-4");
        String[] asked = buy(billing, 1, null, "tok-4");
        // Item 3 is sent to Play as this product id.
        assertEquals("com.dortano.qlzj.gt.google.agold3", asked[0]);
        // Status 1 arrives once the purchase is consumed and the server has verified the order.
        assertEquals("1", luaGot(OK).getString("status"));
        assertEquals(List.of("tok-4"), billing.consumed);
        assertTrue(server.isPaid(asked[1]));
        GooglePlayOrder row = rows().get(0);
        // The row holds money 118 from price 1.18, currency 0 and type 1; the rejected case below
        // leaves type 0.
        assertEquals(asked[1] + " 118 0 1", row.getOrderId() + " " + row.getMoney() + " " + row.getCurrency_code() + " " + row.getType());

        pay("3", "6.5", "g-5");
        waitUntil(() -> billing.bought.size() == 2);
        // A cancelled buy screen returns no intent, and FAIL then gets an empty value.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertNull(luaGot(FAIL));
        // Play did charge that one: the next payment finds it, consumes and verifies it, buys nothing new.
        String order5 = billing.bought.get(1).split("\\|")[1];
        String[] left = purchase(asked[0], order5, "tok-5");
        // Putting the signed purchase in the owned lists is how getPurchases reports it as left
        // over.
        billing.owned.add(left[0]);
        billing.ownedSigs.add(left[1]);
        pay("3", "6.5", "g-6");
        assertEquals("1", luaGot(OK).getString("status"));
        assertTrue(server.isPaid(order5));
        assertEquals(order5 + " 1", rows().get(0).getOrderId() + " " + rows().get(0).getType());
        assertEquals(List.of("tok-4", "tok-5"), billing.consumed);
        assertEquals(2, billing.bought.size());
    }

    @Test
    public void rejectedVerificationRetriesOrCancelsAndExpiredLoginLogsOut() throws Exception {
        PaidBilling billing = loginAndPay("4", "g-7");
        // Answering with another.product makes the purchase disagree with the order, so the server
        // rejects it.
        String[] asked = buy(billing, 1, "another.product", "tok-7");
        click("btn_neg"); // retry: the same purchase is posted again and rejected again
        click("btn_pos"); // cancel
        // The failure carries code 50004; the row stays type 0 and the order is never marked paid.
        assertTrue(luaGot(FAIL).getString("status").startsWith("code: 50004"));
        assertEquals("0", rows().get(0).getType());
        assertFalse(server.isPaid(asked[1]));

        // LOGOUT is registered to catch the logout the expired session below causes.
        SdkHelper.setLogout(LOGOUT);
        lua.remove(LOGOUT);
        pay("4", "6", "g-8");
        waitUntil(() -> billing.bought.size() == 2);
        // The session is replaced only after the buy request, so the purchase is made and its
        // verification carries a session the server does not accept.
        SDKApi.getUserInfo().setSession("expired");
        buy(billing, 2, null, "tok-8");
        click("btn_neg");
        // Code 20004 fails the payment, and the SDK then logs out, calling LOGOUT and ending the
        // active session.
        assertTrue(luaGot(FAIL).getString("status").startsWith("code: 20004"));
        waitUntil(() -> lua.containsKey(LOGOUT));
        assertFalse(SDKApi.getIsActive(activity));
    }

    @Test
    public void payRecordListsThisUsersOrdersLoadsMoreAndRetriesUnverified() throws Exception {
        PaidBilling billing = loginAndPay("5", "g-9");
        waitUntil(() -> billing.bought.size() == 1);
        Config.getInstance().setPingUrl("127.0.0.1:1"); // the verification cannot reach the server
        // This purchase stays unverified, so the record screen has a failed order to retry.
        String order = buy(billing, 1, null, "tok-9")[1];
        click("btn_pos");
        luaGot(FAIL);
        // The server is reachable again for the record screen and the retry.
        Config.getInstance().setPingUrl("127.0.0.1:" + server.getPort());
        PayOrderDao dao = new PayOrderDao(activity, "pay_order.db", 2);
        // Ten older orders for this user and one for another uid are stored beside the real order.
        for (int i = 0; i < 10; i++)
            dao.add("{}", "", "Gems " + i, "1234", "1", "old-" + i, "1", "2024-01-0" + i, "gems", SDKApi.getUserInfo().getUid());
        dao.add("{}", "", "Other", "100", "0", "other-1", "1", "2024-02-01", "gems", "someone-else");

        ZCGameSDK.getInstance().payRecord(activity);
        PayRecordActivity screen = Robolectric.buildActivity(PayRecordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(NameConfig.getIdResources(screen, "lv_pay_record"));
        // This user has eleven orders, so the first page of ten plus the footer gives 11 items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11); // a page and the footer
        // The newest, old-9, comes first; money 1234 with currency 1 is expected as HK$123, and
        // the real order's 118 with currency 0 as ￥1.
        assertEquals(str("googleplay_pay_order") + "old-9|" + str("googleplay_pay_goods") + "Gems 9|HK$123|2024-01-09|"
                + str("googleplay_pay_success"), rowText(list, 0));
        // The footer loads the next page: only the real order is added, and the other user's order
        // never shows.
        list.getAdapter().getView(10, null, list).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 12);
        assertTrue(rowText(list, 10).startsWith(str("googleplay_pay_order") + order + "|" + str("googleplay_pay_goods") + "Gold 5|￥1|"));
        assertTrue(rowText(list, 10).endsWith(str("googleplay_pay_failure")));
        // Only the failed row shows a retry; clicking it verifies the order again against the
        // reachable server.
        View retry = list.getAdapter().getView(10, null, list).findViewById(NameConfig.getIdResources(screen, "tv_order_retry"));
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        waitUntil(() -> rowText(list, 10).endsWith(str("googleplay_pay_success")));
        assertTrue(server.isPaid(order));
    }

    private String str(String name) {
        return activity.getString(NameConfig.getStringResources(activity, name));
    }

    /** order|goods|money|time|status of a pay record row. */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        for (String id : new String[] {"tv_order_number", "tv_order_good", "tv_order_money", "tv_order_time", "tv_order_status"})
            sb.append('|').append(((TextView) row.findViewById(NameConfig.getIdResources(row.getContext(), id))).getText());
        // The leading separator is dropped.
        return sb.substring(1);
    }

    private static ZCGamePayInfo info(String order) {
        ZCGamePayInfo info = new ZCGamePayInfo();
        info.setAppGoodsId("gems_60");
        info.setAppGoodsName("60 gems");
        info.setAppGoodsPrice("600");
        info.setAppGoodsCurrency("0");
        info.setAppOrderId(order);
        info.setAppCallback("https://game.example/cb");
        info.setAppData("data-" + order);
        info.setWechatAppId("wx-app");
        info.setMchId("mch-1");
        return info;
    }

    /** The game's last pay() left its Lua handles; the SDK call then pays by another method. */
    private void payBy(ZGamePayMethod method, String order) {
        // ZCGameSDK.pay reports through SdkHelper's stored handles, so they are set here as the
        // bridge's pay would.
        SdkHelper._payComplete = OK;
        SdkHelper._payFail = FAIL;
        ZCGameSDK.getInstance().pay(activity, info(order), method);
    }

    /** Opens the WAP pay screen the SDK starts, with its web view. */
    private ActivityController<WebViewActivity> openWapPay(String order) {
        payBy(ZGamePayMethod.ZGamePay, order);
        // The pay screen is started later, so the test waits for its intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(98, i.getIntExtra("index", 0));
        return Robolectric.buildActivity(WebViewActivity.class, i).setup();
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(NameConfig.getIdResources(screen, "webview"));
    }

    /** Loads the web view's last URL as its engine would: the stand-in's page, its title to the chrome client. */
    private static String showPage(WebView view) throws Exception {
        // Robolectric's WebView loads nothing, so the last requested URL is fetched here over
        // HTTPS, using the SDK's socket factory as its own requests do.
        HttpsURLConnection c = (HttpsURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        c.setSSLSocketFactory(ZCSSLSocketFactory.getSocketFactory());
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The title goes to the chrome client as a page load would deliver it, so the screen can
        // react to it.
        Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(html);
        assertTrue(html, title.find());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
        return html;
    }

    /** The player taps the page's link to an SDK function (http://zcpub/...). */
    private static void tapPageLink(WebView view, String function) throws Exception {
        // Only the first link to that function is followed, through the web view client's override
        // hook, as a tap would.
        Matcher m = Pattern.compile("href=\"(http://zcpub/" + function + "/[^\"]+)\"").matcher(showPage(view));
        assertTrue(m.find());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, m.group(1));
    }

    @Test
    public void wapPayShowsPageAndOrdersAndReportsStatusOnReturn() throws Exception {
        login();
        ActivityController<WebViewActivity> web = openWapPay("w-1");
        Activity screen = web.get();
        assertTrue(showPage(webView(screen)).contains("60 gems"));
        // bt_next switches the web view to the order list.
        screen.findViewById(NameConfig.getIdResources(screen, "bt_next")).performClick();
        assertTrue(showPage(webView(screen)).contains("<h1>My orders</h1>"));
        View back = screen.findViewById(NameConfig.getIdResources(screen, "ll_back"));
        back.performClick(); // from the order list back to the pay page
        back.performClick(); // back to the game, confirmed
        // btn_pos confirms leaving; the screen finishes and FAIL gets an empty value.
        click("btn_pos");
        assertTrue(screen.isFinishing());
        web.pause().stop().destroy();
        assertNull(luaGot(FAIL));

        web = openWapPay("w-2");
        // clickPayBtn pays on the page, and paySyncBack returns to the game, finishing the screen
        // and sending status 0 to OK.
        tapPageLink(webView(web.get()), "clickPayBtn");
        tapPageLink(webView(web.get()), "paySyncBack");
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
        assertEquals("0", luaGot(OK).getString("status"));
        payUnreachable(ZGamePayMethod.ZGamePay);
    }

    /** Pays while the server cannot be reached: the game's fail function gets the failure. */
    private void payUnreachable(ZGamePayMethod method) throws Exception {
        // Nothing listens on port 1 of the local host, so the pay request fails with a code; the
        // real port is restored afterwards for later steps.
        Config.getInstance().setPingUrl("127.0.0.1:1");
        payBy(method, "down-" + method);
        assertTrue(luaGot(FAIL).getString("status").startsWith("code: "));
        Config.getInstance().setPingUrl("127.0.0.1:" + server.getPort());
    }

    @Test
    public void wechatPayNeedsTheAppThenHandsTheTokenToThePlugin() throws Exception {
        login();
        payBy(ZGamePayMethod.WechatPay, "x-1");
        // Without the app's package installed the SDK fails at once.
        assertEquals("wechat not installed", luaGot(FAIL).getString("status"));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        payBy(ZGamePayMethod.WechatPay, "x-2");
        waitUntil(() -> !ShadowLog.getLogsForTag("PayPlugin").isEmpty());
        // The plugin gets a 32-character hex tokenId, the trade type and the appId from info.
        assertTrue(ShadowLog.getLogsForTag("PayPlugin").get(0).msg.matches(".*tokenId=[0-9a-f]{32} tradeType=wechat.app appId=wx-app"));
        payUnreachable(ZGamePayMethod.WechatPay);
    }

    @Test
    public void alipayHandsTheOrderToPayTaskOffTheMainThreadAndUnpaidIsCancel() throws Exception {
        login();
        payBy(ZGamePayMethod.AliPay, "a-1");
        // The order is never paid, so FAIL gets an empty value, which counts as a cancel.
        assertNull(luaGot(FAIL));
        // The PayTask log records the thread it ran on and the order string built from the order
        // id, goods name and price.
        Matcher m = Pattern.compile(" on thread (.+): out_trade_no=\\w+&subject=60 gems&total_amount=600$")
                .matcher(ShadowLog.getLogsForTag("PayTask").get(0).msg);
        assertTrue(m.find());
        // The task must not run on the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread().getName(), m.group(1));
        payUnreachable(ZGamePayMethod.AliPay);
    }

    @Test
    public void skuDetailsAreNullWithoutBillingAndOnePerProductWithIt() {
        List<List<String>> got = new ArrayList<>();
        ZGAMEGetSkuListener listener = new ZGAMEGetSkuListener() {
            @Override
            public void getSku(List<String> list) {
                got.add(list);
            }
        };
        ZCGameSDK.getInstance().getSkuDetails(activity, List.of("gems_60", "gems_300"), listener);
        waitUntil(() -> got.size() == 1);
        // With no billing service bound the listener receives null.
        assertNull(got.get(0));
        bindPaidBilling();
        ZCGameSDK.getInstance().getSkuDetails(activity, List.of("gems_60", "gems_300"), listener);
        waitUntil(() -> got.size() == 2);
        // Once bound, each requested product gets one detail JSON, in request order.
        assertEquals(List.of("{\"productId\":\"gems_60\",\"price\":\"HK$8.00\"}",
                "{\"productId\":\"gems_300\",\"price\":\"HK$8.00\"}"), got.get(1));
    }
}
