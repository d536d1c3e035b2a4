// Stand-in for the unpublished aie.mobi list library (no registry serves it), written from its callers:
// a RecyclerView with a progress state, pull-down refresh and a divider decoration.
package aie.mobi.view.recyclerview;

import aie.mobi.view.loadding.LoadingView;
import aie.mobi.view.recyclerview.swipe.OnRefreshListener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class EasyRecyclerView extends FrameLayout {
    private final RecyclerView mRecycler;
    private final LoadingView mProgress;
    private final int mTouchSlop;
    private final int mPullDistance;
    private RecyclerView.Adapter mAdapter;
    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    private float mDownY;

    // Any change of the adapter's data ends the progress state.
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showRecycler();
        }
    };

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        mRecycler = new RecyclerView(context);
        addView(mRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgress = new LoadingView(context, null);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        attach(adapter);
        showProgress();
    }

    @SuppressWarnings("unchecked")
    private void attach(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        mAdapter = adapter;
        mRecycler.setAdapter(adapter);
        adapter.registerAdapterDataObserver(mObserver);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            mProgress.setVisibility(VISIBLE);
        } else {
            showRecycler();
        }
    }

    public void showRecycler() {
        mRecycler.setVisibility(VISIBLE);
        mProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
    }

    public void showProgress() {
        mRecycler.setVisibility(GONE);
        mProgress.setVisibility(VISIBLE);
    }

    public void scrollToPosition(int position) {
        mRecycler.scrollToPosition(position);
    }

    public void addDividerDecoration(int color, final int height, final int padLeft, final int padRight) {
        final Paint paint = new Paint();
        paint.setColor(color);
        mRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, height);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int left = parent.getPaddingLeft() + padLeft;
                int right = parent.getWidth() - parent.getPaddingRight() - padRight;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    int top = parent.getChildAt(i).getBottom();
                    c.drawRect(left, top, right, top + height, paint);
                }
            }
        });
    }

    // A downward drag that starts with the list at its top and goes past mPullDistance refreshes.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshListener == null || mRefreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return ev.getY() - mDownY > mTouchSlop && !mRecycler.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshListener == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mRefreshing && ev.getY() - mDownY > mPullDistance) {
            setRefreshing(true);
            mRefreshListener.onRefresh();
        }
        return true;
    }
}
