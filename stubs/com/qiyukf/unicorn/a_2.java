/* Stand-in for the Qiyu SDK's state: the context and the options given to Unicorn.init. */
package com.qiyukf.unicorn;

import android.content.Context;

import com.qiyukf.unicorn.api.YSFOptions;

public class a_2 {
    public static Context context;
    public static YSFOptions options;

    public static YSFOptions d() {
        return options;
    }
}
