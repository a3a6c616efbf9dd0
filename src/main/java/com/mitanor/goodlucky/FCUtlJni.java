/*
 * Static helpers called from native game code: device identifiers, opening URLs, sending SMS,
 * reading the app's signing public key, classifying the active network and starting photo
 * selection, plus native setters for the chosen photo. init must run first for GetApkInfo,
 * getAPNType and openSelectPhoto, which use the stored activity; the id and URL helpers take the
 * activity from Cocos2dxHelper instead.
 */
package com.mitanor.goodlucky;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FCUtlJni {

    private static Activity mContext = null;
    /**
     * Holds the latest SendSms result and is reset on each call.
     */
    private static boolean mSendSmsBool = false;
    private static Uri mOutPutFileUri = null;
    private static File mPhotoFile;
    private static String mPhotoPath;


    public static void init(Activity context) {
        mContext = context;
    }

    /**
     * Joins the telephony device id and the Settings.Secure ANDROID_ID with '-'; the "" +
     * concatenation turns a null from either into the text "null".
     */
    public static String getUUID() {
        Activity con = Cocos2dxHelper.getActivity();
        TelephonyManager tm = (TelephonyManager) con.getBaseContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        final String tmDevice, androidId;
        tmDevice = "" + tm.getDeviceId();
        androidId = ""
                + android.provider.Settings.Secure.getString(
                    con.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        String uniqueId = tmDevice + "-" + androidId;

        System.out.println("uniqueId = " + uniqueId + " tmDevice = " + tmDevice +
            " androidId = " + androidId);

        return uniqueId;
    }

    // Same as getUUID, but without the separator
    public static String getDeviceUUID() {
        Activity con = Cocos2dxHelper.getActivity();
        TelephonyManager tm = (TelephonyManager) con.getBaseContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        final String tmDevice, androidId;
        tmDevice = "" + tm.getDeviceId();
        androidId = ""
                + android.provider.Settings.Secure.getString(
                    con.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        String uniqueId = tmDevice + androidId;

        System.out.println("uniqueId = " + uniqueId + " tmDevice = " + tmDevice +
            " androidId = " + androidId);

        return uniqueId;
    }

    public native static void nativeDoStringMessage(String result, int id);

    /**
     * Returns true whenever startActivity returns; if no app handles the URL, startActivity throws
     * instead.
     */
    public static boolean openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        Activity con = Cocos2dxHelper.getActivity();
        con.startActivity(it);
        return true;
    }


    /**
     * Both number and text must be non-empty; true means sending was requested, not that it was
     * delivered.
     */
    public static boolean SendSms(String phoneNumber, String content) {
        mSendSmsBool = false;
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(content)) {
            sendSMS(phoneNumber, content);
            mSendSmsBool = true;
        }

        return mSendSmsBool;
    }

    private static void sendSMS(String phoneNumber, String message) {
        //get the default SmsManager
        SmsManager smsManager = SmsManager.getDefault();
        // Text over 70 characters is split by divideMessage, and each part is sent as its own
        // message without sent or delivery intents.
        if (message.length() > 70) {
            ArrayList<String> msgs = smsManager.divideMessage(message);
            for (String msg : msgs) {
                smsManager.sendTextMessage(phoneNumber, null, msg, null, null);
            }
        } else {
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        }
    }

    /**
     * Reads the first signing certificate of the package named in the call, renders its public key
     * through toString and strips spaces; any failure, including a null mContext before init,
     * yields an empty string.
     */
    public static String GetApkInfo() {
        String secretKey = "";
        try {
            PackageInfo packageInfo = mContext.getApplication().getPackageManager()
                .getPackageInfo("com.mitanor.luckyStar.vn", PackageManager.GET_SIGNATURES);
            Signature sign = packageInfo.signatures[0];
            secretKey = parseSignature(sign.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secretKey.replace(" ", "");
    }

    /**
     * Parses the bytes as an X.509 certificate and returns its public key's toString text, or an
     * empty string when parsing fails.
     */
    public static String parseSignature(byte[] signature) {
        String pubKey = "";
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory
                .generateCertificate(new ByteArrayInputStream(signature));
            pubKey = cert.getPublicKey().toString();
        } catch (CertificateException e) {
                e.printStackTrace();
        }
        return pubKey;
    }

    /**
     * Returns -1 with no active network, 1 for Wi-Fi, 3 for mobile whose extra info equals "cmnet"
     * ignoring case, 2 for other mobile, and -1 for any other network type.
     */
    public static int getAPNType() {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context
            .CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = 3;
            } else {
                netType = 2;
            }
        }
        return netType;
    }

    /**
     * Starts PhotoActivity from the stored activity on its UI thread.
     */
    public static void openSelectPhoto() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent myintent = new Intent();
                myintent.setClass(mContext, PhotoActivity.class);
                mContext.startActivity(myintent);
            }
        });
    }

    /**
     * A null array is ignored; len is passed on as given together with the array.
     */
    public static void setBytes(byte[] bytes, int len) {
        if (bytes != null) {
            nativeSetPhoneBinAry(bytes, len);
        }
    }

    public static void setPath(String path) {
        nativeSetPhonePath(path);
    }
    public static native void nativeSetPhonePath(String path);
    public static native void nativeSetPhoneBinAry(byte[] bytes, int len);
}
