/* Stand-in for the Qiyu SDK's chat message. Two messages are the same when their ids are. */
package com.qiyukf.nimlib.sdk.msg.model;

import com.qiyukf.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.nimlib.sdk.msg.constant.MsgStatusEnum;

public class IMMessage {
    private final String uuid;
    private final boolean received;
    private final Object attachment;
    private MsgStatusEnum status;
    private final AttachStatusEnum attachStatus;

    public IMMessage(String uuid, boolean received, Object attachment, MsgStatusEnum status,
            AttachStatusEnum attachStatus) {
        this.uuid = uuid;
        this.received = received;
        this.attachment = attachment;
        this.status = status;
        this.attachStatus = attachStatus;
    }

    public boolean isReceived() {
        return received;
    }

    public Object getAttachment() {
        return attachment;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public boolean isTheSame(IMMessage other) {
        return other != null && uuid.equals(other.uuid);
    }
}
