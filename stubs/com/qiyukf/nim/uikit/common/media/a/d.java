/* Stand-in for the Qiyu SDK's playable sound. */
package com.qiyukf.nim.uikit.common.media.a;

public interface d {
    /** The length in milliseconds. */
    long getDuration();
}
