/*
 * start fixes an end time on the elapsedRealtime clock. update redraws the text and reposts itself
 * so that the next redraw lands when the shown second changes. stop removes the pending runnable,
 * and start calls stop first, so only one chain runs at a time.
 */
package com.brivarel.shop.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left as HH:MM:SS, updated every second, stopping at 00:00:00.
 */
public class SuperCountdownView extends TextView {
    private long endAt;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public SuperCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millis) {
        stop();
        // elapsedRealtime is unaffected by changes to the wall clock.
        endAt = SystemClock.elapsedRealtime() + millis;
        update();
    }

    public void stop() {
        removeCallbacks(tick);
    }

    private void update() {
        long left = Math.max(0, endAt - SystemClock.elapsedRealtime());
        // Rounds up: 2300 ms left shows 00:00:03, and 3725 s shows 01:02:05.
        long seconds = (left + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        if (left > 0) {
            // 2300 ms left waits 300 ms, and an exact 2000 waits 1000. At zero nothing is posted.
            postDelayed(tick, left % 1000 == 0 ? 1000 : left % 1000);
        }
    }
}
