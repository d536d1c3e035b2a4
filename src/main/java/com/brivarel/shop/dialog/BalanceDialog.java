/*
 * Shows a balance summary built from an OrderData.BalanceInfo and a warehouse type passed in
 * through newInstance, hiding each line whose value is empty. The optional bottom mode, set before
 * show, docks the window at the screen bottom at full width once the dialog starts.
 */
package com.brivarel.shop.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.order.OrderData;

/**
 * The order's balance: the amount, whether it can be used, and the warehouse type.
 */
public class BalanceDialog extends DialogFragment {
    private OrderData.BalanceInfo balanceInfo;
    private String warehouseType;
    private boolean showBottom;

    /**
     * Either argument may be null; onCreateView then hides the amount or warehouse line and
     * reports the balance as not usable.
     */
    public static BalanceDialog newInstance(OrderData.BalanceInfo balanceInfo, String warehouse_type) {
        BalanceDialog dialog = new BalanceDialog();
        dialog.balanceInfo = balanceInfo;
        dialog.warehouseType = warehouse_type;
        return dialog;
    }

    /**
     * Returns this so it chains after newInstance; it must be set before onStart runs to have any
     * effect.
     */
    public BalanceDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_balance, container, false);
        TextView amount = view.findViewById(R.id.tv_balance_amount);
        TextView warehouse = view.findViewById(R.id.tv_balance_warehouse);
        // A missing info object or an empty balance hides the amount line instead of showing an
        // empty figure.
        if (balanceInfo != null && !TextUtils.isEmpty(balanceInfo.balance)) {
            amount.setText(getString(R.string.garnodex_balance_amount, balanceInfo.balance));
        } else {
            amount.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_balance_usable)).setText(balanceInfo != null && balanceInfo.balanceAble
                ? R.string.str_balance_can_use : R.string.str_balance_cannot_use);
        if (!TextUtils.isEmpty(warehouseType)) {
            warehouse.setText(getString(R.string.garnodex_balance_warehouse, warehouseType));
        } else {
            warehouse.setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_balance_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is embedded as a plain view, so the window is
        // looked up only when a dialog exists.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (showBottom && window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width with wrapped height turns the dialog into a strip spanning the screen
            // bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
