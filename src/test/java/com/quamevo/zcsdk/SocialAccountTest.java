/*
 * Drives Facebook share and Google and Facebook account binding, unbinding and switching through
 * the ZCGameSDK singleton the way a game calls them, and checks what the global listener and the
 * local platform server receive. Each test first logs in a visitor through visitor(), then starts
 * a flow, takes the activity it started with started(), and feeds it a result with answer();
 * confirm() presses the bind or switch dialog's buttons. Listener calls are recorded as strings in
 * events, in arrival order, and waitFor() blocks until enough have arrived when a step goes to the
 * server over HTTP.
 */
package com.quamevo.zcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quamevo.zcsdk.bean.ZCGamePayInfo;
import com.quamevo.zcsdk.bean.ZGameLoginResult;
import com.quamevo.zcsdk.bean.ZGamePayMethod;
import com.quamevo.zcsdk.core.SDKApi;
import com.quamevo.zcsdk.core.ZCGameSDK;
import com.quamevo.zcsdk.listener.ZGameOverseaCallbackListener;
import com.quamevo.zcsdk.listener.ZGameResponse;
import com.quamevo.zcsdk.utils.NameConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Facebook share and Google/Facebook account binding, driven as a game calls them. */
public class SocialAccountTest extends SdkTestBase {

    /**
     * Ordered record of listener calls; tests compare it whole, so any extra or reordered callback
     * fails the assertion.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by loginSuccess, never added to events, so visitor logins leave events untouched.
     */
    private ZGameLoginResult login;
    private final ZCGameSDK sdk = ZCGameSDK.getInstance();

    @Before
    public void register() {
        sdk.registGlobalCallbackListener(new ZGameOverseaCallbackListener() {
            @Override public void loginSuccess(ZGameLoginResult r) { login = r; }
            @Override public void loginFail(int code, String reason) { events.add("loginFail " + code); }
            @Override public void logoutSuccess() { events.add("logout"); }
            @Override public void payComplete(String result, String reason) { events.add("payComplete"); }
            @Override public void payFailure(String code, String reason) { events.add("payFailure"); }
            @Override public void payCancel(String reason) { events.add("payCancel " + reason); }
            @Override public void confirmExit() { }
            @Override public void refreshReddot(List<Integer> data) { }
            @Override public void onBindSuccess(String p, String id) { events.add("bind " + p + " " + id); }
            @Override public void onBindFailed(String p, String msg) { events.add("bindFailed " + p); }
            @Override public void onUnBindFailed(String p, String msg) { events.add("unbindFailed " + p); }
            @Override public void onSwitchSuccess(String p, String id) { events.add("switch " + p + " " + id); }
            @Override public void onSwitchFailed(String p, String msg) { events.add("switchFailed " + p + " " + msg); }
            @Override public void onUnBindSuccess(String p) { events.add("unbind " + p); }
        });
    }

    /** Logs in as the visitor of a device of its own and returns the uuid. */
    private String visitor(String uuid) {
        // The uuid picks the visitor account: a fresh uuid gives a new account, and passing an
        // earlier one (as visitorLoginReportsBindFlagsAndSwitchDialogsFollowThem does) logs back
        // into that account.
        SDKApi.setUid(uuid);
        // Reset so the wait ends on this login's result, not the one left from a previous login.
        login = null;
        sdk.overseaLogin(activity);
        waitUntil(() -> login != null);
        return uuid;
    }

    /**
     * Consumes the next activity started for result and fails if its request code is not the one
     * the flow is expected to use.
     */
    private ShadowActivity.IntentForResult started(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * Delivers the result to the activity as the answer to that started intent, then runs the main
     * looper so main-thread handlers finish before the caller checks.
     */
    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        idle();
    }

    private static Intent google(String id, String email, String token) {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id).putExtra(GoogleSignInApi.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, token);
    }

    /**
     * The access token is derived from the id, so for id "fb-abc" the server should receive
     * "fbtoken-fb-abc".
     */
    private static Intent facebook(String id, String name) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "fbtoken-" + id)
                .putExtra(LoginManager.EXTRA_NAME, name);
    }

    /** Presses a button of the confirm dialog and returns its message. */
    private String confirm(String button) {
        // Reads the message of the newest dialog before pressing the named button, so tests can
        // check which dialog was shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        String msg = ((TextView) dialog.findViewById(NameConfig.getIdResources(activity, "txt_msg"))).getText().toString();
        dialog.findViewById(NameConfig.getIdResources(activity, button)).performClick();
        idle();
        return msg;
    }

    /**
     * Looks the string up by resource name, so assertions follow the app's own texts rather than
     * literals.
     */
    private String text(String name) {
        return activity.getString(NameConfig.getStringResources(activity, name));
    }

    /**
     * Counts events since the last clear, so after a clear waitFor(2) waits for the second new
     * event.
     */
    private void waitFor(int n) {
        waitUntil(() -> events.size() >= n);
    }

    @Test
    public void facebookShareReportsPostIdCancelAndError() {
        visitor(UUID.randomUUID().toString());
        List<String> got = new ArrayList<>();
        ZGameResponse<String> r = new ZGameResponse<String>() {
            @Override public void onResponse(int code, String msg, String data) { got.add(code + " " + msg + " " + data); }
        };
        // All four values travel as extras of the share intent, checked one by one below.
        sdk.shareLinkOnFacebook(activity, "Title", "https://game.test/p", "https://game.test/i.png", "Come play", r);
        ShadowActivity.IntentForResult share = started(ShareDialog.REQUEST_CODE);
        assertEquals(ShareDialog.ACTION_SHARE, share.intent.getAction());
        assertEquals("Title", share.intent.getStringExtra(ShareDialog.EXTRA_TITLE));
        assertEquals("https://game.test/p", share.intent.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        assertEquals("https://game.test/i.png", share.intent.getStringExtra(ShareDialog.EXTRA_IMAGE_URL));
        assertEquals("Come play", share.intent.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
        // A post id in an OK result gives code 0 with the post id as data.
        answer(share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-7"));

        sdk.shareLinkOnFacebook(activity, "Title", "https://game.test/p", null, null, r);
        // A cancel gives code 2 with null data; the image and description may be null.
        answer(started(ShareDialog.REQUEST_CODE), Activity.RESULT_CANCELED, null);
        sdk.shareLinkOnFacebook(activity, "Title", "https://game.test/p", null, null, r);
        // An error extra turns even an OK result into code 1, with the error text as the message.
        answer(started(ShareDialog.REQUEST_CODE), Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "no network"));
        assertEquals(List.of("0 share success post-7", "2 share cancel null", "1 no network null"), got);
    }

    @Test
    public void googleBindUnbindAndSwitch() {
        GoogleApiClient client = new GoogleApiClient();
        client.connect();
        // Before any login, binding starts no activity even with a connected client.
        sdk.bindGoogleAccount(activity, "unused", "client-1.apps.test", client);
        assertNull(shadowOf(activity).getNextStartedActivity());

        visitor(UUID.randomUUID().toString());
        sdk.bindGoogleAccount(activity, "unused", "client-1.apps.test", client);
        answer(started(9001), Activity.RESULT_OK, google("g-1", "one@mail.test", "id.tok+1="));
        // Binding only reports after the server answers, hence the wait.
        waitFor(1);
        // The Google bind reports the account's email as the id.
        assertEquals("bind google one@mail.test", events.get(0));
        Map<String, String> sent = server.getLastRequest("member/bindgoogle");
        // The server gets the id token from the sign-in result and the third bind argument as
        // clientId.
        assertEquals(List.of("id.tok+1=", "client-1.apps.test"), List.of(sent.get("token"), sent.get("clientId")));

        events.clear();
        sdk.bindGoogleAccount(activity, "unused", "client-1.apps.test", client);
        answer(started(9001), Activity.RESULT_CANCELED, null);
        sdk.unBindGoogleAccount(activity, client);
        confirm("btn_neg");
        sdk.switchGoogleAccount(activity, client, "client-1.apps.test");
        confirm("btn_neg");
        // The three failures are reported without waiting, in the order the flows were run; a
        // negative button gives "switch action canceled" as the message.
        assertEquals(List.of("bindFailed google", "unbindFailed google", "switchFailed google switch action canceled"), events);

        events.clear();
        // Cleared so the count below covers only the successful switch and unbind.
        ShadowLog.clear();
        sdk.switchGoogleAccount(activity, client, "client-1.apps.test");
        confirm("btn_pos");
        // After a positive confirm, the switch opens sign-in with request code 9002, not the
        // bind's 9001.
        answer(started(9002), Activity.RESULT_OK, google("g-2", "two@mail.test", "id.tok2"));
        waitFor(1);
        sdk.unBindGoogleAccount(activity, client);
        confirm("btn_pos");
        waitFor(2);
        assertEquals(List.of("switch google two@mail.test", "unbind google"), events);
        assertEquals("id.tok2", server.getLastRequest("member/switchgoogle").get("token"));
        // Exactly two entries are logged under that tag since the clear.
        assertEquals(2, ShadowLog.getLogsForTag("GoogleSignInApi").size());
    }

    @Test
    public void facebookBindUnbindAndSwitch() {
        String uuid = visitor(UUID.randomUUID().toString());
        // Built from the visitor's uuid so the Facebook id belongs to no other test's account.
        String fbId = "fb-" + uuid;
        sdk.bindFacebookAccount(activity, "fbapp-1");
        answer(started(LoginManager.REQUEST_CODE), Activity.RESULT_OK, facebook(fbId, "Ann"));
        waitFor(1);
        // Unlike Google, the Facebook bind reports the nickname as the id.
        assertEquals("bind facebook Ann", events.get(0));
        Map<String, String> sent = server.getLastRequest("member/bindfacebook");
        // The fbapp-1 argument reaches the server as appid.
        assertEquals(List.of(fbId, "fbtoken-" + fbId, "Ann", "fbapp-1"),
                List.of(sent.get("userId"), sent.get("accessToken"), sent.get("nickName"), sent.get("appid")));

        events.clear();
        sdk.switchFacebookAccount(activity, "fbapp-1");
        confirm("btn_pos");
        answer(started(LoginManager.REQUEST_CODE), Activity.RESULT_OK, facebook(fbId, "Ann"));
        waitFor(1);
        // Switching to the Facebook id already bound shows this toast and reports switchFailed
        // with "Same Facebook account".
        assertEquals(text("switch_same_facebook_account"), ShadowToast.getTextOfLatestToast());
        sdk.switchFacebookAccount(activity, "fbapp-1");
        confirm("btn_pos");
        // A different id ("fb-<uuid>b") switches and reports the new nickname.
        answer(started(LoginManager.REQUEST_CODE), Activity.RESULT_OK, facebook(fbId + "b", "Bob"));
        waitFor(2);
        sdk.unBindFacebookAccount(activity);
        confirm("btn_pos");
        waitFor(3);
        assertEquals(List.of("switchFailed facebook Same Facebook account", "switch facebook Bob", "unbind facebook"), events);

        events.clear();
        sdk.bindFacebookAccount(activity, "fbapp-1");
        answer(started(LoginManager.REQUEST_CODE), Activity.RESULT_CANCELED, null);
        sdk.bindFacebookAccount(activity, "fbapp-1");
        // An error extra with an OK result is a bind failure just as a cancel is.
        answer(started(LoginManager.REQUEST_CODE), Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
        sdk.unBindFacebookAccount(activity);
        confirm("btn_neg");
        sdk.switchFacebookAccount(activity, "fbapp-1");
        confirm("btn_neg");
        assertEquals(List.of("bindFailed facebook", "bindFailed facebook", "unbindFailed facebook",
                "switchFailed facebook switch action canceled"), events);
    }

    @Test
    public void visitorLoginReportsBindFlagsAndSwitchDialogsFollowThem() {
        String bound = visitor(UUID.randomUUID().toString());
        // A new visitor has both bind flags as empty strings.
        assertEquals(List.of("", ""), List.of(login.getIsBindGoogle(), login.getIsBindFacebook()));
        sdk.bindFacebookAccount(activity, "fbapp-1");
        answer(started(LoginManager.REQUEST_CODE), Activity.RESULT_OK, facebook("fb-" + bound, "Ann"));
        waitFor(1);

        visitor(UUID.randomUUID().toString());
        sdk.switchFacebookAccount(activity, "fbapp-1");
        // With neither account bound, the Facebook switch dialog shows the unbind_switch_account
        // text.
        assertEquals(text("unbind_switch_account"), confirm("btn_neg"));

        visitor(bound);
        // Logging back in as the bound visitor gives the Facebook flag "1" while the Google flag
        // stays empty.
        assertEquals(List.of("", "1"), List.of(login.getIsBindGoogle(), login.getIsBindFacebook()));
        sdk.switchGoogleAccount(activity, new GoogleApiClient(), "client-1.apps.test");
        // With only Facebook bound, the Google switch dialog shows the bind_switch_account text.
        assertEquals(text("bind_switch_account"), confirm("btn_neg"));
    }

    @Test
    public void activityResultsReachOnlyTheFlowThatStartedThem() {
        visitor(UUID.randomUUID().toString());
        // Routes the billing bind intent to the in-test service below, so Google Play payment runs
        // without a device store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub() {
                    @Override public int isBillingSupported(int v, String pkg, String type) { return 0; }
                    @Override public Bundle getSkuDetails(int v, String pkg, String type, Bundle skus) { return new Bundle(); }
                    // The buy intent is returned as a PendingIntent, which the SDK launches as an
                    // intent sender request.
                    @Override public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
                        Bundle b = new Bundle();
                        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(activity, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                        return b;
                    }
                    // Empty purchase and signature lists mean there are no owned purchases.
                    @Override public Bundle getPurchases(int v, String pkg, String type, String token) {
                        Bundle b = new Bundle();
                        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                        return b;
                    }
                    @Override public int consumePurchase(int v, String pkg, String token) { return 0; }
                });
        ZCGamePayInfo pay = new ZCGamePayInfo();
        pay.setAppGoodsId("gems_60");
        pay.setAppGoodsName("Gems");
        pay.setAppGoodsPrice("600");
        pay.setAppOrderId("game-order-1");
        pay.setAppCallback("https://game.test/paid");
        // The app data comes back as the reason of payCancel.
        pay.setAppData("game-data");
        sdk.pay(activity, pay, ZGamePayMethod.GOOGLEPLAY);
        // The billing flow starts asynchronously, so the test waits for its intent sender request
        // and keeps its request code.
        waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        int billing = shadowOf(activity).getLastIntentSenderRequest().requestCode;

        List<String> shared = new ArrayList<>();
        sdk.shareLinkOnFacebook(activity, "Title", "https://game.test/p", null, null, new ZGameResponse<String>() {
            @Override public void onResponse(int code, String msg, String data) { shared.add(code + " " + data); }
        });
        ShadowActivity.IntentForResult share = started(ShareDialog.REQUEST_CODE);
        GoogleApiClient client = new GoogleApiClient();
        sdk.bindGoogleAccount(activity, "unused", "client-1.apps.test", client);
        // Three flows are open at once here: billing, share and the Google bind.
        ShadowActivity.IntentForResult google = started(9001);

        answer(share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        // The share result reaches only the share callback; the global listener records nothing.
        assertEquals(List.of("0 post-1"), shared);
        assertEquals(List.of(), events);
        answer(google, Activity.RESULT_OK, google("g-1", "one@mail.test", "id.tok1"));
        waitFor(1);
        // Cancelling billing reports payCancel with the order's app data "game-data".
        shadowOf(activity).callOnActivityResult(billing, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("bind google one@mail.test", "payCancel game-data"), events);

        // Each flow is finished: the same answers again reach none of them.
        answer(share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-2"));
        // Replayed answers leave both lists unchanged, so each flow handles only the first result
        // for its request.
        answer(google, Activity.RESULT_CANCELED, null);
        shadowOf(activity).callOnActivityResult(billing, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("0 post-1"), shared);
        assertEquals(List.of("bind google one@mail.test", "payCancel game-data"), events);
    }
}
