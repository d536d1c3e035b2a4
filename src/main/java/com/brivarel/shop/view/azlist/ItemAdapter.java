/*
 * Adapter for a sorted list of string entries that shows added header views first and then one
 * inflated row per entry. Each header's view type is its hashCode, while entry rows use type 0.
 * Binding fills the row's name and icon, hides the check mark, and shows one of two divider views
 * depending on whether the next entry has the same sort letters. Clicks pass the position mapped
 * by getRealItemPosition to the listener.
 */
package com.brivarel.shop.view.azlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.R;
import com.brivarel.shop.utils.Utils;

import java.util.List;

/**
 * Description:国家列表适配器
 */
public class ItemAdapter extends AZBaseAdapter<String> {

  /**
   * May be null, in which case row clicks do nothing.
   */
  private ItemAdapter.OnItemClickListener onItemClickListener;

  public ItemAdapter(List<AZItemEntity<String>> dataList, ItemAdapter.OnItemClickListener listener) {
    super(dataList);
    onItemClickListener = listener;
  }

  public interface OnItemClickListener{
    void onItemClick(View view,int position);
  }


  @Override
  public void addHeader(View headerView) {
    if (headerView == null) {
      throw new NullPointerException("ItemView can't be null");
    } else {
      headers.add(headerView);
      // The header is appended after existing headers, so its adapter position is the new size
      // minus one; for example, a second header lands at position 1.
      notifyItemInserted(headers.size() - 1);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    //判断加载的View类型
    for (View headerView : headers) {
      // Matches the view type back to the header that produced it in getItemViewType; any other
      // type inflates an entry row.
      if (headerView.hashCode() == viewType) {
        return new HeaderHolder(headerView);
      }
    }
    return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country2, parent, false),onItemClickListener);
  }

  @Override
  public int getItemViewType(int position) {
    // Positions below the header count are headers. For example, with two headers, positions 0 and
    // 1 return their hashCodes and position 2 returns 0.
    if (headers.size() > 0) {
      if (position < headers.size()) {
        return headers.get(position).hashCode();
      }
    }
    return 0;
  }

  /**
   * Wraps an already built header view, so nothing is inflated or bound for it.
   */
  static class HeaderHolder extends RecyclerView.ViewHolder {
    public HeaderHolder(View headerView) {
      super(headerView);
    }
  }

  class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView mTextName;
    ImageView mIcon;
    ImageView ivCheck;
    View line;
    View dLine;
    private OnItemClickListener mListener;

    ItemHolder(View view, OnItemClickListener listener) {
      super(view);
      mListener = listener;
      view.setOnClickListener(this);
      mTextName = (TextView) view.findViewById(R.id.tv);
      mIcon = (ImageView) view.findViewById(R.id.iv);
      ivCheck = (ImageView) view.findViewById(R.id.iv_sel);
      line = view.findViewById(R.id.view_line);
      dLine = view.findViewById(R.id.view_dline);
    }

    @Override
    public void onClick(View view) {
      if (mListener != null) {
        // The adapter position is converted with getRealItemPosition before it reaches the
        // listener.
        mListener.onItemClick(view, getRealItemPosition(getAdapterPosition()));
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    int viewType = getItemViewType(position);
    switch (viewType) {
      // Only entry rows are bound; header rows keep their own content.
      case 0:
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.mTextName.setText(mDataList.get(getRealItemPosition(position)).getValue());
        Utils.loadNet(holder.itemView.getContext(),mDataList.get(getRealItemPosition(position)).getAddressInfo().icon,itemHolder.mIcon);
        itemHolder.ivCheck.setVisibility(View.GONE);

        // The final entry gets no thin line.
        if (getRealItemPosition(position) == mDataList.size() - 1) {
          itemHolder.line.setVisibility(View.GONE);
        } else {
          // The thin line separates rows within one letter group. For entries A1, A2 and B1, A1
          // shows it and A2 hides it.
          if (getSortLetters(getRealItemPosition(position)).equals(getSortLetters(getRealItemPosition(position + 1)))) {
            itemHolder.line.setVisibility(View.VISIBLE);
          } else {
            itemHolder.line.setVisibility(View.GONE);
          }
        }
        if (getRealItemPosition(position) == mDataList.size() -1 ){
          itemHolder.dLine.setVisibility(View.GONE);
        } else {
          // The second divider is the inverse and shows only at the end of a letter group, as on
          // A2 above. The final entry shows neither divider.
          if (getSortLetters(getRealItemPosition(position)).equals(getSortLetters(getRealItemPosition(position + 1)))) {
            itemHolder.dLine.setVisibility(View.GONE);
          } else {
            itemHolder.dLine.setVisibility(View.VISIBLE);
          }
        }

        break;
    }
  }
}
