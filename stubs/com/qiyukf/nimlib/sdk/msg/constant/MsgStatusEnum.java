/* Stand-in for the Qiyu SDK's message states. */
package com.qiyukf.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, read, unread
}
