/*
 * Subclasses add headers and bind rows. Positions below headers.size() are headers, and the rest
 * map onto mDataList through getRealItemPosition.
 */
package com.brivarel.shop.view.azlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Header views first, then one row per entry of mDataList.
 */
public abstract class AZBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected List<View> headers = new ArrayList<>();
    protected List<AZItemEntity<T>> mDataList;

    public AZBaseAdapter(List<AZItemEntity<T>> dataList) {
        mDataList = dataList;
    }

    public abstract void addHeader(View headerView);

    /**
     * The index into mDataList of an adapter position.
     */
    public int getRealItemPosition(int adapterPosition) {
        // With 2 headers, adapter position 5 is data index 3; header positions give negative
        // results.
        return adapterPosition - headers.size();
    }

    /**
     * Takes a data index, not an adapter position, so convert with getRealItemPosition first.
     */
    public String getSortLetters(int dataIndex) {
        return mDataList.get(dataIndex).getSortLetters();
    }

    @Override
    public int getItemCount() {
        return headers.size() + mDataList.size();
    }
}
