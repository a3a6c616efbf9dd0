/* Stand-in for the Qiyu SDK's audio attachment: the local file and its length in milliseconds. */
package com.qiyukf.nimlib.sdk.msg.attachment;

public class AudioAttachment {
    private final String path;
    private final long duration;

    public AudioAttachment(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
