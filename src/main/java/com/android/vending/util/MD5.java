package com.android.vending.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** The app's licence key from the Google Play Console. */
    public static String base64Encodedpublickey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /** Signs a purchase for the server: the lower-case hex MD5 of the four values joined in order. */
    public static String GetMD5Code(String menu, String productId, int userId, String token) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((menu + productId + userId + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
