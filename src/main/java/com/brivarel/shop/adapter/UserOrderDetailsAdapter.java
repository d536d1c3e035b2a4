/*
 * Binds the product rows of one order from RecyclerArrayAdapter's list into
 * item_user_order_details. Each row shows the title, attributes, price and quantity, and loads the
 * image with a placeholder for both loading and failure. The illustration text is read by each row
 * as it binds. It should therefore be set before the data is added, or the rows rebound after it
 * changes.
 */
package com.brivarel.shop.adapter;

import aie.mobi.view.recyclerview.adapter.BaseViewHolder;
import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivarel.shop.R;
import com.brivarel.shop.bean.Product;

import java.util.List;

/**
 * Product rows of one order. A row whose wshow is false collapses; the last row also carries the
 * order's illustration text.
 */
public class UserOrderDetailsAdapter extends RecyclerArrayAdapter<Product> {

    /**
     * Shown only under the last row; rows bound earlier keep whatever value they read at bind
     * time.
     */
    private String illustration;

    public UserOrderDetailsAdapter(Context context) {
        super(context);
    }

    public void setIllustration(String illustration) {
        this.illustration = illustration;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<Product>(parent, R.layout.item_user_order_details) {
            @Override
            public void setData(Product item) {
                super.setData(item);
                // A false wshow hides the product block, but the row itself still takes its place
                // in the list.
                holder.getView(R.id.ll_product).setVisibility(item.wshow ? View.VISIBLE : View.GONE);
                holder.setText(R.id.tv_name, "" + item.title);
                holder.setText(R.id.tv_attributes, "" + item.attributes);
                holder.setText(R.id.tv_price, "" + item.price);
                // For example, a quantity of 2 shows " x 2".
                holder.setText(R.id.tv_quantity, " x " + item.quantity);
                Glide.with(getContext()).load(item.imgUrl).placeholder(R.mipmap.icon_placeholder)
                        .error(R.mipmap.icon_placeholder).into((ImageView) holder.getView(R.id.iv));
                List<Product> all = getAllData();
                // The last row is found by identity against the adapter's current last item, so an
                // equal but different object does not count; an empty list gives false.
                boolean last = !all.isEmpty() && all.get(all.size() - 1) == item;
                // null, the empty string and the literal text "null" all count as no illustration.
                boolean hasText = !TextUtils.isEmpty(illustration) && !"null".equals(illustration);
                // The text is rewritten on every row, because reused holders would otherwise keep
                // another row's text.
                holder.setText(R.id.tv_illustration, hasText ? illustration : "");
                holder.getView(R.id.tv_illustration).setVisibility(last && hasText ? View.VISIBLE : View.GONE);
            }
        };
    }
}
