// Stand-in for the unpublished aie.mobi list library (no registry serves it), written from its callers:
// an array-backed adapter with header rows before the data and one footer after it that shows
// the load-more, no-more or error view.
package aie.mobi.view.recyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_FOOTER = -1;
    private static final int TYPE_HEADER = -1000;

    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    private final List<T> mObjects = new ArrayList<>();
    private final List<ItemView> mHeaders = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnItemClickListener mItemClickListener;
    private OnLoadMoreListener mLoadMoreListener;
    private View mMoreView;
    private View mNoMoreView;
    private View mErrorView;
    // One of the three footer views, or null; the more and no-more views show only after data.
    private View mFooter;
    private boolean mLoading;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    @SuppressWarnings("unchecked")
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        holder.setData(getItem(position));
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getAllData() {
        return new ArrayList<>(mObjects);
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public int getCount() {
        return mObjects.size();
    }

    public void add(T object) {
        addAll(Collections.singletonList(object));
    }

    public void addAll(Collection<? extends T> collection) {
        boolean empty = collection == null || collection.isEmpty();
        if (!empty) {
            mObjects.addAll(collection);
        }
        mLoading = false;
        mFooter = mLoadMoreListener == null ? null : empty ? mNoMoreView : mMoreView;
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        mLoading = false;
        mFooter = mLoadMoreListener == null ? null : mMoreView;
        notifyDataSetChanged();
    }

    public void addHeader(ItemView view) {
        mHeaders.add(view);
        notifyDataSetChanged();
    }

    public void pauseMore() {
        mLoading = false;
        mFooter = mErrorView;
        notifyDataSetChanged();
    }

    public void resumeMore() {
        mFooter = mLoadMoreListener == null ? null : mMoreView;
        mLoading = mLoadMoreListener != null;
        notifyDataSetChanged();
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    public void stopMore() {
        mLoading = false;
        mFooter = mNoMoreView;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public View setError(int layoutRes) {
        mErrorView = inflate(layoutRes);
        return mErrorView;
    }

    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        mMoreView = inflate(layoutRes);
        mLoadMoreListener = listener;
        if (mFooter == null) {
            mFooter = mMoreView;
        }
        notifyDataSetChanged();
    }

    public void setNoMore(int layoutRes) {
        mNoMoreView = inflate(layoutRes);
    }

    private View inflate(int layoutRes) {
        return LayoutInflater.from(mContext).inflate(layoutRes, new FrameLayout(mContext), false);
    }

    private View footer() {
        if (mFooter == null || (mFooter != mErrorView && mObjects.isEmpty())) {
            return null;
        }
        return mFooter;
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mObjects.size() + (footer() != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return TYPE_HEADER - position;
        }
        return position < mHeaders.size() + mObjects.size() ? 0 : TYPE_FOOTER;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(box);
        }
        if (viewType <= TYPE_HEADER) {
            View view = mHeaders.get(TYPE_HEADER - viewType).onCreateView(parent);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new BaseViewHolder(view);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition() - mHeaders.size();
                    if (position >= 0 && position < mObjects.size()) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_FOOTER) {
            bindFooter((FrameLayout) holder.itemView);
        } else if (type <= TYPE_HEADER) {
            mHeaders.get(TYPE_HEADER - type).onBindView(holder.itemView);
        } else {
            OnBindViewHolder(holder, position - mHeaders.size());
        }
    }

    // Showing the more view asks for the next page; the call is posted so that the listener may
    // change this adapter, which it must not do while the list lays out.
    private void bindFooter(FrameLayout box) {
        View view = footer();
        box.removeAllViews();
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        box.addView(view);
        if (view == mMoreView && !mLoading) {
            mLoading = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoading && mFooter == mMoreView) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }
}
