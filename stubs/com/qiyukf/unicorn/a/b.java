/* Stand-in for the Qiyu SDK's preferences, kept in the shared preferences file "ysf". */
package com.qiyukf.unicorn.a;

import android.content.Context;

import com.qiyukf.unicorn.a_2;

public class b {
    public static boolean b(String key, boolean defaultValue) {
        return a_2.context.getSharedPreferences("ysf", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }
}
