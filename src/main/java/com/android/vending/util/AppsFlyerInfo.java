package com.android.vending.util;

public class AppsFlyerInfo {
    /** The app's AppsFlyer dev key. */
    public static String Dev_Key = "YOUR_APPSFLYER_DEV_KEY";
}
