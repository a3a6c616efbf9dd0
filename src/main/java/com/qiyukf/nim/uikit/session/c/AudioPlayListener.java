/*
 * Each callback first asks a.isOwnMessage whether the event's playable belongs to the holder given
 * at construction and does nothing otherwise, so a listener can hear events for every message
 * while changing only its own holder.
 */
package com.qiyukf.nim.uikit.session.c;

import com.qiyukf.nim.uikit.common.media.a.d;

/**
 * 语音播放状态监听：只处理本条目的消息。准备好时开始动画，播完时停止动画并显示完整时长，播放中显示已播放时间。
 */
final class AudioPlayListener implements com.qiyukf.nim.uikit.common.media.a.a.a_2 {

    private final a holder;

    AudioPlayListener(a holder) {
        this.holder = holder;
    }

    @Override
    public void a(d playable) {
        if (a.isOwnMessage(holder, playable)) {
            holder.startAnimation();
        }
    }

    @Override
    public void a(d playable, long played) {
        if (a.isOwnMessage(holder, playable)) {
            holder.showDuration(played);
        }
    }

    @Override
    public void b(d playable) {
        if (a.isOwnMessage(holder, playable)) {
            holder.stopAnimation();
            holder.showDuration(playable.getDuration());
        }
    }
}
