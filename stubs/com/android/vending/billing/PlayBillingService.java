/*
 * Stand-in for Google Play's In-app Billing v3 service. It supports billing and owns nothing. Its
 * purchase screen answers cancelled, with no purchase, unless the caller's own allowPurchase let
 * that item be paid; an item is owned only after such a purchase or the caller's own().
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {

    private static final String TAG = "PlayBilling";
    private static final Set<String> payable = new HashSet<String>();
    /** Owned purchases: token to purchase data. */
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();
    private final Context context;

    public PlayBillingService(Context context) {
        this.context = context;
    }

    /** Lets the next purchase of this item go through. */
    public static void allowPurchase(String sku) {
        payable.add(sku);
    }

    /** Makes this item owned, as an earlier purchase that was never consumed. */
    public static void own(String packageName, String sku, String payload) {
        record(packageName, sku, payload);
    }

    private static String record(String packageName, String sku, String payload) {
        String token = UUID.randomUUID().toString();
        try {
            String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
            owned.put(token, data);
            return data;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") get 3, billing unavailable, in this stub, while Google Play
        // supports them from version 3.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // The list stays empty whatever SKUs are asked for, whereas Google Play returns a JSON
        // detail for each known SKU.
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Log.i(TAG, "getBuyIntent " + sku + " " + developerPayload);
        // This stub makes no owned check, whereas Google Play answers 7, item already owned,
        // instead of a buy intent.
        Intent screen = new Intent(context, PurchaseScreen.class).putExtra("packageName", packageName)
                .putExtra("sku", sku).putExtra("payload", developerPayload);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // The type, package name and continuation token are ignored, so every owned purchase comes
        // back in one page.
        for (String purchase : owned.values()) {
            try {
                items.add(new JSONObject(purchase).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.add(purchase);
            // The signature is empty here, whereas Google Play gives a Base64 RSA signature for
            // each purchase.
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        boolean wasOwned = owned.remove(purchaseToken) != null;
        Log.i(TAG, "consumePurchase " + purchaseToken + " " + (wasOwned ? "consumed" : "not owned"));
        return wasOwned ? 0 : 8;
    }

    /** Google Play's purchase screen: pays an allowed item, else the player backs out. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            String sku = request.getStringExtra("sku");
            if (payable.remove(sku)) {
                String data = record(request.getStringExtra("packageName"), sku,
                        request.getStringExtra("payload"));
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", ""));
            } else {
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            }
            finish();
        }
    }
}
