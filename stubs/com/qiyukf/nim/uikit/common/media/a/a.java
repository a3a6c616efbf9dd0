/*
 * Stand-in for the Qiyu SDK's audio player. There is no sound device here: a playable is played by
 * the main looper's clock. After the start delay its listeners hear that it is ready, then its
 * progress every 500 ms, then its end. One that another cuts off ends at once.
 */
package com.qiyukf.nim.uikit.common.media.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a {

    /** Hears the player: ready, progress (milliseconds played) and end. */
    public interface a_2 {
        void a(d playable);

        void a(d playable, long played);

        void b(d playable);
    }

    private static final long STEP = 500;
    private final List<a_2> listeners = new ArrayList<a_2>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected d current;

    public void a(a_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    protected void a(final d playable, int streamType, long delay) {
        handler.removeCallbacksAndMessages(null);
        if (current != null) {
            for (a_2 listener : new ArrayList<a_2>(listeners)) {
                listener.b(current);
            }
        }
        current = playable;
        Log.i("AudioPlayer", "play on stream " + streamType);
        handler.postDelayed(new Runnable() {
            private long played = -1;

            @Override
            public void run() {
                for (a_2 listener : new ArrayList<a_2>(listeners)) {
                    if (played < 0) {
                        listener.a(playable);
                    } else if (played >= playable.getDuration()) {
                        listener.b(playable);
                    } else {
                        listener.a(playable, played);
                    }
                }
                if (played >= playable.getDuration()) {
                    current = null;
                    return;
                }
                played = played < 0 ? 0 : played + STEP;
                handler.postDelayed(this, played == 0 ? 0 : STEP);
            }
        }, delay);
    }
}
