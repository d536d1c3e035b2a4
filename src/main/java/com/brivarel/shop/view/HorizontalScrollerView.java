/*
 * Shows one adapter item at a time, sliding it out to the right while the next item slides in from
 * the left, and loops over the adapter. Two panels swap the roles llNow (on screen) and llLast
 * (parked one width to the left). After each slide the panel that left is moved back two widths,
 * and a handler message refills it with the item after index. startAnimation begins a slide, and
 * the slide's end listener queues the next one through InnerHandler after stayTime, so one call
 * keeps the loop going until stopAnimation. isRunAnimation stays true from a slide's start to the
 * end of the following stay, which keeps a second loop from starting alongside.
 */
package com.brivarel.shop.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.brivarel.shop.R;

import java.lang.ref.WeakReference;

public class HorizontalScrollerView extends LinearLayout {
    public static final int MSG_BINDDATA = 2;
    public static final int MSG_SCROLL = 3;
    public static final int MSG_SET_ANIMATION_STATE = 4;
    /**
     * llNow and llLast start as llContent1 and llContent2 and trade places after every slide, so
     * each name points at one of the same two panels.
     */
    LinearLayout llNow, llLast;
    LinearLayout llContent1, llContent2;
    public int index;
    /**
     * True until the first bindData fills both panels; later calls refill only llLast.
     */
    boolean first = true;
    public int duration = 1000;
    HorizontalScrollerAdapter adapter;
    public int stayTime = 2000;
    /**
     * Measured width in pixels, 0 until the first onMeasure; it is both the slide distance and the
     * parked offset of llLast.
     */
    int width;
    public InnerHandler handler;

    boolean isRunAnimation;//是否正在运行动画
    boolean isStopped;//是否已停止轮播

    public HorizontalScrollerView(Context context) {
        this(context, null);
    }

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_horizontal, this, true);
        llContent1 = view.findViewById(R.id.ll_content1);
        llContent2 = view.findViewById(R.id.ll_content2);
        llNow = llContent1;
        llLast = llContent2;
        // InnerHandler uses the no-argument Handler constructor, so its messages run on the looper
        // of the thread that builds the view.
        handler = new InnerHandler(this);
    }

    public HorizontalScrollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        width = getMeasuredWidth();
    }

    public void setAdapter(HorizontalScrollerAdapter adapter) {
        this.adapter = adapter;
        // A null or empty adapter is only stored; nothing is shown and bindData is not called.
        if (adapter != null && adapter.getCount() > 0) {
            bindData();
        }
    }

    public void bindData() {
        // The first call puts item index in llNow and the following item in llLast; later calls,
        // sent after each slide, replace only llLast with the item after the new index. Example
        // with 3 items: index 2 gives next position 3, which wraps to 0.
        if (adapter.getCount() > 0) {
            if (first) {
                View view = adapter.getView(index);
                llNow.addView(view);
                int newIndex = index + 1;
                if (newIndex >= adapter.getCount()) {
                    newIndex = 0;
                }
                View newView = adapter.getView(newIndex);
                llLast.addView(newView);
                // Posted so width is read when the runnable runs rather than now, because width
                // stays 0 until the view is measured.
                post(new Runnable() {
                    @Override
                    public void run() {
                        llLast.setTranslationX(-width);
                    }
                });


                first = false;
            } else {
                llLast.removeAllViews();
                int newIndex = index + 1;
                if (newIndex >= adapter.getCount()) {
                    newIndex = 0;
                }
                View newView = adapter.getView(newIndex);
                llLast.addView(newView);
            }
        }
    }

    public void startAnimation() {
        isStopped = false;
        // With width 0 or a slide or stay already in progress the call does nothing and schedules
        // no retry. Otherwise both panels move right by width: for width 500, llNow goes from 0 to
        // 500 and llLast from -500 to 0.
        if (width > 0 && !isRunAnimation) {
            ObjectAnimator o1 = ObjectAnimator.ofFloat(llNow, "translationX",
                    llNow.getTranslationX(), llNow.getTranslationX() + width);
            ObjectAnimator o2 = ObjectAnimator.ofFloat(llLast, "translationX",
                    llLast.getTranslationX(), llLast.getTranslationX() + width);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(duration);
            set.setInterpolator(new LinearOutSlowInInterpolator());
            set.playTogether(o1, o2);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    isRunAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Example with 3 items: index 2 becomes 3 and wraps to 0.
                    index++;
                    if (index >= adapter.getCount()) {
                        index = 0;
                    }
                    LinearLayout temp = llNow;
                    llNow = llLast;
                    llLast = temp;
                    // The old current panel ended at +width; moving it back by two widths parks it
                    // at -width, ready to enter from the left.
                    llLast.setTranslationX(llLast.getTranslationX() - width * 2);
                    handler.sendEmptyMessage(MSG_BINDDATA);
                    if (isStopped) {
                        // Stopped during the slide: no next slide, and a later start runs at once.
                        isRunAnimation = false;
                        return;
                    }

                    // Sent before MSG_SCROLL with the same delay, so the flag is cleared first;
                    // otherwise startAnimation would still see isRunAnimation true and skip the
                    // slide.
                    handler.sendEmptyMessageDelayed(MSG_SET_ANIMATION_STATE,stayTime);
                    handler.sendEmptyMessageDelayed(MSG_SCROLL, stayTime);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            set.start();
        }
    }


    public void stopAnimation() {
        // Clears queued messages. A slide already playing finishes and binds the next item, but
        // queues no further slide. Stopped during the stay time, a later start runs at once.
        isStopped = true;
        // A pending MSG_SET_ANIMATION_STATE means the view is in its stay time; removing the
        // messages drops it, so the flag is cleared here instead.
        if (handler.hasMessages(MSG_SET_ANIMATION_STATE)) {
            isRunAnimation = false;
        }
        handler.removeCallbacksAndMessages(null);
    }


    public interface HorizontalScrollerAdapter {
        int getCount();
        View getView(int position);
    }

    static class InnerHandler extends Handler {
        /**
         * Weak reference so queued messages do not keep the view alive; once the view is
         * collected, incoming messages are ignored.
         */
        WeakReference<HorizontalScrollerView> hsv;

        public InnerHandler(HorizontalScrollerView hsv) {
            this.hsv = new WeakReference<HorizontalScrollerView>(hsv);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HorizontalScrollerView h = hsv.get();
            if (h != null) {
                switch (msg.what) {
                    case MSG_BINDDATA:
                        h.bindData();
                        break;
                    case MSG_SCROLL:
                        h.startAnimation();
                        break;
                    case MSG_SET_ANIMATION_STATE:
                        h.isRunAnimation = false;
                        break;
                }
            }
        }
    }
}
