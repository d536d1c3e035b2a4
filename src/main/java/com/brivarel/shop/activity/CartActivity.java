/*
 * Shows the user's cart: onCreate sets up a list whose rows bind each product's title, quantity
 * and price, then loadCart fetches the items off the main thread and adds them on it. An error
 * answer or a failed request shows a toast and leaves the list as it was; the empty-state view is
 * only updated after a successful answer.
 */
package com.brivarel.shop.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.R;
import com.brivarel.shop.adapter.RvCommonAdapter;
import com.brivarel.shop.adapter.RvViewHolder;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.ToastsUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * The shopping cart: title, quantity and price of every product in it.
 */
public class CartActivity extends BaseActivity {

    private RvCommonAdapter<Product> adapter;
    private View tv_empty;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setTitle(R.string.orders_cart_title);
        tv_empty = findViewById(R.id.tv_empty);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RvCommonAdapter<Product>(mContext, R.layout.item_cart) {
            @Override
            public void convert(RvViewHolder holder, Product product, int position) {
                // Concatenating with "" turns any field into text; a null title shows as the word
                // null.
                holder.setText(R.id.tv_name, "" + product.title);
                // For example, a quantity of 3 is shown as " x 3".
                holder.setText(R.id.tv_quantity, " x " + product.quantity);
                holder.setText(R.id.tv_price, "" + product.price);
            }
        };
        recyclerView.setAdapter(adapter);
        loadCart();
    }

    private void loadCart() {
        StoreApi.getInstance(mContext).cartList(new HashMap<String, String>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseBean<List<Product>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "cartList onError=" + e);
                ToastsUtils.ShowErrorString(mContext, getString(R.string.net_error_tip));
            }

            @Override
            public void onNext(BaseBean<List<Product>> bean) {
                if (bean == null || bean.error != 0) {
                    // A null answer gets the generic network message; otherwise the server's own
                    // message is shown.
                    ToastsUtils.ShowErrorString(mContext, bean == null ? getString(R.string.net_error_tip) : bean.message);
                    return;
                }
                if (bean.data != null) {
                    // A successful answer with no data skips this step but still reaches the
                    // empty-state check below.
                    adapter.addAll2(bean.data);
                }
                // The count is read from the adapter after adding, so the empty view shows only
                // when the list really has no rows.
                tv_empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
