package com.qiyukf.nim.uikit.session.c;

import com.qiyukf.nim.uikit.common.media.a.d;

/**
 * 语音播放状态监听：只处理本条目的消息。准备好时开始动画，播完时停止动画并显示完整时长，播放中显示已播放时间。
 */
final class b implements com.qiyukf.nim.uikit.common.media.a.a.a_2 {

    private final a holder;

    b(a holder) {
        this.holder = holder;
    }

    @Override
    public void a(d playable) {
        if (a.access$4000(holder, playable)) {
            holder.n();
        }
    }

    @Override
    public void a(d playable, long played) {
        if (a.access$4000(holder, playable)) {
            a.access$3900(holder, played);
        }
    }

    @Override
    public void b(d playable) {
        if (a.access$4000(holder, playable)) {
            holder.o();
            a.access$3900(holder, playable.getDuration());
        }
    }
}
