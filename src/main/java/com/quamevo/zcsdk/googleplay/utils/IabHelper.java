/*
 * Wraps the remote billing service. The other calls dereference mService, which is null until
 * onServiceConnected runs, so startSetup must have finished first. A purchase spans two calls:
 * launchPurchaseFlow stores the request code and listener, and the host activity passes its result
 * to handleActivityResult, which clears the listener so that each launch is answered once.
 * queryInventoryAsync and consumeAsync make their remote calls on a new thread and post the
 * outcome back through mMainHandler. Purchases read from Play are checked with verifyPurchase
 * before they reach a listener.
 */
package com.quamevo.zcsdk.googleplay.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for one-time products. startSetup binds the Play
 * billing service; the purchase flow starts Play's buy intent for result, and handleActivityResult
 * checks the returned purchase's signature against the app's public key. Listeners are called on
 * the main thread.
 */
public class IabHelper {
	/**
	 * These are response codes from the billing service itself, and 0 is the value
	 * IabResult.isSuccess treats as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Negative codes mark failures raised by this helper rather than by the service.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	private static final String TAG = "IabHelper";
	/**
	 * This API version is passed on every remote call, and startSetup checks that the service
	 * supports it for in-app items.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Activity mActivity;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper so that results computed on worker threads reach listeners on the
	 * UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener hold the one purchase in flight between
	 * launchPurchaseFlow and handleActivityResult, and a second launch before the result arrives
	 * overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * @param base64PublicKey the app's Base64 X.509 RSA public key from the Play console, used to
	 *                        verify purchase signatures
	 */
	public IabHelper(Activity activity, String base64PublicKey) {
		mActivity = activity;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds Play's billing service and asks whether it supports in-app products. If nothing
	 * binds, the listener gets a failed result.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// onServiceConnected runs later, so setup is reported asynchronously unless bindService
		// fails at once below.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				int response;
				try {
					// Response 0 means in-app billing at API 3 works for this package. Any other
					// value, or a RemoteException mapped to -1001, reaches the listener as a
					// failure.
					response = mService.isBillingSupported(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing supported: response " + response);
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A disconnect clears mService; if the system binds again, onServiceConnected sets
				// it and reports setup to the listener a second time.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit and limits the bind to the Play Store app.
		serviceIntent.setPackage("com.android.vending");
		if (!mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not call unbindService for a connection that was never
			// bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Unbinds the billing service. */
	public void dispose() {
		if (mServiceConn != null) {
			mActivity.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		// Dropping the listener makes a late handleActivityResult return false instead of calling
		// back.
		mPurchaseListener = null;
	}

	/**
	 * Reads the owned in-app purchases off the main thread. Purchases whose signature does not
	 * verify are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					String continueToken = null;
					do {
						// Purchases come in pages: a null token asks for the first page, and each
						// reply's token asks for the next.
						Bundle owned = mService.getPurchases(API_VERSION, mActivity.getPackageName(), ITEM_TYPE_INAPP, continueToken);
						int response = getResponseCode(owned);
						// A failed page stops the loop and replaces the result, so purchases
						// gathered from earlier pages are not delivered.
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory.");
							break;
						}
						ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						if (dataList == null || signatureList == null) {
							result = new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() is missing lists.");
							break;
						}
						// The two lists are parallel: the signature at index i belongs to the
						// purchase data at index i.
						for (int i = 0; i < dataList.size(); i++) {
							if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
								inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
							} else {
								Log.w(TAG, "Purchase signature verification failed, not added: " + dataList.get(i));
							}
						}
						// For example, a reply with token "abc" loops for another page, while a
						// missing or empty token ends the loop.
						continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (continueToken != null && continueToken.length() > 0);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// Copied to a final local because the anonymous Runnable can only capture
				// effectively final variables, and result is reassigned above.
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The inventory is handed over only on success; on any failure the
						// listener gets null, even if some purchases were already added.
						listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts Play's buy screen for sku with requestCode; the outcome arrives through
	 * handleActivityResult. payload comes back in the purchase as its developer payload.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		try {
			// payload is sent to Play with the buy request. The reply bundle holds the response
			// code and, on success, the BUY_INTENT PendingIntent.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, act.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the intent starts so that handleActivityResult can match the reply; on
			// SendIntentException the listener is cleared again below.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// The empty fill-in Intent and the zero flags add nothing. The result comes back to
			// act's onActivityResult, which must forward it to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// mPurchaseListener was never set here, since getBuyIntent threw before it could be
			// stored.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/**
	 * Takes the result of the buy screen. Returns false, doing nothing, for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a call with no purchase in flight, is left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback so that the same result can never reach the listener twice.
		mPurchaseListener = null;
		// Without an Intent there is no response code to read, so it counts as OK and resultCode
		// decides; for example, RESULT_CANCELED with null data reports user-cancelled.
		int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
		logDebug("Purchase result: activity result " + resultCode + ", response " + responseCode);
		// Cancellation is checked first, so either a canceled activity or response 1 gives
		// IABHELPER_USER_CANCELLED, whatever the other value is.
		if (resultCode == Activity.RESULT_CANCELED || responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else {
			String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
			// With RESULT_OK but null data, both strings are null, so this branch reports a bad
			// response.
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data or signature missing."), null);
			} else if (!verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			} else {
				// The Purchase constructor parses the JSON, so data that verified but does not
				// parse is reported as -1002.
				try {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
							new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature));
				} catch (JSONException e) {
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		}
		// True tells the caller that the request code belonged to this helper, even when the
		// purchase failed.
		return true;
	}

	/**
	 * Consumes the purchase off the main thread so its product can be bought again; the listener
	 * is called on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// Consuming uses the purchase token, not the SKU; the SKU only goes into the
					// message.
					int response = mService.consumePurchase(API_VERSION, mActivity.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				final IabResult finalResult = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}

	/** Checks a SHA1withRSA signature of signedData against the public key given to the constructor. */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded and rebuilt on every check. Bad Base64 throws
			// IllegalArgumentException, which is caught below as a failed check.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			// The exact UTF-8 bytes of the received JSON are verified, so any re-encoding of that
			// text would fail the check.
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "Signature check failed: " + e);
			return false;
		}
	}

	/** RESPONSE_CODE of a reply bundle; Play leaves it out on success and may send it as a long. */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// A missing code or a value that is not a number counts as success. For example, a Long 7
		// becomes the int 7, while a String "7" would read as 0.
		return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
