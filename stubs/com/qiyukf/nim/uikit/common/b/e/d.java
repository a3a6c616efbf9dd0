/* Stand-in for the Qiyu SDK's time helper: milliseconds to whole seconds, rounded. */
package com.qiyukf.nim.uikit.common.b.e;

public class d {
    public static long a(long milliseconds) {
        return Math.round(milliseconds / 1000.0);
    }
}
