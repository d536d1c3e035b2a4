/*
 * Binds each checkout group of an order to a card that nests two more lists: the group's shops,
 * and inside each shop its products. Each level is built as a fresh one-column RvCommonAdapter on
 * every bind. Below the lists, the card fills in the group's totals: balance, discount, event,
 * coupon and shipping savings, item count and total. Each of these rows is shown or hidden by
 * whether its value is present. Taps on the merge toggle and the coupon row go out through the
 * AdapterCallback with codes 1 and 0. A tap on the balance row opens a BalanceDialog on the
 * activity behind the context.
 */
package com.brivarel.shop.adapter;

import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivarel.shop.InterfaceCallback.AdapterCallback;
import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.order.OrderData;
import com.brivarel.shop.dialog.BalanceDialog;

public class OrderDetailsAdapter extends RecyclerArrayAdapter<OrderData.ListShop> {
    public Activity mActivity;
    /**
     * Receives merge-toggle and coupon-row taps. The merge listener calls it directly, while the
     * coupon listener skips the call when it is null, so set it with setAdapterCallback before
     * rows can be tapped.
     */
    private AdapterCallback adapterCallback;

    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    private Context mContext;

    /**
     * The context is kept for string resources, Glide loads and the balance dialog. The dialog
     * casts it to AppCompatActivity, so the adapter must be built with such an activity.
     */
    public OrderDetailsAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public aie.mobi.view.recyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates order_detail_root_checkout, and setData looks up its views and
        // rebuilds both nested lists on every bind.
        return new aie.mobi.view.recyclerview.adapter.BaseViewHolder<OrderData.ListShop>(parent, R.layout.order_detail_root_checkout) {

            @Override
            public void setData(OrderData.ListShop item) {
                super.setData(item);
                RecyclerView orderdetailitem = (RecyclerView) holder.getView(R.id.order_detail_item);
                LinearLayout llBalance = (LinearLayout) holder.getView(R.id.ll_balance);
                LinearLayout llMerge = (LinearLayout) holder.getView(R.id.ll_merge);
                TextView tvBalance = (TextView) holder.getView(R.id.tv_yue);
                ImageView tv_choose_merge = (ImageView) holder.getView(R.id.tv_choose_merge);
                TextView tvMerge = (TextView) holder.getView(R.id.tv_merge);

                // Middle level: one entry per shop in item.shops, each holding its own product
                // list.
                RvCommonAdapter<OrderData.Shop> shopAdapter = new RvCommonAdapter<OrderData.Shop>(getContext(), R.layout.order_detail_checkout) {
                    @Override
                    public void convert(RvViewHolder holder, OrderData.Shop data, int position) {
                        // Appending an empty string turns the shop name into text, so a null name
                        // shows as the word null.
                        holder.setText(R.id.tv_shop, data.shop_name + "");
                        RecyclerView order_details_item_item = (RecyclerView) holder.getView(R.id.order_details_item_item);

                        // Draws the view_8 divider under every shop but the last, and only when
                        // the group has more than one shop. With three shops, positions 0 and 1
                        // show it and position 2 hides it. item.shops is non-null here because
                        // convert runs only for shops added below.
                        if (item.shops.size() > 1 && item.shops.size() - 1 != position) {
                            holder.getView(R.id.view_8).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.view_8).setVisibility(View.GONE);
                        }

                        // Inner level: one row per product, with a gift tag, title, attributes,
                        // price, struck-through market price, quantity and a Glide-loaded image.
                        RvCommonAdapter<Product> productAdapter = new RvCommonAdapter<Product>(getContext(), R.layout.order_details_item) {
                            @Override
                            public void convert(RvViewHolder holder, Product data, int i) {
                                // Only is_gift equal to 1 shows the tag; any other value hides it,
                                // which also resets a recycled row.
                                if (data.is_gift == 1) {
                                    holder.getView(R.id.tv_free_gift).setVisibility(View.VISIBLE);
                                } else {
                                    holder.getView(R.id.tv_free_gift).setVisibility(View.GONE);
                                }
                                holder.setText(R.id.order_details_shopsp, data.title + "");
                                holder.setText(R.id.order_details_attributes, data.attributes + "");
                                holder.setText(R.id.order_details_jiagemoen, data.price + "");
                                holder.setText(R.id.order_details_yuanjia, data.marketPrice);
                                TextView bigPrice = (TextView) holder.getView(R.id.order_details_yuanjia);
                                // Strike-through is added to the paint's flags, so anti-aliasing stays set.
                                bigPrice.getPaint().setFlags(bigPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                // Quantity is prefixed with x and a space, so a quantity of 2
                                // reads x 2.
                                holder.setText(R.id.order_details_refund, "x " + data.quantity);
                                ImageView image = (ImageView) holder.getView(R.id.order_details_image);
                                // Glide loads the image as a bitmap against the adapter's context
                                // and shows icon_placeholder until it arrives.
                                Glide.with(mContext)
                                    .asBitmap()
                                    .load(data.imgUrl)
                                    .placeholder(R.mipmap.icon_placeholder)
                                    .into(image);
                            }
                        };

                        // A shop with a null product list binds an empty adapter instead of
                        // failing.
                        if (data.products != null) {
                            productAdapter.addAll2(data.products);
                        }
                        // A one-column GridLayoutManager lays the products out as a plain vertical
                        // list.
                        GridLayoutManager productLayoutManager = new GridLayoutManager(getContext(), 1);
                        order_details_item_item.setFocusableInTouchMode(false);
                        order_details_item_item.requestFocus();
                        order_details_item_item.setLayoutManager(productLayoutManager);
                        order_details_item_item.setAdapter(productAdapter);
                    }
                };
                // A null shop list likewise leaves the middle list empty.
                if (item.shops != null) {
                    shopAdapter.addAll2(item.shops);
                }
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
                orderdetailitem.setFocusableInTouchMode(false);
                orderdetailitem.requestFocus();
                orderdetailitem.setLayoutManager(layoutManager);
                orderdetailitem.setAdapter(shopAdapter);

                // Prefers the balance amount from the totals. Only when it is empty does the text
                // fall back to a can-use or cannot-use message, and cannot-use is also chosen when
                // balanceInfo is null.
                if (!TextUtils.isEmpty(item.total.balance)) {
                    tvBalance.setText(item.total.balance + "");
                } else {
                    if (item.balanceInfo != null && item.balanceInfo.balanceAble) {
                        tvBalance.setText(mContext.getResources().getString(R.string.str_balance_can_use));
                    } else {
                        tvBalance.setText(mContext.getResources().getString(R.string.str_balance_cannot_use));
                    }
                }
                // The merge row shows tips, with saveTips appended directly after it when
                // saveTipsShow is set; a null merge hides the row.
                if (item.merge != null) {
                    llMerge.setVisibility(View.VISIBLE);
                    tvMerge.setText(item.merge.tips + "");
                    if (item.merge.saveTipsShow) {
                        tvMerge.setText(tvMerge.getText().toString() + item.merge.saveTips);
                    }
                } else {
                    llMerge.setVisibility(View.GONE);
                }
                // The toggle icon mirrors merge.selected, and a null merge counts as off.
                if (item.merge != null && item.merge.selected) {
                    tv_choose_merge.setImageResource(R.drawable.icon_open);
                } else {
                    tv_choose_merge.setImageResource(R.drawable.icon_close);
                }

                // The tap flips only the icon and leaves merge.selected as it is. The whole group
                // then goes to the callback with code 1, for the owner to update the data.
                tv_choose_merge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.merge.selected) {
                            tv_choose_merge.setImageResource(R.drawable.icon_close);
                        } else {
                            tv_choose_merge.setImageResource(R.drawable.icon_open);
                        }
                        adapterCallback.onDataUpdate(item, 1);
                    }
                });

                // Discount savings
                if (!TextUtils.isEmpty(item.total.discount)) {
                    // The discount and event rows each show only when their total text is
                    // non-empty, and otherwise collapse.
                    holder.getView(R.id.ll_save_discount).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_saved_discount, item.total.discount + "");
                } else {
                    holder.getView(R.id.ll_save_discount).setVisibility(View.GONE);
                }

                // Event savings
                if (!TextUtils.isEmpty(item.total.event)) {
                    holder.getView(R.id.ll_save_event).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_saved_event, item.total.event + "");
                } else {
                    holder.getView(R.id.ll_save_event).setVisibility(View.GONE);
                }
                // Coupon savings
                if (item.getBestCoupon != null) {
                    // The coupon row depends on getBestCoupon being present, not on the fee. When
                    // couponFee is empty, the text is cleared so a hint shows instead. The hint
                    // tells apart a group that has coupons but uses none from one that has no
                    // coupons at all.
                    holder.getView(R.id.ll_save_coupon).setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.total.couponFee)) {
                        holder.setText(R.id.tv_saved_coupon, item.total.couponFee + "");
                    } else {
                        holder.setText(R.id.tv_saved_coupon, "");
                        if (item.getBestCoupon.coupon.size() > 0) {
                            ((TextView) holder.getView(R.id.tv_saved_coupon)).setHint(MainApplication.getApplication().getString(R.string.str_no_use_coupon));
                        } else {
                            ((TextView) holder.getView(R.id.tv_saved_coupon)).setHint(MainApplication.getApplication().getString(R.string.no_coupons));
                        }
                    }
                } else {
                    holder.getView(R.id.ll_save_coupon).setVisibility(View.GONE);
                }
                // Open coupon selection
                holder.getView(R.id.ll_save_coupon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (adapterCallback != null) {
                            // Sends the best-coupon data with code 0; with no callback set, the
                            // tap does nothing.
                            adapterCallback.onDataUpdate(item.getBestCoupon, 0);
                        }
                    }
                });


                // Show balance details
                llBalance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a bottom-anchored BalanceDialog, built from the group's
                        // balanceInfo and warehouse_type, on the activity's support fragment
                        // manager.
                        BalanceDialog
                            .newInstance(item.balanceInfo, item.warehouse_type)
                            .setShowBottom(true)
                            .show(((AppCompatActivity) mContext).getSupportFragmentManager());
                    }
                });
                // The shipping row shows only when a shipping cost is given.
                if (!TextUtils.isEmpty(item.total.shippingCost)) {
                    holder.getView(R.id.order_details_yunfx).setVisibility(View.VISIBLE);
                    holder.setText(R.id.order_shipping_cost, item.total.shippingCost + "");
                } else {
                    holder.getView(R.id.order_details_yunfx).setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.total.originalShipping)) {
                    holder.getView(R.id.order_old_shipping_cost).setVisibility(View.VISIBLE);
                    // The old shipping cost is bracketed and struck through. setFlags here
                    // replaces every paint flag with strike-through alone, so anti-aliasing is
                    // switched back on right after, and the text is greyed.
                    holder.setText(R.id.order_old_shipping_cost, "(" + item.total.originalShipping + ")");
                    ((TextView) holder.getView(R.id.order_old_shipping_cost)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    ((TextView) holder.getView(R.id.order_old_shipping_cost)).getPaint().setAntiAlias(true);
                    ((TextView) holder.getView(R.id.order_old_shipping_cost)).setTextColor(androidx.core.content.ContextCompat.getColor(mContext, R.color.color_gray));
                } else {
                    holder.getView(R.id.order_old_shipping_cost).setVisibility(View.GONE);
                }
                // cartNum becomes text through concatenation and fills the placeholder of the
                // str_item_sum format string; for example, 3 yields that string with 3 in its
                // placeholder.
                String cartNum = item.cartNum + "";
                if (!TextUtils.isEmpty(cartNum)) {
                    holder.setText(R.id.tv_num, String.format(mContext.getResources().getString(R.string.str_item_sum), cartNum));
                }
                // The group total is always written, with no emptiness check.
                holder.setText(R.id.order_product_total, item.total.total + "");
            }
        };
    }
}
