/*
 * Builds a single-choice list from the reason texts of the given CancelReasonBean list and maps
 * the checked row back to that bean's id. Confirm with no row checked shows a toast and keeps the
 * dialog open; otherwise either button dismisses first and then notifies the optional callback,
 * makeSure with the id or cancel.
 */
package com.brivarel.shop.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.order.OrderDetails;
import com.brivarel.shop.utils.ToastsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the buyer pick one cancel reason; confirm hands the reason id to the callback.
 */
public class CancelOrderDialog extends DialogFragment {

    public interface CancelOrderCallBack {
        void makeSure(String cancelId);

        void cancel();
    }

    /**
     * Starts empty so an unset list gives an empty picker; setDataList keeps the caller's list
     * itself, which must be non-null.
     */
    private ArrayList<OrderDetails.CancelReasonBean> dataList = new ArrayList<>();
    private CancelOrderCallBack callBack;

    public CancelOrderDialog setDataList(ArrayList<OrderDetails.CancelReasonBean> dataList) {
        this.dataList = dataList;
        return this;
    }

    public CancelOrderDialog setCallBack(CancelOrderCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, CancelOrderDialog.class.getName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar; theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cancel_order, container, false);
        final ListView listView = view.findViewById(R.id.lv_reasons);
        List<String> reasons = new ArrayList<>();
        // Row positions follow dataList order, which is what lets the checked position index
        // straight back into dataList.
        for (OrderDetails.CancelReasonBean bean : dataList) {
            reasons.add(bean.reason);
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, reasons));
        view.findViewById(R.id.but_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CHOICE_MODE_SINGLE this is the one checked row, or INVALID_POSITION if none
                // was tapped; checking the third row gives 2, so makeSure receives
                // dataList.get(2).id.
                int position = listView.getCheckedItemPosition();
                if (position == ListView.INVALID_POSITION) {
                    ToastsUtils.ShowToastString(getContext(), getString(R.string.orders_cancel_choose));
                    return;
                }
                dismiss();
                if (callBack != null) {
                    callBack.makeSure(dataList.get(position).id);
                }
            }
        });
        view.findViewById(R.id.but_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.cancel();
                }
            }
        });
        return view;
    }
}
