/*
 * Shows one adapter item and scrolls it up while the next item rises into place, looping over the
 * adapter and reporting taps with the item's position. The view reports half its measured content
 * height, and each slide moves both panels up by that height. startAnimation runs a slide, and the
 * end listener swaps the panels, moves the one that left two heights down, and posts MSG_SETDATA
 * to rebind it with the next item. It then posts MSG_SCROL after durationTime unless stopScroll
 * was called. Layout attributes may override the timing values.
 */
package com.brivarel.shop.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivarel.shop.R;
import com.brivarel.shop.utils.LogUtils;

public class LimitScrollerView extends LinearLayout {
    private final int MSG_SETDATA = 1;
    private final int MSG_SCROL = 2;
    public int limit = 1;
    public int index;
    /**
     * durationTime is the pause between slides (the delay for MSG_SCROL) and periodTime is the
     * length of each slide animation, both in milliseconds.
     */
    public int durationTime = 1000;
    public LinearLayout llNow, llDown;
    public LinearLayout llContent1, llContent2;
    /**
     * Half of the content height after onMeasure; while it is 0, startAnimation keeps retrying
     * until it is set.
     */
    public int scrollHeight;
    public int periodTime = 1000;
    public boolean isStopped;
    private LimitScrllAdapter adapter;
    /**
     * True until the first successful boundData fills both panels.
     */
    public boolean first = true;
    /**
     * Anonymous Handler on the looper of the thread that builds the view; it routes MSG_SETDATA to
     * boundData and MSG_SCROL to startAnimation.
     */
    public Handler  handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SETDATA:
                    boundData();
                    break;
                case MSG_SCROL:
                    startAnimation();
                    break;
            }
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public LimitScrollerView(Context context) {
        this(context, null);
    }

    public LimitScrollerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LimitScrollerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_x, this, true);
        llContent1 = (LinearLayout) view.findViewById(R.id.ll_content1);
        llContent2 = (LinearLayout) view.findViewById(R.id.ll_content2);
        llNow = llContent1;
        llDown = llContent2;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LimitScroller);
            // Without attrs, limit, durationTime and periodTime keep these same defaults.
            limit = typedArray.getInt(R.styleable.LimitScroller_limit, 1);
            durationTime = typedArray.getInt(R.styleable.LimitScroller_durationTime, 1000);
            periodTime = typedArray.getInt(R.styleable.LimitScroller_periodTime, 1000);
            typedArray.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reports half the height measured for the inflated content, e.g. content measuring 240
        // gives a 120-pixel view, and scrollHeight then reads 120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / 2);
        scrollHeight = getMeasuredHeight();
    }

    public void setAdapter(LimitScrllAdapter limitScrllAdapter) {
        adapter = limitScrllAdapter;
        // adapter must be non-null here; with zero items nothing is bound yet.
        if (adapter.getCount() > 0) {
            boundData();
        }
    }

    public void boundData() {
        if (adapter != null) {
            // The first pass fills both panels: item index on llNow and the following item,
            // wrapping to 0, on llDown. If the adapter returns null for index nothing is added and
            // first stays true, so the next call tries again.
            if (first) {
                View view = adapter.getView(index);
                if (view != null) {
                    // Reads the index field at tap time instead of capturing it; while this view
                    // is on screen the two match.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null)
                                onItemClickListener.onItemClick(index);
                        }
                    });
                    llNow.addView(view);
                    int newIndex = index + 1;
                    if (newIndex >= adapter.getCount()) {
                        newIndex = 0;
                    }
                    View newView = adapter.getView(newIndex);
                    // Captured copy of the position, so taps report it even after index moves on.
                    final int finalX = newIndex;
                    newView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null)
                                onItemClickListener.onItemClick(finalX);
                        }
                    });
                    llDown.addView(newView);
                    first = false;
                }
            } else {
                // Later passes refill only llDown, with the item after the current index; a null
                // view leaves llDown empty for that cycle.
                llDown.removeAllViews();
                int newIndex = index + 1;
                if (newIndex >= adapter.getCount()) {
                    newIndex = 0;
                }
                View newView = adapter.getView(newIndex);
                if (newView != null) {
                    final int finalX2 = newIndex;
                    newView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null)
                                onItemClickListener.onItemClick(finalX2);
                        }
                    });

                    llDown.addView(newView);
                }
            }
        }

    }

    public void startAnimation() {
        isStopped = false;
        // When unmeasured (scrollHeight 0) there is no slide, only a retry after durationTime.
        // Otherwise both panels move up by scrollHeight; for 120, llNow goes from 0 to -120 and
        // llDown from 120 to 0.
        if (scrollHeight > 0) {
            ObjectAnimator o1 = ObjectAnimator.ofFloat(llNow, "translationY",
                    llNow.getTranslationY(), llNow.getTranslationY() - scrollHeight);
            ObjectAnimator o2 = ObjectAnimator.ofFloat(llDown, "translationY",
                    llDown.getTranslationY(), llDown.getTranslationY() - scrollHeight);
            Log.d("tag", "=" + (llContent2.getTranslationY() - scrollHeight) + "scrollHeight=" + scrollHeight + ",llContent2.getTranslationY()=" + llContent2.getTranslationY());
            AnimatorSet set = new AnimatorSet();
            set.setDuration(periodTime);
            set.playTogether(o1, o2);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    index++;
                    // Example with 4 items: index 3 becomes 4 and wraps to 0. A null adapter skips
                    // the wrap.
                    if (adapter != null && index >= adapter.getCount()) {
                        index = 0;
                    }
                    LinearLayout temp = llNow;
                    llNow = llDown;
                    llDown = temp;
                    // The old current panel ended one height above; adding two heights puts it one
                    // height below, ready to rise.
                    llDown.setTranslationY(llDown.getTranslationY() + scrollHeight * 2);
                    LogUtils.d("tag", "after llDown.getTranslationY=" + llDown.getTranslationY() + "llNow.getTranslationY=" + llNow.getTranslationY());
                    // Rebinding runs first, so the hidden panel holds the next item before the
                    // delayed scroll fires. After stopScroll no next scroll is queued.
                    handler.sendEmptyMessage(MSG_SETDATA);
                    if (!isStopped) {
                        handler.sendEmptyMessageDelayed(MSG_SCROL, durationTime);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            set.start();
        } else {
            handler.sendEmptyMessageDelayed(MSG_SCROL, durationTime);
        }
    }

    public void stopScroll() {
        // Clears queued messages. A slide in progress finishes and rebinds, but schedules no next
        // cycle.
        isStopped = true;
        // This also drops a pending retry queued by an unmeasured startAnimation.
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface LimitScrllAdapter {
        int getCount();

        View getView(int position);
    }

    /**
     * Optional; when null, taps on items do nothing.
     */
    public OnItemClickListener onItemClickListener;


}
