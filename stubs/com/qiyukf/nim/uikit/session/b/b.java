/*
 * Stand-in for the Qiyu SDK's audio message control: plays one message at a time on the player
 * stand-in and marks it read; continuous play through the chat list is not rebuilt, only logged.
 */
package com.qiyukf.nim.uikit.session.b;

import android.util.Log;
import android.widget.BaseAdapter;

import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public class b extends com.qiyukf.nim.uikit.common.media.a.a {

    private static b instance;

    public static b h() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** The message that plays, or null. */
    public IMMessage i() {
        return current == null ? null : ((a) current).a;
    }

    public void a(IMMessage message, int streamType, boolean resetOrigin, long delay) {
        message.setStatus(MsgStatusEnum.read);
        a(new a(message), streamType, delay);
    }

    public void a(boolean continuous, BaseAdapter adapter, IMMessage message) {
        Log.i("AudioPlayer", "continuous play " + continuous);
    }
}
