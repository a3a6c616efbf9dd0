/* Stand-in for the Qiyu SDK's attachment transfer states. */
package com.qiyukf.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
