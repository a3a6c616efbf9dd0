/*
 * Stand-in for the Qiyu customer-service SDK's entry point. The chat screens and the chat server are
 * not rebuilt: each call is logged under the tag "Unicorn", the options go where the chat rows read
 * them, and the unread listeners hear the counts that the server's push would bring.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.qiyukf.unicorn.a_2;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    private static final String TAG = "Unicorn";
    private static final List<UnreadCountChangeListener> unreadListeners =
            new ArrayList<UnreadCountChangeListener>();

    public static boolean init(Context context, String appKey, YSFOptions options,
            UnicornImageLoader imageLoader) {
        a_2.context = context.getApplicationContext();
        a_2.options = options;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        com.qiyukf.nim.uikit.common.b.e.c.c = Math.min(dm.widthPixels, dm.heightPixels);
        Log.i(TAG, "init " + appKey + " leftAvatar=" + options.uiCustomization.leftAvatar
                + " rightAvatar=" + options.uiCustomization.rightAvatar + " imageLoader="
                + imageLoader.getClass().getSimpleName());
        return true;
    }

    public static boolean isServiceAvailable() {
        return a_2.context != null;
    }

    public static boolean setUserInfo(YSFUserInfo userInfo) {
        Log.i(TAG, userInfo == null ? "setUserInfo null"
                : "setUserInfo " + userInfo.userId + " " + userInfo.data);
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i(TAG, "openServiceActivity " + title + " " + source.uri + " " + source.title + " "
                + source.custom);
    }

    public static void toggleNotification(boolean on) {
        Log.i(TAG, "toggleNotification " + on);
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener,
            boolean add) {
        unreadListeners.remove(listener);
        if (add) {
            unreadListeners.add(listener);
        }
    }

    /** What the chat server's push does when the count of unread messages changes. */
    public static void notifyUnreadCount(int count) {
        for (UnreadCountChangeListener listener : new ArrayList<UnreadCountChangeListener>(
                unreadListeners)) {
            listener.onUnreadCountChange(count);
        }
    }
}
