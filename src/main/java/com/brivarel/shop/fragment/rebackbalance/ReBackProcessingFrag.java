/*
 * Takes a title type and status as arguments and, on every view creation, requests the matching
 * orders off the main thread and handles the reply on it. A successful reply passes its titles up
 * to the hosting ReBackProcessingAct and fills a list adapter with order number, amount, cash-back
 * and status; an error, failed reply or empty list shows the empty label instead.
 */
package com.brivarel.shop.fragment.rebackbalance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.R;
import com.brivarel.shop.activity.my.rebackbalance.ReBackProcessingAct;
import com.brivarel.shop.adapter.RvCommonAdapter;
import com.brivarel.shop.adapter.RvViewHolder;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.ReBackOrders;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** One status tab of the cash-back orders of one owner ("mine" or "team"). */
public class ReBackProcessingFrag extends Fragment {
    private static final String TAG = "ReBackProcessingFrag";

    private RecyclerView mRecyclerView;
    private TextView tv_empty;

    /**
     * Both values travel in the arguments Bundle so they survive fragment recreation and reach
     * loadOrders as request parameters.
     */
    public static ReBackProcessingFrag getInstance(String titleType, String status) {
        ReBackProcessingFrag frag = new ReBackProcessingFrag();
        Bundle args = new Bundle();
        args.putString("title_type", titleType);
        args.putString("status", status);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_re_back_processing, container, false);
        mRecyclerView = view.findViewById(R.id.recyclerview);
        tv_empty = view.findViewById(R.id.tv_empty);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Loading runs each time the view is created, so returning from the back stack requests
        // again.
        loadOrders();
        return view;
    }

    /**
     * The isAdded checks in the callbacks drop replies that arrive after the fragment is detached,
     * when its views and activity may be gone.
     */
    private void loadOrders() {
        Map<String, String> params = new HashMap<>();
        params.put("title_type", getArguments().getString("title_type"));
        params.put("status", getArguments().getString("status"));
        StoreApi.getInstance(getContext()).rebackOrders(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean<ReBackOrders>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request also shows the empty label, so the tab does not stay
                        // blank.
                        LogUtils.e(TAG, "" + e);
                        if (isAdded()) {
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(BaseBean<ReBackOrders> bean) {
                        if (!isAdded()) {
                            return;
                        }
                        // A null body or a nonzero error counts as no data; error 0 with data
                        // keeps it, error 1 drops it even when data is present.
                        ReBackOrders data = bean == null || bean.error != 0 ? null : bean.data;
                        // Titles are passed up on any successful reply, even with an empty list,
                        // and the cast requires the host to be ReBackProcessingAct.
                        if (data != null) {
                            ((ReBackProcessingAct) getActivity()).setTitles(data.titles);
                        }
                        // Empty covers no data, a missing list and a list with zero items; in that
                        // case no adapter is set.
                        boolean empty = data == null || data.list == null || data.list.isEmpty();
                        tv_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
                        if (empty) {
                            return;
                        }
                        // A fresh adapter is built per reply, each row filled from format strings
                        // with the item's trade id, amount, rebate and status text.
                        RvCommonAdapter<ReBackOrders.Item> adapter = new RvCommonAdapter<ReBackOrders.Item>(getContext(), R.layout.frag_re_back_processing_item) {
                            @Override
                            public void convert(RvViewHolder holder, ReBackOrders.Item item, int position) {
                                holder.setText(R.id.tv_order_no, getString(R.string.account_order_no, item.tradeId));
                                holder.setText(R.id.tv_amount, getString(R.string.account_order_amount, item.amount));
                                holder.setText(R.id.tv_rebate, getString(R.string.account_cashback_amount, item.rebate));
                                holder.setText(R.id.tv_status, item.statusText);
                            }
                        };
                        adapter.addAll2(data.list);
                        mRecyclerView.setAdapter(adapter);
                    }
                });
    }
}
