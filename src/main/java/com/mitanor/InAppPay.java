package com.mitanor;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * In-app payment for web pages: keeps the page that asked for a purchase and answers it by running
 * its JavaScript notifyPayResult(itemId, code, data).
 */
public class InAppPay {

    private static WebView mWebView = null;

    public void payItem(WebView webview, String itemId, String userId, String menuInfo) {
        mWebView = webview;
    }

    public static void notifyPayResult(final String itemId, final int code, final String data) {
        final WebView webview = mWebView;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webview.loadUrl("javascript:notifyPayResult(" + JSONObject.quote(itemId) + ","
                        + code + "," + JSONObject.quote(data) + ")");
            }
        });
    }
}
