/*
 * Lets the user pick one payment method from a list, where each method may carry a nested list of
 * transfer channels with its own single choice. Selection lives in the data objects' selected and
 * isChoose flags. lastClickItem and lastClickChildItem are recorded while rows bind, and a tap
 * clears the recorded ones before marking the new choice and refreshing. payTypeList remembers
 * which method's channel list a tap last expanded, so that opening another list hides it.
 */
package com.brivarel.shop.adapter;

import aie.mobi.view.recyclerview.adapter.BaseViewHolder;
import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivarel.shop.InterfaceCallback.AdapterCallback;
import com.brivarel.shop.R;
import com.brivarel.shop.bean.PaymentData;
import com.brivarel.shop.bean.PaymentData.PaymentMethods;
import com.brivarel.shop.bean.PaymentData.TransChannel;
import com.brivarel.shop.utils.ToastsUtils;

public class OrderPayFMentAdapter extends RecyclerArrayAdapter<PaymentData.PaymentMethods> {
    public Context context;
    /**
     * Channel found chosen under a selected method during the most recent bind; childClick and
     * itemClick clear it.
     */
    private TransChannel lastClickChildItem;
    /**
     * Method found selected during the most recent bind; itemClick clears it before selecting
     * another.
     */
    private PaymentMethods lastClickItem;
    /**
     * Channel list expanded by the most recent tap on a method that has channels. It is compared
     * by identity with the tapped row's list.
     */
    private RecyclerView payTypeList;
    /**
     * Channel adapter of the row bound most recently, replaced on each initChildList call.
     */
    private RvCommonAdapter<TransChannel> paykind;
    private AdapterCallback adapterCallback;

    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    public OrderPayFMentAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<PaymentMethods>(parent, R.layout.item_pay_type) {

            @Override
            public void setData(PaymentMethods item) {
                super.setData(item);
                Glide.with(holder.itemView.getContext())
                    .load(item.imgUrl)
                    .placeholder(R.mipmap.icon_place_header)
                    .into(((ImageView) holder.getView(R.id.iv_pay_type)));
                holder.setText(R.id.iv_pay_name, item.title);
                holder.setText(R.id.iv_pay_tip, item.discount);
                // The discount tip hides when the method has no discount text.
                holder.getView(R.id.iv_pay_tip).setVisibility(TextUtils.isEmpty(item.discount) ? View.GONE : View.VISIBLE);
                // selectedTips is rendered as HTML into tv_tips and reveals the ll_save row; empty
                // tips clear the text and hide the row.
                if (!TextUtils.isEmpty(item.selectedTips)) {
                    holder.setText(R.id.tv_tips, item.selectedTips);
                    ((TextView) holder.getView(R.id.tv_tips)).setText(Html.fromHtml(item.selectedTips));
                    holder.setVisible(R.id.ll_save, true);
                } else {
                    holder.setText(R.id.tv_tips, "");
                    holder.setVisible(R.id.ll_save, false);
                }
                RecyclerView order_paykind_item = (RecyclerView) holder.getView(R.id.order_paykind_item);
                ImageView checkPayType = (ImageView) holder.getView(R.id.check_pay_type);
                order_paykind_item.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                // A selected method is checked and recorded as lastClickItem, which is how the
                // next tap knows what to clear.
                if (item.selected) {
                    checkPayType.setImageResource(R.mipmap.ic_terms_h);
                    setLastClickItem(item);
                } else {
                    checkPayType.setImageResource(R.mipmap.ic_terms_h_n);
                }
                // The child list is built only when payments is non-empty; otherwise a reused row
                // drops and hides the child list it showed before.
                if (isHasChild(item)) {
                    initChildList(item, holder, order_paykind_item);
                } else {
                    order_paykind_item.setAdapter(null);
                    order_paykind_item.setVisibility(View.GONE);
                }

                // Tapping a method first selects it, then decides which channel list is open.
                holder.setOnClickListener(R.id.fl_container, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClick(item);

                        if (item.payments != null) {
                            ToastsUtils.ShowToastString(context, item.payments.size() + "");
                        }
                        // If this row's list is already the open one and visible, nothing more
                        // happens. Otherwise this list is shown, a different previously open list
                        // is hidden, and this list becomes payTypeList. A method without channels
                        // closes any open list along with its own.
                        if (isHasChild(item)) {
                            if (payTypeList != null && payTypeList == order_paykind_item) {
                                if (order_paykind_item.getVisibility() == View.VISIBLE) {
                                    return;
                                }
                            }
                            if (payTypeList != null && payTypeList != order_paykind_item) {
                                order_paykind_item.setVisibility(View.VISIBLE);
                                payTypeList.setVisibility(View.GONE);
                                payTypeList = order_paykind_item;
                            } else {
                                order_paykind_item.setVisibility(View.VISIBLE);
                            }
                            payTypeList = order_paykind_item;
                        } else {
                            if (payTypeList != null) {
                                payTypeList.setVisibility(View.GONE);
                            }
                            order_paykind_item.setVisibility(View.GONE);

                        }
                    }
                });
            }
        };
    }

    /**
     * Builds a fresh channel adapter for the row. It reads item from the enclosing bind, so each
     * channel knows whether its method is selected.
     */
    private void initChildList(PaymentMethods item, BaseViewHolder<PaymentMethods> holder, RecyclerView order_paykind_item) {
        paykind = new RvCommonAdapter<TransChannel>(getContext(), R.layout.item_paykind) {
            @Override
            public void convert(RvViewHolder holder, TransChannel data, int position) {
                // The channel label is its string form.
                holder.setText(R.id.iv_pay_name, data + "");
                ImageView imageView = (ImageView) holder.getView(R.id.iv_pay_type);
                Glide.with(context)
                    .load(data.icon)
                    .placeholder(R.mipmap.icon_placeholder)
                    .into(imageView);

                // A channel is checked only when both it and its parent method are selected, so a
                // channel tapped under an unselected method still draws unchecked. The checked one
                // is recorded as lastClickChildItem.
                if (data.isChoose && item.selected) {
                    holder.setImageResource(R.id.check_pay_type, R.mipmap.ic_terms_h);
                    setLastClickChildItem(data);
                } else {
                    holder.setImageResource(R.id.check_pay_type, R.mipmap.ic_terms_h_n);
                }
                holder.setOnClickListener(R.id.fl_containers, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        data.isChoose = true;
                        childClick(data, order_paykind_item);
                    }
                });
            }
        };
        // The adapter is attached to the list first and then filled with the method's channels.
        order_paykind_item.setAdapter(paykind);
        paykind.addAll2(item.payments);
    }

    @Override
    public void OnBindViewHolder(BaseViewHolder holder, int position) {
        super.OnBindViewHolder(holder, position);
        holder.setOnClickListener(R.id.ll_item_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Selects a payment method and clears the previous selection.
     */
    private void itemClick(PaymentMethods item) {
        // Clears the recorded method and channel, marks the tapped method, then rebinds every row,
        // which records the new method as lastClickItem.
        if (getLastClickItem() != null) {
            getLastClickItem().selected = false;
        }
        if (getLastClickChildItem() != null) {
            getLastClickChildItem().isChoose = false;
        }
        item.selected = true;
        notifyDataSetChanged();
    }

    /**
     * Selects a payment channel and clears the previous one.
     */
    private void childClick(TransChannel data, RecyclerView list) {
        // lastClickChildItem is updated only when rows rebind. Refreshing the tapped row's child
        // list below is what records the new choice.
        if (getLastClickChildItem() != null) {
            getLastClickChildItem().isChoose = false;
        }
        // Set again after the clearing step because the previous choice may be this same channel,
        // for instance when an already chosen channel is tapped twice.
        data.isChoose = true;
        // Only the tapped method's channel list is refreshed; other rows keep their drawn state.
        list.getAdapter().notifyDataSetChanged();
    }

    /**
     * True only for a non-null, non-empty payments list; null and empty count alike as no
     * channels.
     */
    public boolean isHasChild(PaymentMethods item) {
        return item.payments != null && item.payments.size() > 0;
    }

    public PaymentMethods getLastClickItem() {
        return lastClickItem;
    }

    public void setLastClickItem(PaymentMethods lastClickItem) {
        this.lastClickItem = lastClickItem;
    }

    public TransChannel getLastClickChildItem() {
        return lastClickChildItem;
    }

    public void setLastClickChildItem(TransChannel lastClickChildItem) {
        this.lastClickChildItem = lastClickChildItem;
    }
}
