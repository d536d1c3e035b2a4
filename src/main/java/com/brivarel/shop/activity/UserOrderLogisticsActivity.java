/*
 * Shows an order's logistics entries in a pull-to-refresh list. Each load runs two requests in a
 * fixed order: tradeDetail reads the order to learn whether its status is received, and then
 * tradeLogistics fetches the entries. The received flag is handed to OrderLogisticsAdapter before
 * the rows are replaced. Both requests send the same trade_id form built from the tradeId field
 * read in parseBundle, run on an IO thread and deliver on the main thread. The first load comes
 * from initData, and later loads come from onRefresh.
 */
package com.brivarel.shop.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.brivarel.shop.R;
import com.brivarel.shop.adapter.OrderLogisticsAdapter;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.bean.order.OrderDetails;
import com.brivarel.shop.bean.user.UserInfo;
import com.brivarel.shop.mvp.activity.BaseMvpRvActivity;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.ToastsUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logistics timeline of the order in extra "tradeId". The order's status (received = 4) decides
 * whether the newest entry is drawn as finished.
 */
public class UserOrderLogisticsActivity extends BaseMvpRvActivity<UserInfo.LogisticsData> {

    /**
     * Compared with detail.data.trade.status; only an exact match marks the newest entry as
     * finished.
     */
    private static final int STATUS_RECEIVED = 4;
    /**
     * Set once from the extras in parseBundle and read by both requests through options(); it
     * stays null when no bundle arrives.
     */
    private String tradeId;

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_user_order_logistics;
    }

    @Override
    protected void onContentViewLoaded() {
        ButterKnife.bind(this);
        setTitle(R.string.orders_logistics_title);
    }

    @Override
    protected void parseBundle(@Nullable Bundle bundle) {
        if (bundle != null) {
            tradeId = bundle.getString("tradeId");
        }
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initObjects() {
        // loadLogistics casts mAdapter to OrderLogisticsAdapter, so the class given here must stay
        // that adapter or a subclass of it.
        initAdapter(OrderLogisticsAdapter.class, true, false);
    }

    @Override
    protected void initData() {
        loadData();
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // A refresh reruns both requests, so the finish state is read again along with the
        // entries.
        loadData();
    }

    private Map<String, String> options() {
        // A new map is built for each call, so the two requests never share a mutable form.
        Map<String, String> options = new HashMap<>();
        options.put("trade_id", "" + tradeId);
        return options;
    }

    /**
     * Reads the order's status first, so the adapter knows the finish state before rows bind.
     */
    private void loadData() {
        // The logistics request is started only from this request's callbacks, so it always starts
        // with a decided finish flag.
        StoreApi.getInstance(mContext).tradeDetail(options()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<OrderDetails>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "tradeDetail onError=" + e);
                // A failed status lookup does not block the list: the entries still load and are
                // drawn as not finished.
                loadLogistics(false);
            }

            @Override
            public void onNext(OrderDetails detail) {
                // Any missing level counts as not received. For example, status 4 gives true,
                // while status 3 or a null trade gives false.
                loadLogistics(detail != null && detail.data != null && detail.data.trade != null
                        && detail.data.trade.status == STATUS_RECEIVED);
            }
        });
    }

    private void loadLogistics(final boolean finish) {
        StoreApi.getInstance(mContext).tradeLogistics(options()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseBean<List<UserInfo.LogisticsData>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(TAG, "tradeLogistics onError=" + e);
                ToastsUtils.ShowErrorString(mContext, getString(R.string.net_error_tip));
                loaddingError();
            }

            @Override
            public void onNext(BaseBean<List<UserInfo.LogisticsData>> bean) {
                // The server signals failure with a nonzero error; its message is shown, or the
                // network text when the body itself is null.
                if (bean == null || bean.error != 0) {
                    ToastsUtils.ShowErrorString(mContext, bean == null ? getString(R.string.net_error_tip) : bean.message);
                    loaddingError();
                    return;
                }
                ((OrderLogisticsAdapter) mAdapter).setFinish(finish);
                // Clearing first makes a refresh replace the rows instead of appending them; a
                // null data list leaves the list empty.
                mAdapter.clear();
                if (bean.data != null) {
                    mAdapter.addAll(bean.data);
                }
                // The refresh spinner is stopped here on success; both failure paths hand over to
                // loaddingError instead.
                mRecyclerView.setRefreshing(false);
            }
        });
    }
}
