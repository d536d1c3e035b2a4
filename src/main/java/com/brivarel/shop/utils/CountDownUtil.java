/*
 * Drives a CountDownTimer bound to one TextView. The fluent setters set the length, the colours
 * and a completion listener, then start() disables the view and rewrites its text on each tick. A
 * natural finish or reset() restores the saved text, applies the finished colour and re-enables
 * the view; on a natural finish the listener runs afterwards.
 */
package com.brivarel.shop.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brivarel.shop.R;

/**
 * Counts down on a TextView once a second, showing the seconds left and keeping it disabled until
 * the end or reset().
 */
public class CountDownUtil {
    private final Context context;
    private final TextView textView;
    /**
     * Defaults to sixty seconds when setCountDownMillis is never called.
     */
    private long countDownMillis = 60 * 1000;
    private int countingColorRes;
    private int finishedColorRes;
    private OnCompleteListener onCompleteListener;
    private CountDownTimer timer;
    /**
     * Captured only when no timer exists, so restarting mid-count does not save the countdown text
     * as the normal text.
     */
    private CharSequence normalText;

    public interface OnCompleteListener {
        void onComplete();
    }

    public CountDownUtil(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public CountDownUtil setCountDownMillis(long millis) {
        countDownMillis = millis;
        return this;
    }

    /**
     * Colour resources of the text while counting and after the count ends.
     */
    public CountDownUtil setCountDownColor(int countingColorRes, int finishedColorRes) {
        this.countingColorRes = countingColorRes;
        this.finishedColorRes = finishedColorRes;
        return this;
    }

    public CountDownUtil setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
        return this;
    }

    public CountDownUtil start() {
        // A running timer is cancelled rather than left to tick alongside the new one, and the
        // text is not captured again.
        if (timer != null) {
            timer.cancel();
        } else {
            normalText = textView.getText();
        }
        textView.setEnabled(false);
        textView.setTextColor(ContextCompat.getColor(context, countingColorRes));
        timer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59001 ms left gives (59001 + 999) / 1000 = 60, so
                // the first tick shows the full count rather than one less.
                textView.setText(context.getString(R.string.infra_countdown_seconds, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Runs before the listener, so the listener sees the restored, enabled view and a
                // null timer.
                reset();
                if (onCompleteListener != null) {
                    onCompleteListener.onComplete();
                }
            }
        }.start();
        return this;
    }

    /**
     * Stops the count and gives the TextView back its text, enabled.
     */
    public void reset() {
        // With no count running there is nothing to undo, so repeated calls are harmless.
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        textView.setText(normalText);
        textView.setTextColor(ContextCompat.getColor(context, finishedColorRes));
        textView.setEnabled(true);
    }
}
