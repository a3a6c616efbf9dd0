/*
 * Stand-in for the Facebook SDK's deferred app link: there is no Facebook server here, so the
 * answer is that no deferred link waits.
 */
package com.facebook.applinks;

import android.content.Context;
import android.util.Log;

public class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Log.i("Facebook", "fetchDeferredAppLinkData");
        handler.onDeferredAppLinkDataFetched(null);
    }
}
