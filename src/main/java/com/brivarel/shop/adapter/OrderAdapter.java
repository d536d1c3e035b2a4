/*
 * Binds each order in the account order list to the item_order layout, with a nested list of that
 * order's products, and turns the order's status and receipt-upload state into which action
 * buttons show and what they do. Button taps do one of three things: open another screen with the
 * trade id as an extra, show a share dialog through the held FragmentManager, or ask for
 * confirmation and then call the store API through tradeCancel or reOrder. Those API calls run on
 * an IO thread, and their replies are handled on the main thread. Receipt actions and a successful
 * cancel are passed back to the host through the AdapterCallback as an int code. The host must
 * call setActivity, setFragmentManager and setAdapterCallback before rows are bound or tapped,
 * because these paths use the fields without a null check.
 */
package com.brivarel.shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivarel.shop.InterfaceCallback.AdapterCallback;
import com.brivarel.shop.R;
import com.brivarel.shop.activity.CartActivity;
import com.brivarel.shop.activity.CommentOrderDetailActivity;
import com.brivarel.shop.activity.OrderDetailsActivity;
import com.brivarel.shop.activity.UserOrderDetailsActivity;
import com.brivarel.shop.activity.UserOrderLogisticsActivity;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.OrderBeans;
import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.bean.order.CancelOrderDetailBean;
import com.brivarel.shop.bean.order.Order.OrderBean;
import com.brivarel.shop.dialog.ShareFriendsDialog;
import com.brivarel.shop.interfaces.RvOnItemClickListener;
import com.brivarel.shop.utils.AppUtils;
import com.brivarel.shop.utils.FireBaseUtil;
import com.brivarel.shop.utils.RoundBackgroundColorSpan;
import com.brivarel.shop.utils.SureAndCancelDialogUtil;
import com.brivarel.shop.utils.ToastsUtils;

import com.brivarel.shop.api.ApiSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import aie.mobi.view.recyclerview.adapter.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows are OrderBean items held by BaseRAdapter; the three fields below stay null after
 * construction until their setters are called.
 */
public class OrderAdapter extends BaseRAdapter<OrderBean> {
    /**
     * Used by startActForResult, by the reOrder dialogs, and for resource lookups in the row; rows
     * with uploadStatus 1 to 4 read colours through it while binding, so it must be set before
     * data is shown.
     */
    public Activity mActivity;
    /**
     * Receives onDataUpdate(data, 1001) from the upload or change receipt button, (data, 1002)
     * from the remind review button, and (null, 0) after a successful cancel.
     */
    AdapterCallback adapterCallback;
    /**
     * Used only to show the group-buy share dialog from the invite button.
     */
    public FragmentManager fragmentManager;


    public void setAdapterCallback(AdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
    /**
     * Only passes the context up; the activity, fragment manager and callback are set afterwards
     * through their setters.
     */
    public OrderAdapter(Context context) {
        super(context);
    }
    /**
     * Builds an intent from key/value pairs, each passed as an Object array, and starts it through
     * mActivity so the result returns to that activity with REQUEST_CODE. A pair with fewer than
     * two entries is skipped, and only String, Integer and Boolean values become extras; any other
     * value type is dropped without notice. The key becomes a String by concatenation, so {7, "a"}
     * gives the extra "7" = "a". Integer and Boolean values pass through their string form and
     * back, which yields the same value.
     */
    protected void startActForResult(Class c, int REQUEST_CODE, Object[]... param) {
        Intent intent = new Intent(getContext(), c);
        for (Object[] p : param) {
            if (p.length >= 2) {
                if (p[1] instanceof String) {
                    intent.putExtra("" + p[0], "" + p[1]);
                }
                if (p[1] instanceof Integer) {
                    intent.putExtra("" + p[0], Integer.valueOf("" + p[1]));
                }
                if (p[1] instanceof Boolean) {
                    intent.putExtra("" + p[0], Boolean.valueOf("" + p[1]));
                }
            }
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     * Each row is a BaseViewHolder on item_order whose setData does all of the binding. Listeners
     * are set again on each bind, so a recycled row acts on the order it was last bound to.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder<OrderBean>(parent, R.layout.item_order) {
            @Override
            public void setData(OrderBean data) {
                super.setData(data);
                Context context = getContext();
                Context mContext = this.mContext;
                // Captured as a final local so that the click listeners and the nested product
                // adapter read the order bound by this call.
                final OrderBean bean = data;

                holder.setText(R.id.tv_count, " " + data.quantity);
                holder.setText(R.id.tv_time, data.tradeId);
                // Orders that can be reviewed get a link to the comment detail screen, keyed by
                // trade_id.
                if (data.isReview) {
                    holder.getView(R.id.tv_reviews).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_reviews).setOnClickListener(v -> {
                        startAct(CommentOrderDetailActivity.class, new String[][]{{"trade_id", bean.tradeId}});
                    });
                } else {
                    holder.getView(R.id.tv_reviews).setVisibility(View.GONE);
                }

                // A new product adapter is built on each bind and filled from data.product, so the
                // nested list shows only this order's products; a null or empty product list
                // leaves it empty.
                RecyclerView recyclerView = (RecyclerView) this.getView(R.id.recyclerview);
                RvCommonAdapter<Product> adapter = new RvCommonAdapter<Product>(context, R.layout.item_order_info) {
                    @Override
                    public void convert(RvViewHolder holder, Product product, int position) {
                        // Points-exchange products show a points amount and hide the price. For
                        // example, exchangeIntegral 200 with exchangePrice "5" reads as 200, then
                        // the points label, then "+5"; with no exchangePrice the text ends after
                        // the label.
                        if (product.integralExchangeProduct) {
                            holder.getView(R.id.tv_member_tip).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_member_score).setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(product.exchangePrice)) {
                                ((TextView) holder.getView(R.id.tv_member_score)).setText(product.exchangeIntegral + context.getResources().getString(R.string.str_reward_points) + "+" + product.exchangePrice);
                            } else {
                                ((TextView) holder.getView(R.id.tv_member_score)).setText(product.exchangeIntegral + context.getResources().getString(R.string.str_reward_points));
                            }
                            holder.getView(R.id.tv_price).setVisibility(View.GONE);
                        } else {
                            holder.getView(R.id.tv_member_tip).setVisibility(View.GONE);
                            holder.getView(R.id.tv_member_score).setVisibility(View.GONE);
                            holder.getView(R.id.tv_price).setVisibility(View.VISIBLE);
                        }
                        // A product with del equal to 1 has its name, price and quantity drawn in
                        // text_color5.
                        if (product.del == 1) {
                            holder.getView(R.id.view_ceng).setVisibility(View.GONE);
                            ((TextView) holder.getView(R.id.tv_name)).setTextColor(mContext.getResources().getColor(R.color.text_color5));
                            ((TextView) holder.getView(R.id.tv_price)).setTextColor(mContext.getResources().getColor(R.color.text_color5));
                            ((TextView) holder.getView(R.id.tv_quantity)).setTextColor(mContext.getResources().getColor(R.color.text_color5));
                        } else {
                            holder.getView(R.id.view_ceng).setVisibility(View.GONE);
                        }

                        if (product.is_gift == 1) {
                            holder.getView(R.id.tv_free_gift).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.tv_free_gift).setVisibility(View.GONE);
                        }

                        // The new-user tag shows only when the product carries a non-empty
                        // newUserFreeTip.
                        if (bean != null && !TextUtils.isEmpty(product.newUserFreeTip)) {
                            holder.getView(R.id.tv_isfreegift).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.tv_isfreegift).setVisibility(View.GONE);
                        }
                        ImageView iv = (ImageView) holder.getView(R.id.iv);
                        // Loaded as a centre-cropped bitmap; the placeholder image shows both
                        // while loading and when the load fails.
                        Glide.with(mContext).asBitmap().load(product.imgUrl).centerCrop().error(R.mipmap.icon_placeholder).placeholder(R.mipmap.icon_placeholder).into(iv);
                        holder.setText(R.id.tv_price, " " + product.price);
                        //设置数量
                        holder.setText(R.id.tv_quantity, " x " + product.quantity);
                        holder.setText(R.id.tv_attributes, "" + product.attributes);
                        //设置名称
                        if (!TextUtils.isEmpty(product.titleTip)) {
                            // The tip becomes a small rounded badge in front of the title. With
                            // titleTip "New" (length 3), name is " New  Shoes" and both spans
                            // cover indexes 0 to 5, which is " New ". That covers the leading
                            // space, the tip and the first of the two spaces, so the second space
                            // stays unstyled and separates the badge from the title.
                            // AbsoluteSizeSpan(10, true) sets the size in dp, not pixels.
                            String name = " " + product.titleTip + "  " + product.title;
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
                            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(10, true), 0, product.titleTip.length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                            spannableStringBuilder.setSpan(new RoundBackgroundColorSpan(mContext, ContextCompat.getColor(mContext, R.color.app_theme_color3), Color.WHITE), 0, product.titleTip.length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            ((TextView) holder.getView(R.id.tv_name)).setText(spannableStringBuilder);
                        } else {
                            holder.setText(R.id.tv_name, "" + product.title);
                        }
                    }
                };
                // Tapping any product row opens the detail screen for the whole order, passing the
                // trade id under the key "id", not a product id.
                adapter.setOnItemClickListener(new RvOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        startAct(UserOrderDetailsActivity.class, new String[][]{{"id", "" + bean.tradeId}});
                    }
                });
                recyclerView.setFocusableInTouchMode(false);
                recyclerView.requestFocus();
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                if (data.product != null && data.product.size() > 0) {
                    adapter.addAllData(data.product);
                }

                // The cancel button starts hidden on each bind and is shown again only for status
                // 1 further down.
                holder.getView(R.id.tv_qx).setVisibility(View.GONE);
                if (data.isReOrder) {
                    holder.getView(R.id.tv_reorder).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tv_reorder).setVisibility(View.GONE);
                }
                // The group-buy invite button shows only when needPersons is above zero.
                if (data.groupBuy != null && !TextUtils.isEmpty("" + data.groupBuy.needPersons) && data.groupBuy.needPersons > 0) {
                    holder.getView(R.id.tv_spelling).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_spelling).setVisibility(View.GONE);
                }
                holder.getView(R.id.tv_spelling).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share dialog gets type "37" plus fixed from and eventname values.
                        // The group-buy id goes in as target only when groupBuy is present;
                        // otherwise the bundle has no target.
                        ShareFriendsDialog dialog=new ShareFriendsDialog(false);
                        Bundle mbundle = new Bundle();
                        mbundle.putString("type", "37");
                        if(bean.groupBuy!=null) {
                            mbundle.putString("target", bean.groupBuy.id);
                        }
                        mbundle.putString("from", "account_order_invite");
                        mbundle.putString("eventname", "share");
                        dialog.setArguments(mbundle);
                        dialog.show(fragmentManager);
                    }
                });
                holder.getView(R.id.tv_reorder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first. Only the three-argument onSure acts, and it
                        // calls reOrder; the one-argument overload does nothing.
                        SureAndCancelDialogUtil mSureAndCancelUtil = new SureAndCancelDialogUtil(mContext);
                        mSureAndCancelUtil.showDialog();
                        mSureAndCancelUtil.setTitles("Are you sure you want to add all the items from this order to the shopping cart again？");
                        mSureAndCancelUtil.setSureandCancalText(mActivity.getResources().getString(R.string.yes), mActivity.getResources().getString(R.string.cancel));
                        mSureAndCancelUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                            @Override
                            public void onSure(View view) {

                            }

                            @Override
                            public void onSure(View view, int department, long id) {
                                reOrder(bean);
                            }
                        }, 0, 0);
                    }
                });
                //order_action
                if (data.status == 5) {
                    holder.getView(R.id.rl_order_action).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.rl_order_action).setVisibility(View.VISIBLE);
                }
                // Status 1 orders get the cancel and pay buttons and no logistics button; every
                // other status gets the logistics button and no pay button.
                if (data.status == 1) {
                    holder.getView(R.id.tv_qx).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_qx).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After confirmation, records accountCancelOrder through FireBaseUtil
                            // and sends the cancel request. The row itself is not changed here;
                            // the host learns of success only through the callback in tradeCancel.
                            SureAndCancelDialogUtil mSureAndCancelUtil = new SureAndCancelDialogUtil(getContext());
                            mSureAndCancelUtil.showDialog();
                            mSureAndCancelUtil.setTitles(mContext.getString(R.string.cancel_order_tips));
                            mSureAndCancelUtil.setSureandCancalText(mContext.getString(R.string.ok), mContext.getString(R.string.cancel));
                            mSureAndCancelUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                                @Override
                                public void onSure(View view) {

                                }

                                @Override
                                public void onSure(View view, int department, long id) {
                                    if(bean!=null){
                                        FireBaseUtil.getInstance(getContext()).accountCancelOrder(bean.tradeId+"");
                                    }
                                    tradeCancel(bean);
                                }
                            }, 0, 0);
                        }
                    });
                    holder.getView(R.id.tv_logistics).setVisibility(View.GONE);
                    holder.getView(R.id.tv_payment).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_payment).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records accountCheckouOrder through FireBaseUtil, then opens the
                            // order details screen with type "1" to continue payment.
                            if(bean!=null){
                                FireBaseUtil.getInstance(getContext()).accountCheckouOrder(bean.tradeId);
                            }
                            startAct(OrderDetailsActivity.class, new String[]{"tradeId", bean.tradeId}, new String[]{"type", "1"});
                        }
                    });
                    // For web trades, the pay button that was just made visible is hidden again,
                    // leaving only the cancel button for them.
                    if (data.webTrade) {
                        holder.getView(R.id.tv_payment).setVisibility(View.GONE);
                    }else{
                        holder.getView(R.id.tv_payment).setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.getView(R.id.tv_payment).setVisibility(View.GONE);
                    holder.getView(R.id.tv_logistics).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_logistics).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the logistics event, then opens the logistics screen through
                            // startAct with the single extra "tradeId".
                            if(bean!=null){
                                FireBaseUtil.getInstance(getContext()).accountLogisticsOrder(bean.tradeId+"");
                            }
                            startAct(UserOrderLogisticsActivity.class, "tradeId", bean.tradeId);
                        }

                    });
                }


                // Total and status text are shown exactly as the server sent them, with no
                // formatting.
                holder.setText(R.id.tv_s_price, data.totalFee + "");
                holder.setText(R.id.tv_state, data.statusText);
                // The receipt button is made visible first, so each case below only has to restyle
                // or hide it. Cases 1 and 2 show the upload label, and case 2 asks for
                // confirmation before it reports 1001 as case 1 does. Case 3 shows the remind
                // label and reports 1002. Case 4 shows the same remind label, greyed out and
                // disabled, so taps do nothing. Case 5 and any other value hide the button.
                holder.getView(R.id.tv_upload_receipt).setVisibility(View.VISIBLE);
                switch (data.uploadStatus) {
                    case 1:
                        // Enabled is set again here because a recycled row may have been disabled
                        // by case 4.
                        holder.getView(R.id.tv_upload_receipt).setEnabled(true);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setText(mContext.getResources().getString(R.string.str_upload_receipt));
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setBackgroundResource(R.drawable.btn_bg27);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setTextColor(mActivity.getResources().getColor(R.color.white));
                        holder.getView(R.id.tv_upload_receipt).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapterCallback.onDataUpdate(data, 1001);
                            }
                        });
                        break;
                    case 2:
                        //显示修改按钮
                        holder.getView(R.id.tv_upload_receipt).setEnabled(true);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setText(mContext.getResources().getString(R.string.str_upload_receipt));
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setBackgroundResource(R.drawable.btn_bg27);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setTextColor(mActivity.getResources().getColor(R.color.white));
                        holder.getView(R.id.tv_upload_receipt).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SureAndCancelDialogUtil mSureAndCancelUtil = new SureAndCancelDialogUtil(mContext);
                                mSureAndCancelUtil.showDialog();
                                mSureAndCancelUtil.setTitles(mContext.getResources().getString(R.string.str_you_upload_image));
                                mSureAndCancelUtil.setSureandCancalText(mActivity.getResources().getString(R.string.str_change_now), mActivity.getResources().getString(R.string.str_cancel));
                                mSureAndCancelUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                                    @Override
                                    public void onSure(View view) {

                                    }

                                    @Override
                                    public void onSure(View view, int department, long id) {
                                        adapterCallback.onDataUpdate(data, 1001);
                                    }
                                }, 0, 0);

                            }
                        });
                        break;
                    case 3:
                        //显示催审核按钮
                        holder.getView(R.id.tv_upload_receipt).setEnabled(true);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setText(mContext.getResources().getString(R.string.str_remind_review));
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setBackgroundResource(R.drawable.btn_bg27);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setTextColor(mActivity.getResources().getColor(R.color.white));
                        holder.getView(R.id.tv_upload_receipt).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adapterCallback.onDataUpdate(data, 1002);
                            }
                        });
                        break;
                    case 4:
                        //显示已催审核按钮
                        holder.getView(R.id.tv_upload_receipt).setEnabled(false);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setText(mContext.getResources().getString(R.string.str_remind_review));
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setBackgroundResource(R.drawable.bg_border_d8d8d8);
                        ((TextView) holder.getView(R.id.tv_upload_receipt)).setTextColor(mActivity.getResources().getColor(R.color.color_gray));
                        break;
                    case 5:
                        holder.getView(R.id.tv_upload_receipt).setVisibility(View.GONE);
                        break;
                    default:
                        holder.getView(R.id.tv_upload_receipt).setVisibility(View.GONE);
                }

            }
        };
    }

    /**
     * Posts trade_id to the store's cancel endpoint, subscribing on an IO thread and observing on
     * the main thread so the toasts and callback run on the UI thread. A reply with error 0 counts
     * as success and calls onDataUpdate(null, 0), leaving the reload to the host. Any other reply
     * shows the server's message; a null reply or a failed request shows the network error text.
     */
    final void tradeCancel(final OrderBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("trade_id", bean.tradeId);
        StoreApi.getInstance(getContext()).tradeCancel(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<BaseBean<CancelOrderDetailBean>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastsUtils.ShowErrorString(getContext(), getContext().getString(R.string.net_error_tip));
                    }

                    @Override
                    public void onNext(BaseBean<CancelOrderDetailBean> baseBean) {
                        if (baseBean != null && baseBean.error == 0) {
                            adapterCallback.onDataUpdate(null, 0);
                        } else {
                            ToastsUtils.ShowErrorString(getContext(), baseBean != null ? baseBean.message : getContext().getString(R.string.net_error_tip));
                        }
                    }
                });
    }

    /**
     * Asks the server to put the order's items back into the cart, on the same IO and main-thread
     * pattern as tradeCancel. On error 0, a dialog offers to go to the cart and opens CartActivity
     * when confirmed. Error 1 with data splits two cases: a forbidden user sees the server message
     * in a centred dialog with setButton(false), and any other refusal gets a toast. Any other
     * error shows the message as a toast, and a failed request shows the network error text.
     */
    final void reOrder(final OrderBean bean) {
        Map<String, String> map = new HashMap<>();
        map.put("trade_id", bean.tradeId);
        StoreApi.getInstance(getContext()).reOrder(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<OrderBeans>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastsUtils.ShowErrorString(getContext(), getContext().getString(R.string.net_error_tip));
                    }

                    @Override
                    public void onNext(OrderBeans orderBeans) {
                        if (orderBeans != null && orderBeans.error == 0) {
                            // The success dialog is built on mActivity, so it needs setActivity to
                            // have been called before reOrder runs.
                            SureAndCancelDialogUtil mSureAndCancelUtil = new SureAndCancelDialogUtil(mActivity);
                            mSureAndCancelUtil.showDialog();
                            mSureAndCancelUtil.setTitles("Added successfully!");
                            mSureAndCancelUtil.setSureandCancalText("Go to Cart", "Close");
                            mSureAndCancelUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                                @Override
                                public void onSure(View view) {

                                }

                                @Override
                                public void onSure(View view, int department, long id) {
                                    startAct(CartActivity.class);
                                }
                            }, 0, 0);
                        } else {
                            if (orderBeans.error == 1 && orderBeans.data != null) {
                                if (orderBeans.data.isForbidden) {
                                    //用户被禁用 提示
                                    SureAndCancelDialogUtil sureAndCancelDialogUtil = new SureAndCancelDialogUtil(mActivity);
                                    sureAndCancelDialogUtil.show();
                                    sureAndCancelDialogUtil.setTitledes(orderBeans.message + "");
                                    sureAndCancelDialogUtil.setButton(false);
                                    sureAndCancelDialogUtil.setSureandCancalText(AppUtils.getString(mActivity, R.string.str_i_got_it), AppUtils.getString(mActivity, R.string.cancel));
                                    sureAndCancelDialogUtil.setContentCenter();
                                } else {
                                    ToastsUtils.ShowErrorString(mActivity, orderBeans.message);
                                }
                            } else {
                                ToastsUtils.ShowErrorString(getContext(), orderBeans.message);
                            }
                        }
                    }
                });
    }

    /**
     * Starts a screen with one string extra. FLAG_ACTIVITY_NEW_TASK is added because the start
     * goes through getContext() rather than an Activity, and Android requires that flag when a
     * non-Activity context starts an activity.
     */
    protected void startAct(Class c, String key, String value) {
        Intent intent = new Intent(getContext(), c);
        intent.putExtra(key, value);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
