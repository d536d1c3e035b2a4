/*
 * A RecyclerView adapter that inflates one layout for every row, keeps its own list of items and
 * passes each item to convert for binding. Clicks are wired once per holder when it is created.
 * The listener is read when a click happens, so one set after rows exist still works. The data
 * only grows, through addAll2 or addAllData, and each call redraws the whole list.
 */
package com.brivarel.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.interfaces.RvOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One row layout for every item; subclasses fill a row in convert.
 */
public abstract class RvCommonAdapter<T> extends RecyclerView.Adapter<RvViewHolder> {
    private final Context context;
    private final int layoutResId;
    /**
     * Owned by the adapter: incoming lists are copied in, so later changes to a caller's list do
     * not reach the rows.
     */
    private final List<T> datas = new ArrayList<>();
    private RvOnItemClickListener onItemClickListener;

    public RvCommonAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public abstract void convert(RvViewHolder holder, T data, int position);

    @Override
    public RvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final RvViewHolder holder = new RvViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, because a reused holder can sit at
                // a new index; NO_POSITION, during removal or before layout, drops the click.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RvViewHolder holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void addAll2(List<T> list) {
        // Appends without clearing, so passing the same list twice shows every item twice;
        // notifyDataSetChanged then rebinds all rows.
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void addAllData(List<T> list) {
        // Only forwards to addAll2, so both names behave the same.
        addAll2(list);
    }

    public void setOnItemClickListener(RvOnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public Context getContext() {
        return context;
    }
}
