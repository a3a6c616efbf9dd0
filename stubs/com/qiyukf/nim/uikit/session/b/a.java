/* Stand-in for the Qiyu SDK's playable audio message. */
package com.qiyukf.nim.uikit.session.b;

import com.qiyukf.nimlib.sdk.msg.attachment.AudioAttachment;
import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public class a implements com.qiyukf.nim.uikit.common.media.a.d {
    public final IMMessage a;

    public a(IMMessage message) {
        a = message;
    }

    @Override
    public long getDuration() {
        return ((AudioAttachment) a.getAttachment()).getDuration();
    }
}
