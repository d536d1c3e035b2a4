/*
 * Pays for one order: onCreate loads the order's pay summary and the payment methods, and row
 * actions in the order list switch merging or pick a coupon, each followed by a reload of the
 * summary. pay sends the selected method to the server, receives the gateway parameters and starts
 * GarnoDex; its result goes to payFinished, which reports a success back to the server. Every
 * request goes through request and Call, which share the one loading dialog and the trade id that
 * params adds.
 */
package com.brivarel.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.InterfaceCallback.AdapterCallback;
import com.brivarel.shop.R;
import com.brivarel.shop.adapter.OrderDetailsAdapter;
import com.brivarel.shop.adapter.OrderPayFMentAdapter;
import com.brivarel.shop.api.ApiSubscriber;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.PaymentData;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.bean.order.OrderData;
import com.brivarel.shop.dialog.PopupWindowListDialog;
import com.brivarel.shop.utils.ToastsUtils;
import com.garnodex.GarnoDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pay screen of an unpaid order (extra tradeId): the order by shop, the payment methods, and the
 * payment through GarnoDex.
 */
public class OrderDetailsActivity extends BaseActivity implements AdapterCallback {
    private String tradeId;
    private OrderDetailsAdapter orderAdapter;
    private OrderPayFMentAdapter payAdapter;
    private TextView tvTotal;
    private TextView tvPay;
    private TextView tvPayResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Every request map gets this id through params; a missing extra would put a null trade_id
        // into each request.
        tradeId = getIntent().getStringExtra("tradeId");
        tvTotal = findViewById(R.id.tv_pay_total);
        tvPay = findViewById(R.id.tv_pay);
        tvPayResult = findViewById(R.id.tv_pay_result);

        orderAdapter = new OrderDetailsAdapter(this);
        orderAdapter.setActivity(this);
        orderAdapter.setAdapterCallback(this);
        payAdapter = new OrderPayFMentAdapter(this);
        initList(R.id.rv_order, orderAdapter);
        initList(R.id.rv_pay_methods, payAdapter);

        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // The two loads run at the same time and share one loading dialog, which the first answer
        // to arrive closes.
        loadPayInfo();
        request(StoreApi.getInstance(mContext).paymentMethods(params()), new Call<PaymentData>() {
            @Override
            void ok(PaymentData bean) {
                payAdapter.clear();
                payAdapter.addAll(bean.data);
            }
        });
    }

    private void initList(int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    private void loadPayInfo() {
        request(StoreApi.getInstance(mContext).tradePayInfo(params()), new Call<OrderData>() {
            @Override
            void ok(OrderData bean) {
                orderAdapter.clear();
                if (bean.data != null) {
                    orderAdapter.add(bean.data);
                    // The total is formatted into the garnodex_pay_total text; when there is no
                    // data, the list is cleared but the old total stays on screen.
                    tvTotal.setText(getString(R.string.garnodex_pay_total, bean.data.total.total));
                }
            }
        });
    }

    @Override
    public void onDataUpdate(Object data, int code) {
        // Code 1 flips merging for a shop row, sending "0" when merging is selected and "1"
        // otherwise; code 0 opens the coupon choice.
        if (code == 1) {
            OrderData.ListShop item = (OrderData.ListShop) data;
            request(StoreApi.getInstance(mContext).switchMerge(params("merge", item.merge.selected ? "0" : "1")), new Call<Base>() {
                @Override
                void ok(Base bean) {
                    loadPayInfo();
                }
            });
        } else if (code == 0) {
            OrderData.BestCoupon best = (OrderData.BestCoupon) data;
            // A missing or empty coupon list only shows a toast and sends no request.
            if (best == null || best.coupon == null || best.coupon.isEmpty()) {
                ToastsUtils.ShowToastString(mContext, getString(R.string.no_coupons));
                return;
            }
            final List<OrderData.Coupon> coupons = best.coupon;
            List<String> titles = new ArrayList<>();
            for (OrderData.Coupon coupon : coupons) {
                // Menu rows show each coupon's toString, and the row position indexes coupons,
                // which the listener keeps as final.
                titles.add(coupon.toString());
            }
            new PopupWindowListDialog.Builder(mContext).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    request(StoreApi.getInstance(mContext).selectCoupon(params("coupon_id", coupons.get(position).id)), new Call<Base>() {
                        @Override
                        void ok(Base bean) {
                            loadPayInfo();
                        }
                    });
                }
            }).create(titles);
        }
    }

    private void pay() {
        PaymentData.PaymentMethods method = null;
        // The loop scans all methods and keeps the last one marked selected; if none is selected,
        // a toast is shown and nothing is sent.
        for (PaymentData.PaymentMethods m : payAdapter.getAllData()) {
            if (m.selected) method = m;
        }
        if (method == null) {
            ToastsUtils.ShowToastString(mContext, getString(R.string.garnodex_choose_method));
            return;
        }
        // The gateway address comes from the resource pay_gateway_url and is set before every
        // payment.
        GarnoDex.setGatewayUrl(getString(R.string.pay_gateway_url));
        Map<String, String> payParams = params("method", method.method);
        PaymentData.TransChannel channel = payAdapter.getLastClickChildItem();
        // The channel is sent only if the last clicked sub-item is still marked as chosen.
        if (channel != null && channel.isChoose) {
            payParams.put("channel", channel.name);
        }
        request(StoreApi.getInstance(mContext).payParams(payParams), new Call<BaseBean<Map<String, String>>>() {
            @Override
            void ok(BaseBean<Map<String, String>> bean) {
                // The server's parameters are copied into a new map, which also supplies the
                // account, terminal and secure code set just below.
                Map<String, String> req = new HashMap<>(bean.data);
                GarnoDex garnoDex = GarnoDex.getInstance();
                garnoDex.setAccount(req.get("account"));
                garnoDex.setTerminal(req.get("terminal"));
                garnoDex.setSecureCode(req.get("secureCode"));
                garnoDex.startPayWithParams(mActivity, req, new GarnoDex.GarnoDexListener() {
                    @Override
                    public void onResult(Object result, boolean ifBackToCheckout, Map<String, Object> errorMsg) {
                        payFinished(result, errorMsg);
                    }
                });
            }
        });
    }

    private void payFinished(Object result, Map<String, Object> errorMsg) {
        // Anything other than the success code, including a null errorMsg, shows the declined text
        // with the gateway's desc, or with an empty desc when there is no errorMsg.
        if (errorMsg == null || errorMsg.get("errorCode") != GarnoDex.OceanErrorCode.OPErrorCodePaySuccess) {
            showResult(getString(R.string.garnodex_pay_declined, errorMsg == null ? "" : String.valueOf(errorMsg.get("desc"))));
            return;
        }
        // On success, result must be a map holding payment_id and payment_status, which are
        // forwarded to the server as text; a missing key is sent as "null".
        Map<?, ?> response = (Map<?, ?>) result;
        request(StoreApi.getInstance(mContext).payResult(params("payment_id", String.valueOf(response.get("payment_id")),
                "payment_status", String.valueOf(response.get("payment_status")))), new Call<Base>() {
            @Override
            void ok(Base bean) {
                showResult(getString(R.string.garnodex_pay_approved));
                // Only after the server accepts the result does the button turn off and the caller
                // receive RESULT_OK.
                tvPay.setEnabled(false);
                setResult(RESULT_OK);
            }
        });
    }

    private void showResult(String text) {
        tvPayResult.setText(text);
        tvPayResult.setVisibility(View.VISIBLE);
        ToastsUtils.ShowToastString(mContext, text);
    }

    /**
     * For example, params("coupon_id", "7") gives a map with trade_id and coupon_id=7; a trailing
     * key without a value is dropped, and a kv key named trade_id would replace the order id.
     */
    private Map<String, String> params(String... kv) {
        Map<String, String> map = new HashMap<>();
        map.put("trade_id", tradeId);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private <T extends Base> void request(Observable<T> observable, Call<T> call) {
        // The dialog is shown before subscribing, and Call dismisses it in both onNext and
        // onError, so every request path closes it.
        showLoadingDialog();
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(call);
    }

    /**
     * Closes the loading dialog and shows the server's message or a network error; ok gets a
     * successful answer.
     */
    private abstract class Call<T extends Base> extends ApiSubscriber<T> {
        abstract void ok(T bean);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            dismissLoadingDialog();
            ToastsUtils.ShowToastString(mContext, getString(R.string.net_error_tip));
        }

        @Override
        public void onNext(T bean) {
            dismissLoadingDialog();
            // A nonzero error shows the server's message and skips ok, so every ok implementation
            // only handles accepted answers.
            if (bean.error != 0) {
                ToastsUtils.ShowToastString(mContext, bean.message);
            } else {
                ok(bean);
            }
        }
    }
}
