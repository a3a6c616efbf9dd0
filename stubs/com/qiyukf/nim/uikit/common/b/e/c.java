/* Stand-in for the Qiyu SDK's screen facts: the base width (the screen's shorter side, in pixels). */
package com.qiyukf.nim.uikit.common.b.e;

public class c {
    public static int c;
}
