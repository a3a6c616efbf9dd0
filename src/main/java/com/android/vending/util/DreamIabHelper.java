/*
 * Wraps the Play billing service's remote calls for in-app items, each call made with API version
 * 3 and the app's package name. startSetup must run first: its connection callback stores the
 * service stub in mService, which the purchase, inventory and consume methods all read, and
 * dispose drops it. A purchase spans two calls: launchPurchaseFlow records a request code and
 * listener, and handleActivityResult, fed from the activity's onActivityResult, matches them and
 * answers once. Inventory and consume each run their blocking service call on a new thread and
 * post the listener call to the main looper through mMainHandler.
 */
package com.android.vending.util;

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
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * A client of Google Play's In-app Billing v3 service. Setup binds the service and checks that it
 * supports in-app items; the inventory and consume calls run off the main thread and answer on it;
 * a purchase starts the service's buy intent for result, and handleActivityResult answers the
 * purchase listener for its own request code.
 */
public class DreamIabHelper {

    /**
     * Codes 0 and 3 come from the billing service itself; the negative codes are made by this
     * helper for failures that carry no service code, so they stay apart from the service's own
     * values.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final String TAG = "DreamIabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnDreamSetupFinishedListener {
        void onDreamSetupFinished(IabResult result);
    }

    public interface OnDreamPurchaseFinishedListener {
        void onDreamPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so the async methods answer on the UI thread whichever thread
     * built the helper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Set when the service connects and cleared on disconnect or dispose; the purchase, inventory
     * and consume calls use it directly, so they need setup to have connected first.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * mRequestCode and mPurchaseListener hold the single pending purchase; a new launch overwrites
     * them, and handleActivityResult clears the listener so a result is delivered at most once.
     */
    private int mRequestCode;
    private OnDreamPurchaseFinishedListener mPurchaseListener;

    public DreamIabHelper(Context ctx, String base64PublicKey) {
        // Only the application context is kept, so the helper holds no Activity beyond its life.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(final OnDreamSetupFinishedListener listener) {
        // The setup listener is answered from onServiceConnected on the main thread once binding
        // completes; a later disconnect only clears mService and answers nothing.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Asks whether API version 3 supports in-app items for this package; any
                    // non-zero reply becomes a failed setup carrying that code.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(),
                            ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Billing v3 not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing.");
                }
                logDebug(result.toString());
                listener.onDreamSetupFinished(result);
            }
        };
        // Setting the package limits the bind to the Play Store's own service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // If no service matches or bindService refuses, the connection is dropped so dispose won't
        // unbind it, and the listener is answered at once on the caller's thread with code 3.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onDreamSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // Unbinds only if setup bound; the fields are cleared either way, so a purchase result
        // arriving later is ignored by handleActivityResult.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnDreamPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // For a non-zero RESPONSE_CODE the listener is called at once with a null purchase and
            // no pending state is stored.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onDreamPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the intent starts so handleActivityResult can match the result; the
            // blank Intent and zero flags add nothing to the launch.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onDreamPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onDreamPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for another request code or when no purchase is pending, so the caller can
        // pass the result elsewhere.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnDreamPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // A missing intent or RESPONSE_CODE extra counts as 0. Example: RESULT_OK with code 0 but
        // no INAPP_PURCHASE_DATA fails the next test and falls to the last branch, code -1006.
        int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK
                : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs all three: activity OK, response 0 and purchase JSON; JSON that fails to
        // parse becomes -1002.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK
                && purchaseData != null) {
            try {
                listener.onDreamPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onDreamPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled activity is reported as user cancellation whatever response code the
            // intent carried.
            listener.onDreamPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                    "User canceled."), null);
        } else {
            listener.onDreamPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Problem purchasing item."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new worker thread; the inventory starts empty and the result starts as
                // success, so an account owning nothing still answers success.
                final Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK,
                        "Inventory refresh successful.");
                try {
                    String continueToken = null;
                    // Pages through getPurchases: the first call passes a null token and each
                    // page's INAPP_CONTINUATION_TOKEN requests the next, until it is null or
                    // empty. A non-zero RESPONSE_CODE stops paging and keeps the purchases already
                    // added.
                    do {
                        Bundle owned = mService.getPurchases(3, mContext.getPackageName(),
                                ITEM_TYPE_INAPP, continueToken);
                        int response = owned.getInt("RESPONSE_CODE");
                        if (response != BILLING_RESPONSE_RESULT_OK) {
                            result = new IabResult(response, "Error refreshing inventory.");
                            break;
                        }
                        ArrayList<String> purchaseDataList =
                                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        for (String purchaseData : purchaseDataList) {
                            // Purchases with the same SKU replace each other in the inventory's
                            // map.
                            inv.addPurchase(new Purchase(purchaseData));
                        }
                        continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (continueToken != null && continueToken.length() > 0);
                } catch (RemoteException e) {
                    // An exception ends the loop, but the purchases parsed so far stay in inv,
                    // which is still delivered with the error result.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE,
                            "Error parsing JSON response while refreshing inventory.");
                }
                // A final copy so the posted Runnable can capture it; the listener then runs on
                // the main thread.
                final IabResult answer = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(answer, inv);
                    }
                });
            }
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumes by the purchase's token; the SKU only labels the message, and any
                    // non-zero service code is passed through as the result.
                    int response = mService.consumePurchase(3, mContext.getPackageName(),
                            purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while consuming.");
                }
                final IabResult answer = result;
                // Posted to the main looper like the inventory answer, handing the purchase back
                // so the listener knows which consume finished.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }).start();
    }
}
