/*
 * Drives the in-app billing helper through setup, purchase and consume under Robolectric. Without
 * any billing service registered, setup must fail. With the in-process PaidBilling bound to the
 * Play billing intent, a signed purchase succeeds and is consumed, and a second purchase signed
 * with a different key is rejected. Purchases are signed with a freshly generated RSA key pair
 * whose public half is given to IabHelper, so signature checking runs for real. Results reach
 * their listeners through the main looper, so the tests idle it, and they poll for the
 * asynchronous consume.
 */
package com.quamevo.zcsdk.googleplay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    /**
     * The request code is checked on the launched intent sender and passed back to
     * handleActivityResult.
     */
    private static final int RC = 10001;

    /** A billing service in this process that sells everything and records what is consumed. */
    static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * Written on whichever thread calls consumePurchase and read by the test thread, hence
         * volatile.
         */
        volatile String consumedToken;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing OK response, so every product type is reported as supported.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return new Bundle();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle b = new Bundle();
            // A successful buy bundle: response 0 plus the PendingIntent the helper launches.
            // FLAG_IMMUTABLE is needed to create PendingIntents on newer Android targets.
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy." + sku), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle b = new Bundle();
            // No owned purchases: the data and signature lists are both empty.
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumedToken = purchaseToken;
            return 0;
        }
    }

    private Activity activity;
    private KeyPair playKeys;

    @Before
    public void setUp() throws Exception {
        // A created, started and resumed Activity. launchPurchaseFlow can start an intent sender
        // from it, and its shadow records the request.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A new key pair for each test: its public half becomes the helper's key, and its private
        // half signs the valid purchases.
        playKeys = newKeyPair();
    }

    @Test
    public void setupWithoutBillingServiceFails() throws Exception {
        // Nothing is registered for the billing bind in this test, so binding cannot connect and
        // setup has to report failure.
        IabHelper helper = new IabHelper(activity, publicKey(playKeys));
        AtomicReference<IabResult> setup = new AtomicReference<>();
        helper.startSetup(setup::set);
        // Idling the main looper delivers the setup result to the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.get().isFailure());
        helper.dispose();
    }

    @Test
    public void signedPurchaseIsConsumedAndBadSignatureFails() throws Exception {
        PaidBilling billing = new PaidBilling();
        // Registers billing as the service that answers the Play billing intent. The helper's
        // bindService then connects to this in-process binder, which
        // IInAppBillingService.Stub.asInterface returns directly.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Billing"), billing);
        IabHelper helper = new IabHelper(activity, publicKey(playKeys));
        AtomicReference<IabResult> setup = new AtomicReference<>();
        helper.startSetup(setup::set);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup.get().isSuccess());

        AtomicReference<IabResult> bought = new AtomicReference<>();
        AtomicReference<Purchase> purchase = new AtomicReference<>();
        IabHelper.OnIabPurchaseFinishedListener onBought = (r, p) -> {
            bought.set(r);
            purchase.set(p);
        };
        // Launches the buy intent from PaidBilling.getBuyIntent, with order-1 as the developer
        // payload; the activity shadow records it under RC.
        helper.launchPurchaseFlow(activity, "gems_60", RC, onBought, "order-1");
        assertEquals(RC, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Play's answer is simulated by building the purchase JSON and signing it with the private
        // key that matches the helper's public key.
        String json = purchaseJson("gems_60", "token-1", "order-1");
        helper.handleActivityResult(RC, Activity.RESULT_OK, playResult(json, sign(json, playKeys.getPrivate())));
        assertTrue(bought.get().isSuccess());
        assertEquals("order-1", purchase.get().getDeveloperPayload());

        AtomicReference<IabResult> consumed = new AtomicReference<>();
        helper.consumeAsync(purchase.get(), (p, r) -> consumed.set(r));
        // The consume result arrives asynchronously, so the loop sleeps and idles the main looper
        // for up to 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && consumed.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(consumed.get().isSuccess());
        // Confirms that the purchase token from the JSON is the one the service was asked to
        // consume.
        assertEquals("token-1", billing.consumedToken);

        helper.launchPurchaseFlow(activity, "gems_60", RC, onBought, "order-2");
        json = purchaseJson("gems_60", "token-2", "order-2");
        // Signed with a key the helper does not know, so verification fails: the listener gets a
        // failure and a null purchase, overwriting the earlier success.
        helper.handleActivityResult(RC, Activity.RESULT_OK, playResult(json, sign(json, newKeyPair().getPrivate())));
        assertTrue(bought.get().isFailure());
        assertNull(purchase.get());
        helper.dispose();
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    private static String publicKey(KeyPair keys) {
        // The public key's X.509 encoding in standard base64, the string form the helper is
        // constructed with.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private static String purchaseJson(String sku, String token, String payload) throws Exception {
        // purchaseState 0 means purchased, and purchaseToken is the value that consume later sends
        // to the service.
        return new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.dortano.qlzjGt.zy")
                .put("productId", sku).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
    }

    private static String sign(String data, PrivateKey key) throws Exception {
        // SHA1withRSA over the UTF-8 bytes of this exact JSON string, so any change to the JSON
        // after signing breaks verification.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    private static Intent playResult(String json, String signature) {
        // The extras of a Play purchase result: response code 0, the purchase JSON and its
        // signature.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }
}
