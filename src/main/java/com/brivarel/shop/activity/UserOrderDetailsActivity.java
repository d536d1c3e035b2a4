/*
 * Shows one order and the actions the user can take on it. The trade id comes from the "id" intent
 * extra. getdata runs on every onResume and pull-to-refresh, fetches the trade detail, and pushes
 * each response field straight into views held in a single header view; the product rows sit below
 * it in the list. The success handler also stores OrderNo, orderDetails and datatemp, and the
 * ButterKnife onClick handlers read these, so actions taken before the first successful load see
 * null. chatBeans is fetched once in onCreate and used by connectUs. A receipt photo goes from
 * onClick, through the camera (showCamera) or the gallery, into onActivityResult; camera shots are
 * shrunk by getimage and written by saveCroppedImage, and then UpdatePhotoAct is opened.
 */
package com.brivarel.shop.activity;

import aie.mobi.view.recyclerview.adapter.RecyclerArrayAdapter;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.brivarel.shop.AppManager;
import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.activity.paytransfer.UpdatePhotoAct;
import com.brivarel.shop.adapter.UserOrderDetailsAdapter;
import com.brivarel.shop.api.MyObserverV2;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.ChatBeans;
import com.brivarel.shop.bean.MessageBean;
import com.brivarel.shop.bean.OrderBeans;
import com.brivarel.shop.bean.Product;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.bean.base.BaseBean;
import com.brivarel.shop.bean.order.CancelOrderDetailBean;
import com.brivarel.shop.bean.order.OrderDetails;
import com.brivarel.shop.bean.whatsappoff.whatsAppOff;
import com.brivarel.shop.dialog.CancelOrderDialog;
import com.brivarel.shop.dialog.PopupWindowListDialog;
import com.brivarel.shop.dialog.ShareFriendsDialog;
import com.brivarel.shop.event.ShowFragmentEvent;
import com.brivarel.shop.utils.AppUtils;
import com.brivarel.shop.utils.FireBaseUtil;
import com.brivarel.shop.utils.IntentKey;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.PreferencesUtils;
import com.brivarel.shop.utils.SureAndCancelDialogUtil;
import com.brivarel.shop.utils.ToastsUtils;
import com.brivarel.shop.utils.Utils;
import com.brivarel.shop.utils.util_ywj.StringUtils;
import com.brivarel.shop.utils.util_ywj.ToastUtils;
import com.brivarel.shop.view.CircleImageView;
import com.brivarel.shop.view.SuperCountdownView;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;
import com.meiqia.core.MQManager;
import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import rx.Observer;
import rx.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The list rows are the order's Product entries from detail.data.product. Every summary, status
 * and button state lives in the single header view built in init and filled in getdata.
 */
public class UserOrderDetailsActivity extends BaseRVActivity<Product> implements View.OnClickListener {

    @BindView(R.id.title_recent)
    TextView title_recent;
    @BindView(R.id.title_r)
    TextView tvTitleR;
    @BindView(R.id.main)
    ViewGroup main;
    /**
     * Request code used when the payment screen is opened from the pay button. onActivityResult
     * has no branch for it, so on return the screen is reloaded only through onResume.
     */
    private final int REQUEST_PAYMENT_FINISH = 291;
    /**
     * Trade id from the launching intent. It is sent as "trade_id" to the detail, bank-reminder
     * and reorder calls, and it is appended to customer-service URLs and UpdatePhotoAct extras.
     */
    String id = "";

    private TextView tv_title_des;
    /**
     * Countdown in the group-buy panel, started from groupBuy.endTime in seconds.
     */
    private SuperCountdownView tv_time_spelling;
    @BindView(R.id.tv_spelling)
    TextView tv_spelling;
    private TextView tv_spelling_continue;
    /**
     * Payment countdown started from trade.autoClosedSecond when status is 1; onDestroy stops it.
     */
    SuperCountdownView countdownView;
    TextView tv_order_num;
    private TextView tv_order_pay_kind;
    TextView tv_total;
    TextView tv_reducttotalPrice;
    TextView tv_shop_cheap_num;
    TextView order_details_address;
    TextView order_details_call;
    TextView order_details_shname;
    TextView order_old_shipping_cost;
    TextView order_product_total;
    TextView order_shipping_cost;
    TextView tv_first_title, tv_first_reduce_money;

    @BindView(R.id.order_details_btn)
    TextView order_details_btn;
    @BindView(R.id.tv_qx)
    TextView tv_qx;

    @BindView(R.id.tv_logistics)
    TextView tvLogistics;

    @BindView(R.id.tv_reorder)
    TextView tv_reorder;

    @BindView(R.id.tv_reviews)
    TextView tv_reviews;
    /**
     * Direction for the next tap on the product-list toggle. getdata resets it to false on each
     * load, and each tap copies the current value into every row's wshow before flipping it.
     */
    private boolean isSetData = true;
    /**
     * Last successful detail response, assigned near the end of onSuccess. It stays null until
     * then, so confirm returns early and connectUs skips its analytics call.
     */
    OrderDetails orderDetails;

    @BindView(R.id.tv_arrive_time)
    TextView tvArrivedTime;

    @BindView(R.id.tv_order_confirm)
    TextView tvOrderConfirm;

    @BindView(R.id.tv_upload_receipt)
    TextView tv_upload_receipt;


    /**
     * Trade number taken from the server response (trade.tradeId), not the intent id. The pay and
     * cancel handlers return early while it is still null.
     */
    String OrderNo = null;
    @BindView(R.id.tv_chat_num)
    TextView tv_chat_num;
    @BindView(R.id.tv_contact)
    TextView tv_contact;

    //订单时间
    private TextView tvOrderTime;
    //订单状态
    private TextView tvOrderStatus;
    //超时时间
    private LinearLayout llEndsTime;
    /**
     * Shown and hidden together with llEndsTime, only while a payment countdown runs.
     */
    private TextView tvLimitTime;
    //balance deduction
    private LinearLayout llBalanceDeduction;
    /**
     * Holds trade.balance; its label above it switches between cash and balance wording by
     * trade.balanceType.
     */
    private TextView tvBalanceDeduction;
    /**
     * Row for trade.deliveryTime, shown only when that string is non-empty.
     */
    private LinearLayout ll_change_send;
    private TextView tv_change_send_time;
    /**
     * Avatar containers for the three group-buy panels; each is cleared before it is refilled,
     * because getdata runs again on every resume.
     */
    private LinearLayout ll_kind_type, ll_kind_type_success, ll_kind_type_fair;
    /**
     * Only one of these three panels is made visible per load, chosen by groupBuy.status,
     * needPersons and endTime.
     */
    private LinearLayout ll_spelling_continue, ll_spelling_fail, ll_spelling_success;
    TextView tv_fair;
    /**
     * Arrow beside the savings total; it flips between down and sort_asc as the detail block opens
     * and closes.
     */
    private ImageView ivSavedNext;

    /**
     * Row for trade.firstDiscount, shown when that object is present, whatever its strings hold.
     */
    LinearLayout ll_first_money;
    LinearLayout ll_shop_cheap;
    /**
     * Row for trade.stockoutFee, shown only when that string is non-empty.
     */
    LinearLayout ll_reduceGoods_price;
    private LinearLayout ll_first_score;

    private TextView tv_balance_tip;
    private LinearLayout ll_webfrom;

    //缓存之前的数据
    OrderDetails datatemp = null;

//    获取聊天类型
    private ChatBeans chatBeans = null;

    /**
     * Taps on product rows do nothing; every interaction on this screen goes through header views
     * or the bound buttons.
     */
    @Override
    public void onItemClick(int position) {

    }

    /**
     * Steps run in this order: the layout is set, then the views are bound, because init writes to
     * bound views such as title_recent. Then the chat-type fetch starts. The unread-message result
     * from MQManager is not used here; the badge comes from getMessageChatNum instead.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_details);
        ButterKnife.bind(this);
        init();
        // Fills chatBeans in the background. A tap on contact before this returns, or after it
        // fails, does nothing inside connectUs.
        getChatTypes();

        //获取美洽未读消息
        MQManager.getInstance(mContext).getUnreadMessages(PreferencesUtils.getString(mContext, "clientId"), new OnGetMessageListCallback() {
            @Override
            public void onSuccess(List<MQMessage> messageList) {
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }



    /**
     * Builds the header once and caches all of its child views in fields. getdata later writes to
     * these fields directly, so the header must never be re-inflated.
     */
    private void init() {
        title_recent.setText(R.string.Order_Details);
        tvTitleR.setText(getResources().getString(R.string.order_account));
        // Missing extra leaves id null. It is later turned into text with "" + id for the detail
        // request.
        id = getIntent().getStringExtra("id");
        LogUtils.d(TAG, "id " + id);
        // The adapter class and two flags go to the base class setup. mAdapter and mRecyclerView
        // are read later in this method, so this call has to come first.
        initAdapter(UserOrderDetailsAdapter.class, true, false);
        // Inflated with no parent. The adapter receives it through headSpace below, which returns
        // this same instance.
        headerView = getLayoutInflater().inflate(R.layout.order_details_header_user, null);
        footerView = getLayoutInflater().inflate(R.layout.footer_user_order_detail, null);
        llSaved = (LinearLayout) headerView.findViewById(R.id.ll_saved);
        ll_member_score = (LinearLayout) headerView.findViewById(R.id.ll_member_score);

        ll_change_send = (LinearLayout) headerView.findViewById(R.id.ll_change_send);
        ll_first_score = (LinearLayout) headerView.findViewById(R.id.ll_first_score);
        tv_change_send_time = (TextView) headerView.findViewById(R.id.tv_change_send_time);

        tv_fair = (TextView) headerView.findViewById(R.id.tv_fair);

        tv_cope = (TextView) headerView.findViewById(R.id.tv_cope);
        ll_spelling_continue = (LinearLayout) headerView.findViewById(R.id.ll_spelling_continue);
        ll_spelling_fail = (LinearLayout) headerView.findViewById(R.id.ll_spelling_fail);
        ll_webfrom = (LinearLayout) headerView.findViewById(R.id.ll_webfrom);
        ll_spelling_success = (LinearLayout) headerView.findViewById(R.id.ll_spelling_success);
        ll_kind_type = (LinearLayout) headerView.findViewById(R.id.ll_kind_type);
        ll_kind_type_success = (LinearLayout) headerView.findViewById(R.id.ll_kind_type_success);
        ll_kind_type_fair = (LinearLayout) headerView.findViewById(R.id.ll_kind_type_fair);

        tv_title_des = (TextView) headerView.findViewById(R.id.tv_title_des);
        tv_time_spelling = (SuperCountdownView) headerView.findViewById(R.id.tv_time_spelling);
        tv_spelling_continue = (TextView) headerView.findViewById(R.id.tv_spelling_continue);

        llSavedTop = (LinearLayout) headerView.findViewById(R.id.ll_saved_top);
        llSavedDetail = (LinearLayout) headerView.findViewById(R.id.ll_saved_detail);
        ivSavedNext = (ImageView) headerView.findViewById(R.id.iv_next);
        tvSaved = (TextView) headerView.findViewById(R.id.tv_saved);
        tv_member_score = (TextView) headerView.findViewById(R.id.tv_member_score);
        tv_first_score = (TextView) headerView.findViewById(R.id.tv_first_score);

        llSaveDiscount = (LinearLayout) headerView.findViewById(R.id.ll_save_discount);
        ll_reduction_small_money = (LinearLayout) headerView.findViewById(R.id.ll_reduction_small_money);
        ll_reduction_bring_yourself = (LinearLayout) headerView.findViewById(R.id.ll_reduction_bring_yourself);
        tvSavedDiscount = (TextView) headerView.findViewById(R.id.tv_saved_discount);

        tv_saved_reduction = (TextView) headerView.findViewById(R.id.tv_saved_reduction);
        tv_saved_reduction_bring_yourself = (TextView) headerView.findViewById(R.id.tv_saved_reduction_bring_yourself);

        llSavedEvent = (LinearLayout) headerView.findViewById(R.id.ll_save_event);
        tvSavedEvent = (TextView) headerView.findViewById(R.id.tv_saved_event);
        llSavedCoupon = (LinearLayout) headerView.findViewById(R.id.ll_save_coupon);
        tvSavedCoupon = (TextView) headerView.findViewById(R.id.tv_saved_coupon);
        llSavedExtra = (LinearLayout) headerView.findViewById(R.id.ll_save_extra);
        tvSavedExtra = (TextView) headerView.findViewById(R.id.tv_saved_extra);
        llCodCost = (LinearLayout) headerView.findViewById(R.id.ll_order_cod_coast);
        tvCodCost = (TextView) headerView.findViewById(R.id.tv_order_cod_cost);
        tvOrderTime = (TextView) headerView.findViewById(R.id.tv_order_time);
        llBalanceDeduction = (LinearLayout) headerView.findViewById(R.id.ll_balance_deduction);
        ll_save_member = (LinearLayout) headerView.findViewById(R.id.ll_save_member);
        tvBalanceDeduction = (TextView) headerView.findViewById(R.id.tv_balance_deduction);
        tv_balance_tip = (TextView) headerView.findViewById(R.id.tv_balance_tip);
        tv_save_member = (TextView) headerView.findViewById(R.id.tv_save_member);
        order_details_address = (TextView) headerView.findViewById(R.id.order_details_address);
        order_details_call = (TextView) headerView.findViewById(R.id.order_details_call);
        order_details_shname = (TextView) headerView.findViewById(R.id.order_details_shname);
        tv_order_num = (TextView) headerView.findViewById(R.id.tv_order_num);
        tvOrderStatus = (TextView) headerView.findViewById(R.id.tv_order_status);
        llEndsTime = (LinearLayout) headerView.findViewById(R.id.ll_ends_time);
        tvLimitTime = (TextView) headerView.findViewById(R.id.tv_limit_time);
        tv_merge_tip = (TextView) headerView.findViewById(R.id.tv_merge_tip);
        tv_order_pay_kind = (TextView) headerView.findViewById(R.id.tv_order_pay_kind);
        countdownView = (SuperCountdownView) headerView.findViewById(R.id.count_down_view);
        order_product_total = (TextView) headerView.findViewById(R.id.order_product_total);
        order_shipping_cost = (TextView) headerView.findViewById(R.id.order_shipping_cost);
        tv_first_title = (TextView) headerView.findViewById(R.id.tv_first_title);
        tv_first_reduce_money = (TextView) headerView.findViewById(R.id.tv_first_reduce_money);
        tv_shop_cheap_num = (TextView) headerView.findViewById(R.id.tv_shop_cheap_num);
        order_old_shipping_cost = (TextView) headerView.findViewById(R.id.order_old_shipping_cost);
        tv_total = (TextView) headerView.findViewById(R.id.tv_total);
        tv_reducttotalPrice = (TextView) headerView.findViewById(R.id.tv_reducttotalPrice);
        iv_des_i = (ImageView) headerView.findViewById(R.id.iv_des_i);
        xv_num = (TextView) headerView.findViewById(R.id.xv_num);
        ll_productlists = (LinearLayout) headerView.findViewById(R.id.ll_productlists);
        ll_first_money = (LinearLayout) headerView.findViewById(R.id.ll_first_money);
        ll_shop_cheap = (LinearLayout) headerView.findViewById(R.id.ll_shop_cheap);
        ll_reduceGoods_price = (LinearLayout) headerView.findViewById(R.id.ll_reduceGoods_price);
        tvExchange = headerView.findViewById(R.id.tvExchange);

        // Expands or collapses the product rows by setting wshow on every row and redrawing. Trace
        // after a load (isSetData false, rows wshow true, arrow sort_asc): the first tap sets
        // wshow false and the arrow to down, then flips the flag to true; the second tap sets
        // wshow true, sets the arrow to sort_asc, logs the analytics event and flips back.
        ll_productlists.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Product> data = mAdapter.getAllData();
                for (Product temp : data) {
                    temp.wshow = isSetData;
                }
                if (!isSetData) {
                    iv_des_i.setImageResource(R.drawable.down);
                } else {
                    iv_des_i.setImageResource(R.drawable.sort_asc);
                    FireBaseUtil.getInstance(mContext).accountClickDetail("" + OrderNo);
                }
                isSetData = !isSetData;
                // Scrolls to the top so the header stays in view after the list height changes.
                mRecyclerView.scrollToPosition(0);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Opens and closes the savings breakdown. isOpenSavedDetail tracks the state and is also
        // reset by getdata when there is no savings total.
        llSavedTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpenSavedDetail) {
                    llSavedDetail.setVisibility(View.VISIBLE);
                    ivSavedNext.setImageResource(R.drawable.sort_asc);
                } else {
                    llSavedDetail.setVisibility(View.GONE);
                    ivSavedNext.setImageResource(R.drawable.down);
                }
                isOpenSavedDetail = !isOpenSavedDetail;
            }
        });

        // Copies the server trade number, not the intent id, to the clipboard under a plain-text
        // label, then logs and shows a toast.
        tv_cope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", "" + OrderNo);
                cmb.setPrimaryClip(mClipData);
                FireBaseUtil.getInstance(mContext).accountClickCopyOrder(OrderNo);
                ToastsUtils.ShowToastString(mContext, mContext.getResources().getString(R.string.str_cope_success), true);
            }
        });


        // The header item view hands back the one cached headerView on every call. onBindView is
        // empty because getdata writes data into the header's children directly, not through
        // binding.
        RecyclerArrayAdapter.ItemView headSpace = new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return headerView;
            }

            @Override
            public void onBindView(View headerView) {

            }
        };


        RecyclerArrayAdapter.ItemView footerDei = new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return footerView;
            }

            @Override
            public void onBindView(View headerView) {

            }
        };
        // Only the header is registered with the adapter.
        mAdapter.addHeader(headSpace);
        mRecyclerView.showRecycler();
    }

    private LinearLayout llSaved;
    private LinearLayout llSavedTop;
    private LinearLayout llSavedDetail;
    private LinearLayout llSaveDiscount;
    private LinearLayout ll_reduction_small_money;
    private LinearLayout ll_reduction_bring_yourself;
    private LinearLayout ll_member_score;
    private LinearLayout ll_save_member;

    private TextView tvSaved;
    private TextView tv_member_score, tv_first_score;
    private TextView tv_save_member;
    private TextView tvSavedDiscount;
    private TextView tv_saved_reduction;

    private LinearLayout llSavedEvent;
    private TextView tvSavedEvent;
    private LinearLayout llSavedCoupon;
    private TextView tvSavedCoupon;
    private LinearLayout llSavedExtra;
    private TextView tvSavedExtra;
    private LinearLayout llCodCost;
    private TextView tvCodCost;

    /**
     * True while the savings breakdown is open. getdata forces it to false when trade.savedTotal
     * is empty, so the next tap opens the breakdown again.
     */
    private boolean isOpenSavedDetail = false;
    TextView xv_num;
    LinearLayout ll_productlists;
    ImageView iv_des_i;
    View headerView, footerView;
    /**
     * Cancel reasons copied from detail.data.cancelReasons when isCancel is true; a later load
     * without isCancel keeps the earlier copy. The cancel button shows a reason dialog only when
     * this list is non-empty.
     */
    ArrayList<OrderDetails.CancelReasonBean> cancelList;

    private TextView tv_merge_tip;
    private TextView tv_cope;
    private TextView tvExchange;


    private TextView tv_saved_reduction_bring_yourself;

    /**
     * Sets the unread chat badge. A null bean or a count of 0 or less hides it; e.g. num 3 shows
     * "3".
     */
    private void getMessageChatNum() {
        AppManager.getMessage(mContext, new AppManager.Callback<MessageBean>() {
            @Override
            public void callback(MessageBean bean) {
                if (bean != null && bean.num > 0) {
                    tv_chat_num.setText("" + bean.num);
                    tv_chat_num.setVisibility(View.VISIBLE);
                } else {
                    tv_chat_num.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reloads the badge and the order every time the screen returns to the front, for example
     * after the payment, logistics, upload or review screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMessageChatNum();
        onRefresh();
    }

    /**
     * The base refresh runs first, then the detail request. onRetry of the request observer also
     * comes back here.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        getdata();
    }

    /**
     * Requests the trade detail for id and redraws the whole header and product list from the
     * response. Shared fields set here (OrderNo, orderDetails, datatemp, cancelList) drive the
     * click handlers.
     */
    private void getdata() {
        Map<String, String> options = new HashMap<>();
        options.put("trade_id", "" + id);
        MyObserverV2<OrderDetails> myObserverV2 = new MyObserverV2<OrderDetails>(this, main) {
            @Override
            public void onSuccess(OrderDetails detail) {
                // Old rows are removed before the new ones are added, and the expand toggle and
                // its arrow return to the state that matches the wshow = true rows set further
                // down.
                mAdapter.clear();
                isSetData = false;
                iv_des_i.setImageResource(R.drawable.sort_asc);
                if (detail != null && detail.data != null) {
                    ((UserOrderDetailsAdapter) mAdapter).setIllustration("" + detail.data.illustration);
                    datatemp = detail;
                    // A flag that controls ll_webfrom here; further down it also hides the pay and
                    // reorder buttons.
                    if (detail.data.webTrade) {
                        ll_webfrom.setVisibility(View.VISIBLE);
                    } else {
                        ll_webfrom.setVisibility(View.GONE);
                    }
                    // The cancel button follows isCancel, and the reasons are copied into a new
                    // list that the cancel dialog receives.
                    if (detail.data.isCancel) {
                        tv_qx.setVisibility(View.VISIBLE);
                        cancelList = new ArrayList<>(detail.data.cancelReasons);
                    } else {
                        tv_qx.setVisibility(View.GONE);
                    }

                    if (detail.data != null && detail.data.trade != null && !TextUtils.isEmpty(detail.data.trade.deliveryTime)) {
                        ll_change_send.setVisibility(View.VISIBLE);
                        tv_change_send_time.setText("" + detail.data.trade.deliveryTime);
                    } else {
                        ll_change_send.setVisibility(View.GONE);
                    }
//        拼单
                    if (detail.data.groupBuy != null) {
                        // Result text for the group purchase, shown only when non-empty.
                        if (!TextUtils.isEmpty(detail.data.groupBuy.resultTip)) {
                            tv_fair.setText("" + detail.data.groupBuy.resultTip);
                            tv_fair.setVisibility(View.VISIBLE);
                        } else {
                            tv_fair.setVisibility(View.GONE);
                        }

                        // Status 22 shows the invite panel with avatars, a countdown and a share
                        // button. Any status other than 23 with people still needed goes to the
                        // next branch; everything else shows the success panel.
                        if (detail.data.groupBuy.status == 22) {
                            // The share dialog gets type "37", the group id as target, and from
                            // "account_order_invite", so it is a separate share entry from the
                            // tv_spelling one further down.
                            tv_spelling_continue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShareFriendsDialog shareFriendsDialog = new ShareFriendsDialog(false);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("type", "" + 37);
                                    if (detail.data.groupBuy != null) {
                                        mBundle.putString("target", detail.data.groupBuy.id);
                                    }
                                    mBundle.putString("from", "account_order_invite");
                                    mBundle.putString("eventname", "share");
                                    shareFriendsDialog.setArguments(mBundle);
                                    shareFriendsDialog.show(getSupportFragmentManager());
                                }
                            });
                            ll_kind_type.removeAllViews();
                            if (detail.data.groupBuy.persons != null) {
                                // needPersons is put into the localized text, and only when a
                                // persons list exists.
                                tv_title_des.setText(String.format(mActivity.getResources().getString(R.string.str_sharing_remain), "" + detail.data.groupBuy.needPersons));
                            }
                            // Appends a single blank person so one empty avatar slot is drawn. For
                            // example, 2 members with needPersons 3 give 3 avatars, not 5. The
                            // list belongs to this response, so repeated loads do not keep adding
                            // slots.
                            if (detail.data.groupBuy.needPersons > 0 && detail.data.groupBuy.persons != null) {
                                OrderDetails.Persons persons = new OrderDetails.Persons();
                                persons.avatar = "";
                                persons.username = "";
                                detail.data.groupBuy.persons.add(persons);
                            }
                            // endTime is a count of seconds sent as a string. Missing, zero or less
                            // hides the countdown.
                            if (detail.data.groupBuy.endTime == null || Integer.valueOf(detail.data.groupBuy.endTime) <= 0) {
                                tv_time_spelling.setVisibility(View.GONE);
                            } else {
                                tv_time_spelling.setVisibility(View.VISIBLE);
                                // Seconds become milliseconds for the countdown; e.g. "90" starts
                                // at 90000.
                                tv_time_spelling.start(Integer.valueOf(detail.data.groupBuy.endTime) * 1000L);
                            }
                            // One avatar view per person, inflated with no parent and then added
                            // to the cleared container in list order.
                            if (detail.data.groupBuy != null && detail.data.groupBuy.persons != null && detail.data.groupBuy.persons.size() > 0) {
                                int length = detail.data.groupBuy.persons.size();
                                for (int i = 0; i < length; i++) {
                                    View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_spelling, null);
                                    TextView tv_name_symbol = v.findViewById(R.id.tv_name_symbol);
                                    tv_name_symbol.setText(detail.data.groupBuy.persons.get(i).username);
                                    CircleImageView iv_header_spelling = v.findViewById(R.id.iv_header_spelling);
                                    // Empty avatars (such as the padding slot) get icon_touxiang
                                    // as their error image; the others use the placeholder for
                                    // both loading and error.
                                    if (TextUtils.isEmpty(detail.data.groupBuy.persons.get(i).avatar)) {
                                        Glide.with(mContext).asBitmap().load(detail.data.groupBuy.persons.get(i).avatar).error(R.drawable.icon_touxiang).placeholder(R.mipmap.icon_placeholder).into(iv_header_spelling);
                                    } else {
                                        Glide.with(mContext).asBitmap().load(detail.data.groupBuy.persons.get(i).avatar).error(R.mipmap.icon_placeholder).placeholder(R.mipmap.icon_placeholder).into(iv_header_spelling);
                                    }
                                    if (i == 0) {
                                        tv_name_symbol.setVisibility(View.GONE);
                                    } else {
                                        tv_name_symbol.setVisibility(View.GONE);
                                    }
                                    ll_kind_type.addView(v);
                                }
                            }


                            // Only the invite panel stays visible; the standalone tv_spelling
                            // button is hidden.
                            tv_spelling.setVisibility(View.GONE);
                            ll_spelling_continue.setVisibility(View.VISIBLE);
                            ll_spelling_fail.setVisibility(View.GONE);
                            ll_spelling_success.setVisibility(View.GONE);
                        } else if (detail.data.groupBuy.status != 23 && detail.data.groupBuy.needPersons > 0) {
                            // The fail panel is shown when endTime is non-empty and at most 0, or
                            // when status is 24. If neither holds, no panel visibility is changed
                            // in this branch. Example: status 25 with endTime "60" leaves all
                            // three panels as they were.
                            if ((!TextUtils.isEmpty(detail.data.groupBuy.endTime) && Integer.valueOf(detail.data.groupBuy.endTime) <= 0) || (detail.data.groupBuy.status == 24)) {
                                tv_spelling.setVisibility(View.GONE);
                                ll_spelling_continue.setVisibility(View.GONE);
                                ll_spelling_success.setVisibility(View.GONE);
                                ll_spelling_fail.setVisibility(View.VISIBLE);
                                // Adds needPersons blank people; e.g. 1 member with needPersons 2
                                // draws 3 avatars.
                                int length = detail.data.groupBuy.needPersons;
                                for (int i = 0; i < length; i++) {
                                    OrderDetails.Persons persons = new OrderDetails.Persons();
                                    persons.avatar = "";
                                    persons.username = "";
                                    detail.data.groupBuy.persons.add(persons);
                                }
                                if (detail.data.groupBuy != null && detail.data.groupBuy.persons != null && detail.data.groupBuy.persons.size() > 0) {
                                    ll_kind_type_fair.removeAllViews();
                                    int personCount = detail.data.groupBuy.persons.size();
                                    for (int i = 0; i < personCount; i++) {
                                        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_spelling, null);
                                        TextView tv_name_symbol = v.findViewById(R.id.tv_name_symbol);
                                        tv_name_symbol.setText(detail.data.groupBuy.persons.get(i).username);
                                        CircleImageView iv_header_spelling = v.findViewById(R.id.iv_header_spelling);
                                        if (TextUtils.isEmpty(detail.data.groupBuy.persons.get(i).avatar)) {
                                            Glide.with(mContext).asBitmap().load(detail.data.groupBuy.persons.get(i).avatar).error(R.drawable.icon_touxiang).placeholder(R.mipmap.icon_placeholder).into(iv_header_spelling);
                                        } else {
                                            Glide.with(mContext).asBitmap().load(detail.data.groupBuy.persons.get(i).avatar).error(R.mipmap.icon_placeholder).placeholder(R.mipmap.icon_placeholder).into(iv_header_spelling);
                                        }
                                        if (i == 0) {
                                            tv_name_symbol.setVisibility(View.GONE);
                                        } else {
                                            tv_name_symbol.setVisibility(View.GONE);
                                        }
                                        ll_kind_type_fair.addView(v);
                                    }
                                }
                            }
                        } else {
                            tv_spelling.setVisibility(View.GONE);
                            ll_spelling_continue.setVisibility(View.GONE);
                            ll_spelling_success.setVisibility(View.VISIBLE);
                            ll_spelling_fail.setVisibility(View.GONE);
                            if (detail.data.groupBuy != null && detail.data.groupBuy.persons != null && detail.data.groupBuy.persons.size() > 0) {
                                int length = detail.data.groupBuy.persons.size();
                                ll_kind_type_success.removeAllViews();
                                for (int i = 0; i < length; i++) {
                                    View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_item_spelling, null);
                                    TextView tv_name_symbol = v.findViewById(R.id.tv_name_symbol);
                                    tv_name_symbol.setText(detail.data.groupBuy.persons.get(i).username);
                                    CircleImageView iv_header_spelling = v.findViewById(R.id.iv_header_spelling);
                                    if (TextUtils.isEmpty(detail.data.groupBuy.persons.get(i).avatar)) {
                                        Glide.with(mContext).asBitmap().load(detail.data.groupBuy.persons.get(i).avatar).error(R.drawable.icon_touxiang).placeholder(R.mipmap.icon_placeholder).into(iv_header_spelling);
                                    } else {
                                        Glide.with(mContext).asBitmap().load(detail.data.groupBuy.persons.get(i).avatar).error(R.mipmap.icon_placeholder).placeholder(R.mipmap.icon_placeholder).into(iv_header_spelling);
                                    }
                                    if (i == 0) {
                                        tv_name_symbol.setVisibility(View.GONE);
                                    } else {
                                        tv_name_symbol.setVisibility(View.GONE);
                                    }
                                    ll_kind_type_success.addView(v);
                                }
                            }
                        }
                    } else {
                        // With no group purchase, only tv_spelling is hidden; the three group
                        // panels keep their current visibility.
                        tv_spelling.setVisibility(View.GONE);
                    }

//        拼单
                    tv_spelling.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareFriendsDialog shareFriendsDialog = new ShareFriendsDialog(false);
                            Bundle mBundle = new Bundle();
                            mBundle.putString("type", "" + 37);
                            if (detail.data.groupBuy != null) {
                                mBundle.putString("target", detail.data.groupBuy.id);
                            }
                            mBundle.putString("from", "order_detail_spell");
                            mBundle.putString("eventname", "click_media_share");
                            shareFriendsDialog.setArguments(mBundle);
                            shareFriendsDialog.show(getSupportFragmentManager());
                        }
                    });
                    /**
                     * 上传银行回执
                     */
                    tv_upload_receipt.setVisibility(View.VISIBLE);
                    // uploadStatus sets the receipt button: 1 shows upload text and enables it, 3
                    // shows reminder text and enables it, 4 shows reminder text disabled in gray,
                    // and 5 hides it. Any other value keeps it visible with its previous text and
                    // style. The tap handler reads the same value from datatemp.
                    switch (detail.data.uploadStatus) {
                        case 1:
                            tv_upload_receipt.setEnabled(true);
                            tv_upload_receipt.setText(mContext.getResources().getString(R.string.str_upload_receipt));
                            tv_upload_receipt.setBackgroundResource(R.drawable.btn_bg27);
                            tv_upload_receipt.setTextColor(mActivity.getResources().getColor(R.color.white));
                            break;
                        case 3:
                            tv_upload_receipt.setEnabled(true);
                            tv_upload_receipt.setText(mContext.getResources().getString(R.string.str_remind_review));
                            tv_upload_receipt.setBackgroundResource(R.drawable.btn_bg27);
                            tv_upload_receipt.setTextColor(mActivity.getResources().getColor(R.color.white));
                            break;
                        case 4:
                            tv_upload_receipt.setEnabled(false);
                            tv_upload_receipt.setText(mContext.getResources().getString(R.string.str_remind_review));
                            tv_upload_receipt.setBackgroundResource(R.drawable.bg_border_d8d8d8);
                            tv_upload_receipt.setTextColor(mActivity.getResources().getColor(R.color.color_gray));
                            break;
                        case 5:
                            tv_upload_receipt.setVisibility(View.GONE);
                            break;
                    }
                }
                // Rows are added while isSetData is still false, so the first tap on the toggle
                // collapses them.
                if (detail != null) {
                    mAdapter.addAll(detail.data.product);
                }
                if (detail.data != null && detail.data.product != null) {
                    // The count in the header is the number of products in this response.
                    xv_num.setText(String.format(getResources().getString(R.string.order_des_pnum_tip), "" + detail.data.product.size()));
                    int size = detail.data.product.size();
                    for (int i = 0; i < size; i++) {
                        detail.data.product.get(i).wshow = true;
                    }
                }
                // balanceType 1 picks the cash label; any other value, or a missing trade, picks
                // the balance label.
                if (detail != null && detail.data != null && detail.data.trade != null && detail.data.trade.balanceType == 1) {
                    tv_balance_tip.setText(AppUtils.getString(mContext, R.string.cash_pay));
                } else {
                    tv_balance_tip.setText(AppUtils.getString(mContext, R.string.balance_pay));
                }
                if (detail.data != null && !TextUtils.isEmpty(detail.data.trade.balance)) {
                    llBalanceDeduction.setVisibility(View.VISIBLE);
                    tvBalanceDeduction.setText(detail.data.trade.balance);
                } else {
                    llBalanceDeduction.setVisibility(View.GONE);
                }
                // Reward text row, shown only when trade.awardTip is non-empty.
                if (detail.data != null && !TextUtils.isEmpty(detail.data.trade.awardTip)) {
                    tvExchange.setVisibility(View.VISIBLE);
                    tvExchange.setText(detail.data.trade.awardTip);
                } else {
                    tvExchange.setVisibility(View.GONE);
                }

                // Member discount, points exchanged and points deduction each show their row only
                // when the matching trade string is non-empty.
                if (detail.data != null && !TextUtils.isEmpty(detail.data.trade.memberDiscount)) {
                    ll_save_member.setVisibility(View.VISIBLE);
                    tv_save_member.setText("" + detail.data.trade.memberDiscount);
                } else {
                    ll_save_member.setVisibility(View.GONE);
                }
                if (detail.data != null && !TextUtils.isEmpty(detail.data.trade.exchangeIntegral)) {
                    ll_member_score.setVisibility(View.VISIBLE);
                    tv_member_score.setText("" + detail.data.trade.exchangeIntegral);
                } else {
                    ll_member_score.setVisibility(View.GONE);
                }
                if (detail.data != null && !TextUtils.isEmpty(detail.data.trade.integralDeductionFee)) {
                    ll_first_score.setVisibility(View.VISIBLE);
                    tv_first_score.setText("" + detail.data.trade.integralDeductionFee);
                } else {
                    ll_first_score.setVisibility(View.GONE);
                }
                // Without a savings total the whole block is hidden and collapsed, and the arrow
                // and flag are reset so the next load starts closed.
                if (TextUtils.isEmpty(detail.data.trade.savedTotal)) {
                    llSaved.setVisibility(View.GONE);
                    llSavedDetail.setVisibility(View.GONE);
                    ivSavedNext.setImageResource(R.drawable.down);
                    isOpenSavedDetail = false;
                } else {
                    // The total is always shown; each part (discount, change offer, pickup fee,
                    // event, coupon, extra) shows its row only when its string is non-empty.
                    OrderDetails.Trade trade = detail.data.trade;
                    tvSaved.setText(trade.savedTotal);
                    if (!TextUtils.isEmpty(trade.saved)) {
                        llSaveDiscount.setVisibility(View.VISIBLE);
                        tvSavedDiscount.setText(trade.saved);
                    } else {
                        llSaveDiscount.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(trade.changeOffer)) {
                        ll_reduction_small_money.setVisibility(View.VISIBLE);
                        tv_saved_reduction.setText(trade.changeOffer);
                    } else {
                        ll_reduction_small_money.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(trade.takeTheirFee)) {
                        ll_reduction_bring_yourself.setVisibility(View.VISIBLE);
                        tv_saved_reduction_bring_yourself.setText(trade.takeTheirFee);
                    } else {
                        ll_reduction_bring_yourself.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(trade.discount)) {
                        tvSavedEvent.setText(trade.discount);
                        llSavedEvent.setVisibility(View.VISIBLE);
                    } else {
                        llSavedEvent.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(trade.couponFee)) {
                        tvSavedCoupon.setText(trade.couponFee);
                        llSavedCoupon.setVisibility(View.VISIBLE);
                    } else {
                        llSavedCoupon.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(trade.saveExtra)) {
                        tvSavedExtra.setText(trade.saveExtra);
                        llSavedExtra.setVisibility(View.VISIBLE);
                    } else {
                        llSavedExtra.setVisibility(View.GONE);
                    }
                    // The block is made visible only after all its rows are set, and its open or
                    // closed detail state is kept.
                    llSaved.setVisibility(View.VISIBLE);
                }

                // trade.serviceFee fills the llCodCost row, which is shown only when that string
                // is non-empty.
                if (!TextUtils.isEmpty(detail.data.trade.serviceFee)) {
                    tvCodCost.setText(detail.data.trade.serviceFee);
                    llCodCost.setVisibility(View.VISIBLE);
                } else {
                    llCodCost.setVisibility(View.GONE);
                }
                // Stops the pull-to-refresh spinner once the data has been drawn.
                mRecyclerView.setRefreshing(false);
                orderDetails = detail;
                // Status 1 or 5 hides the logistics button; every other status shows it.
                int status = orderDetails.data.trade.status;
                if (status == 1 || status == 5) {
                    tvLogistics.setVisibility(View.GONE);
                } else {
                    //物流按钮
                    tvLogistics.setVisibility(View.VISIBLE);
                }
                if (detail.data.trade.isReview) {
                    tv_reviews.setVisibility(View.VISIBLE);
                } else {
                    tv_reviews.setVisibility(View.GONE);
                }
                long autoClosedSecond;
                if (status == 1) { //待付款
                    autoClosedSecond = detail.data.trade.autoClosedSecond;
                    // At most 0 hides the countdown rows. A positive value such as 1800 starts the
                    // countdown at 1,800,000 ms.
                    if (autoClosedSecond <= 0) {
                        llEndsTime.setVisibility(View.GONE);
                        tvLimitTime.setVisibility(View.GONE);
                    } else {
                        llEndsTime.setVisibility(View.VISIBLE);
                        tvLimitTime.setVisibility(View.VISIBLE);
                        countdownView.start(autoClosedSecond * 1000); // 转化为毫秒
                    }
                    // The pay button is shown for status 1, then hidden again for web orders;
                    // other statuses hide it in the else branch.
                    order_details_btn.setVisibility(View.VISIBLE);
                    if (detail.data.webTrade) {
                        order_details_btn.setVisibility(View.GONE);
                    } else {
                        order_details_btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    order_details_btn.setVisibility(View.GONE);
                    llEndsTime.setVisibility(View.GONE);
                    tvLimitTime.setVisibility(View.GONE);
                }
                // Buy-again is offered only when the server allows it and the order is not a web
                // order.
                if (detail.data.trade.isReOrder && !detail.data.webTrade) {
                    tv_reorder.setVisibility(View.VISIBLE);
                } else {
                    tv_reorder.setVisibility(View.GONE);
                }
                // The merge notice is shown when mergeTip is non-empty.
                if (!TextUtils.isEmpty(detail.data.trade.mergeTip)) {
                    tv_merge_tip.setVisibility(View.VISIBLE);
                    tv_merge_tip.setText(detail.data.trade.mergeTip);
                } else {
                    tv_merge_tip.setVisibility(View.GONE);
                }
                //跳转合并的订单
                if (!TextUtils.isEmpty(detail.data.trade.mergeTradeId)) {
                    // Opens another instance of this screen with the merged trade's id as its "id"
                    // extra.
                    tv_merge_tip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAct(UserOrderDetailsActivity.class, new String[][]{
                                    {"id", detail.data.trade.mergeTradeId}
                            });
                        }
                    });
                }
                // Pay time is shown after the localized label, only when non-empty.
                if (!TextUtils.isEmpty(orderDetails.data.trade.payTimeFormat)) {
                    tvOrderTime.setVisibility(View.VISIBLE);
                    tvOrderTime.setText(getResources().getString(R.string.order_time) + " " + orderDetails.data.trade.payTimeFormat);
                } else {
                    tvOrderTime.setVisibility(View.GONE);
                }
                // Payment method is shown as "label : value", only when non-empty.
                if (!TextUtils.isEmpty(orderDetails.data.trade.payType)) {
                    tv_order_pay_kind.setVisibility(View.VISIBLE);
                    tv_order_pay_kind.setText(mContext.getResources().getString(R.string.order_payment_methods) + " : " + orderDetails.data.trade.payType);
                } else {
                    tv_order_pay_kind.setVisibility(View.GONE);
                }
                // Estimated arrival text, shown only when non-empty.
                if (!TextUtils.isEmpty(orderDetails.data.trade.estimatedTime)) {
                    tvArrivedTime.setVisibility(View.VISIBLE);
                    tvArrivedTime.setText(orderDetails.data.trade.estimatedTime);
                } else {
                    tvArrivedTime.setVisibility(View.GONE);
                }

                // A non-empty springFestivalTips replaces the estimated-arrival text in the same
                // view and forces it visible, so it wins when both are present.
                if (!TextUtils.isEmpty(detail.data.springFestivalTips)) {
                    tvArrivedTime.setVisibility(View.VISIBLE);
                    tvArrivedTime.setText(detail.data.springFestivalTips + "");
                }

                // confirm values other than 0, 1 or 2 leave the button as the previous load set
                // it. confirm() later moves the button to the same state as case 1 without
                // reloading.
                OrderDetails.Trade trade = orderDetails.data.trade;
                if (trade != null) {
                    // 0不显示，1显示不可用按'已确认'  2显示可确认状态
                    LogUtils.e("TORRES", "confirm ===> " + trade.confirm);
                    switch (trade.confirm) {
                        case 0:
                            tvOrderConfirm.setVisibility(View.GONE);
                            tvOrderConfirm.setEnabled(false);
                            tvOrderConfirm.setText(getResources().getString(R.string.order_confirm));
                            break;
                        case 1:
                            tvOrderConfirm.setVisibility(View.VISIBLE);
                            tvOrderConfirm.setBackgroundResource(R.drawable.btn_bg29);
                            tvOrderConfirm.setEnabled(false);
                            tvOrderConfirm.setText(getResources().getString(R.string.order_confirmed));
                            break;
                        case 2:
                            tvOrderConfirm.setVisibility(View.VISIBLE);
                            tvOrderConfirm.setBackgroundResource(R.drawable.btn_bg27);
                            tvOrderConfirm.setEnabled(true);
                            tvOrderConfirm.setText(getResources().getString(R.string.order_confirm));
                            break;
                    }
                }
                // OrderNo is assigned here, after the buttons that read it were made visible. Taps
                // are handled on the main thread after onSuccess returns, so they see the new
                // value.
                OrderNo = detail.data.trade.tradeId;
                order_product_total.setText("" + detail.data.trade.productTotal);
                // First-order discount row, driven by the object's presence; its tips and firstFee
                // fill the two texts.
                if (detail.data.trade.firstDiscount != null) {
                    ll_first_money.setVisibility(View.VISIBLE);
                    tv_first_title.setText(detail.data.trade.firstDiscount.tips);
                    tv_first_reduce_money.setText(detail.data.trade.firstDiscount.firstFee);
                } else {
                    ll_first_money.setVisibility(View.GONE);
                }
                // Seller discount row, shown only when sellerDiscount is non-empty.
                if (!TextUtils.isEmpty(detail.data.trade.sellerDiscount)) {
                    ll_shop_cheap.setVisibility(View.VISIBLE);
                    tv_shop_cheap_num.setText(detail.data.trade.sellerDiscount);
                } else {
                    ll_shop_cheap.setVisibility(View.GONE);
                }

                // Shipping fee is always written, even when empty.
                order_shipping_cost.setText("" + detail.data.trade.expressFee);
                if (!TextUtils.isEmpty(detail.data.trade.originalShipping)) {
                    order_old_shipping_cost.setText("(" + detail.data.trade.originalShipping + ")");
                    order_old_shipping_cost.setVisibility(View.GONE);
                    // setFlags replaces all paint flags with strike-through alone, so
                    // anti-aliasing has to be switched back on in the next call.
                    order_old_shipping_cost.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    order_old_shipping_cost.getPaint().setAntiAlias(true);
                } else {
                    order_old_shipping_cost.setVisibility(View.GONE);
                    // When there is no original shipping price, the current fee is drawn in gray
                    // #555555.
                    order_shipping_cost.setTextColor(Color.parseColor("#555555"));
                }
                // Order total from trade.totalFee, always written.
                tv_total.setText("" + detail.data.trade.totalFee);
//根据stockoutFee控制商品减价
                if (!TextUtils.isEmpty(detail.data.trade.stockoutFee)) {
                    ll_reduceGoods_price.setVisibility(View.VISIBLE);
                    tv_reducttotalPrice.setText("" + detail.data.trade.stockoutFee);
                } else {
                    ll_reduceGoods_price.setVisibility(View.GONE);
                }
                // The label plus trade number shown here is also read by connectUs as the
                // pre-filled chat message.
                tv_order_num.setText(getResources().getString(R.string.order_no) + " " + detail.data.trade.tradeId);
                // An empty or missing status text clears the view rather than keeping the text
                // from the previous load.
                if (detail.data.trade == null || TextUtils.isEmpty(detail.data.trade.statusText)) {
                    tvOrderStatus.setText("");
                } else {
                    tvOrderStatus.setText("" + detail.data.trade.statusText);
                }
                // Contact name, address and phone are written last from the same trade object.
                updateAddressUi(detail);
            }

            @Override
            public void onError(Throwable e) {
                // An Exception passed to onError shows its message and closes the screen; a
                // Throwable that is not an Exception is left to the base handler only.
                super.onError(e);
                if (e instanceof Exception) {
                    ToastsUtils.ShowErrorString(getApplicationContext(), e.getMessage());
                    finish();
                }
            }

            // Failures reported through onFail leave the screen as it is, with no message.
            @Override
            public void onFail(Throwable e) {

            }

            // A retry from the observer runs the full refresh again.
            @Override
            public void onRetry() {
                onRefresh();
            }
        };
        // The request runs on the IO scheduler and the callbacks run on the Android main thread,
        // so onSuccess can touch views directly.
        StoreApi.getInstance(this).tradeDetail(options).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(myObserverV2);
    }


    /**
     * Fills the address block. A non-empty address gets one trailing space; otherwise the view is
     * set to an empty string.
     */
    private void updateAddressUi(OrderDetails detail) {
        order_details_shname.setText(detail.data.trade.contact);
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(detail.data.trade.address)) {
            sb.append(detail.data.trade.address + " ");
        }
        order_details_address.setText(sb.toString());
        order_details_call.setText(detail.data.trade.mobile);
    }


    @Override
    protected void onDestroy() {
        // Only the payment countdown is stopped before the base teardown.
        countdownView.stop();
        super.onDestroy();
    }

    /**
     * One handler for every bound button, chosen by view id. Most branches depend on the fields
     * filled by getdata, so taps before the first load behave differently (pay and cancel return
     * early).
     */
    @OnClick({R.id.order_details_btn, R.id.tv_logistics, R.id.title_r, R.id.tv_order_confirm, R.id.tv_qx, R.id.tv_reorder, R.id.tv_contact, R.id.tv_reviews, R.id.tv_upload_receipt})
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.order_details_btn://去支付
                // No trade number yet means the detail has not loaded, so nothing opens.
                if (OrderNo == null) {
                    return;
                }
                FireBaseUtil.getInstance(mContext).accountClickCheckoutOrder("" + OrderNo);
                // The payment screen gets the server trade number and type "1"; on return onResume
                // reloads this order.
                startActForResult(OrderDetailsActivity.class, REQUEST_PAYMENT_FINISH, new String[][]{
                        {"tradeId", OrderNo},
                        {"type", "1"}
                });
                break;
            // Posts a ShowFragmentEvent with 4, then closes every activity except MainActivity.
            case R.id.title_r:
                FireBaseUtil.getInstance(mContext).accountClickAccount("" + OrderNo);
                EventBus.getDefault().post(new ShowFragmentEvent(4));
                MainApplication.getApplication().activityManager.popAllActivityExceptOne(MainActivity.class);
                break;
            case R.id.tv_contact://联系我们
                connectUs();
                break;
            case R.id.tv_logistics://物流跟踪
                // Logs with OrderNo, but the logistics screen gets its tradeId from orderDetails.
                FireBaseUtil.getInstance(mContext).accountClickLgistics("" + OrderNo);
                startAct(UserOrderLogisticsActivity.class, new String[][]{
                        {"tradeId", orderDetails.data.trade.tradeId}
                });
                break;
            case R.id.tv_order_confirm://确认订单
                confirm();
                break;
            case R.id.tv_qx://取消
                if (OrderNo == null)
                    return;
                // If reasons exist, the dialog returns the chosen reason id to tradeCancel.
                // Otherwise the cancel request is sent at once with an empty id, which tradeCancel
                // leaves out of the request.
                if (cancelList != null && cancelList.size() > 0) {
                    CancelOrderDialog cancelOrderDialog = new CancelOrderDialog();
                    cancelOrderDialog.setDataList(cancelList).setCallBack(new CancelOrderDialog.CancelOrderCallBack() {
                        @Override
                        public void makeSure(String cancelId) {
                            tradeCancel(OrderNo, cancelId);
                        }

                        @Override
                        public void cancel() {
                        }
                    }).show(getSupportFragmentManager());
                } else {
                    tradeCancel(OrderNo, "");
                }
                break;
            // Asks before buying again. Only the three-argument onSure callback calls reOrder; the
            // other callback does nothing.
            case R.id.tv_reorder:
                SureAndCancelDialogUtil sureAndCancelDialogUtil = new SureAndCancelDialogUtil(mContext);
                sureAndCancelDialogUtil.showDialog();
                sureAndCancelDialogUtil.setTitles(getResources().getString(R.string.str_add_good_again));
                sureAndCancelDialogUtil.setSureandCancalText(mActivity.getResources().getString(R.string.yes), mActivity.getResources().getString(R.string.cancel));
                sureAndCancelDialogUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                    @Override
                    public void onSure(View v, int type, long time) {
                        reOrder();
                    }

                    @Override
                    public void onSure(View v) {

                    }
                }, 0, 0);
                break;
            case R.id.tv_reviews:
                // The review screen receives the server trade number as "trade_id".
                FireBaseUtil.getInstance(mContext).release_comments("", "", "");
                startAct(CommentOrderDetailActivity.class, new String[][]{{"trade_id", OrderNo}});
                break;
            case R.id.tv_upload_receipt:
                // The action follows uploadStatus from the last loaded response. 1 opens the
                // photo-source picker directly, 3 asks to send a review reminder, and 2 asks to
                // replace the uploaded image before opening the same picker. Other values do
                // nothing.
                if (datatemp != null && datatemp.data != null) {
                    if (datatemp.data.uploadStatus == 1) {
                        PopupWindowListDialog.Builder mBuilder = new PopupWindowListDialog.Builder(mContext);
                        mBuilder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The positions follow mList below: 0 is the camera and 1 is the
                                // gallery. Storage permission is requested with code 10002 if
                                // missing; otherwise the camera opens at once.
                                if (position == 0) {
                                    if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        androidx.core.app.ActivityCompat.requestPermissions(mActivity,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                10002);
                                    } else {
                                        showCamera();
                                    }
                                } else if (position == 1) {

                                    // Gallery picker with 1 as its argument; onActivityResult
                                    // reads the chosen paths under Utils.REQUEST_SELECT_PHOTO.
                                    Utils.selectPhoto(mActivity, 1);
                                } else {
                                    mBuilder.dimss();
                                }
                            }
                        });
                        // The insertion order fixes the positions the click listener above checks.
                        List<String> mList = new ArrayList<>();
                        mList.add(mActivity.getResources().getString(R.string.str_take_photo));
                        mList.add(mActivity.getResources().getString(R.string.str_choose_from_photos));
                        mBuilder.create(mList);
                    } else if (datatemp.data.uploadStatus == 3) {
                        SureAndCancelDialogUtil remindDialog = new SureAndCancelDialogUtil(mContext);
                        remindDialog.showDialog();
                        remindDialog.setTitles(mContext.getResources().getString(R.string.str_remind_review));
                        remindDialog.setSureandCancalText(getString(R.string.yes), getString(R.string.cancel));
                        remindDialog.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                            @Override
                            public void onSure(View v, int type, long time) {
                                // Sends the reminder for this trade. error 0 reloads the order, so
                                // the button state can change, and toasts the server message;
                                // other results and errors are only logged or ignored.
                                Map<String, String> options = new HashMap<>();
                                options.put("trade_id", id);
                                StoreApi.getInstance(mContext).getBankUrgent(options).subscribeOn(Schedulers.io())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {

                                    @Override
                                    public void onError(Throwable e) {
                                        LogUtils.e(TAG, "getHeader onError=" + e.toString());
                                        e.printStackTrace();
                                    }

                                    @Override
                                    public void onNext(Base base) {
                                        if (base != null && base.error == 0) {
                                            getdata();
                                            ToastsUtils.ShowToastString(mActivity, base.message);
                                        }
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }
                                });
                            }

                            @Override
                            public void onSure(View v) {

                            }
                        }, 0, 0);
                    } else if (datatemp.data.uploadStatus == 2) {
                        // Two steps: first confirm the replacement, then pick the photo source as
                        // for status 1.
                        SureAndCancelDialogUtil replaceDialog = new SureAndCancelDialogUtil(mContext);
                        replaceDialog.showDialog();
                        replaceDialog.setTitles(mContext.getResources().getString(R.string.str_you_upload_image));
                        replaceDialog.setSureandCancalText(mActivity.getResources().getString(R.string.str_change_now), mActivity.getResources().getString(R.string.str_cancel));
                        replaceDialog.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                            @Override
                            public void onSure(View v, int type, long time) {
                                PopupWindowListDialog.Builder mBuilder = new PopupWindowListDialog.Builder(mContext);
                                mBuilder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (position == 0) {
                                            // The camera choice here checks the camera permission
                                            // before showCamera, using the same request code
                                            // 10002.
                                            if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                androidx.core.app.ActivityCompat.requestPermissions(mActivity,
                                                        new String[]{Manifest.permission.CAMERA},
                                                        10002);
                                            } else {
                                                showCamera();
                                            }
                                        } else if (position == 1) {

                                            Utils.selectPhoto(mActivity, 1);
                                        } else {
                                            mBuilder.dimss();
                                        }
                                    }
                                });
                                List<String> mList = new ArrayList<>();
                                mList.add(mActivity.getResources().getString(R.string.str_take_photo));
                                mList.add(mActivity.getResources().getString(R.string.str_choose_from_photos));
                                mBuilder.create(mList);
                            }

                            @Override
                            public void onSure(View v) {

                            }
                        }, 0, 0);
                    }
                }
                break;
        }
    }

    /**
     * Logs the contact event when the order has loaded, then walks chatBeans.data in order and
     * acts on the first entry it can handle. Types 1, 2 and 4 always stop the walk. Type 3 stops
     * it only when it opens the chat or shows its prompt, so when the prompt count is 2 or more,
     * or the app is missing, the next entry is tried. Types other than 1 to 4 are skipped.
     */
    private void connectUs() {
        if (orderDetails != null && orderDetails.data != null && orderDetails.data.trade != null) {
            FireBaseUtil.getInstance(mActivity).orderDetailMeiQia("" + orderDetails.data.trade.tradeId, "" + orderDetails.data.trade.totalUSD);
        }
        if (chatBeans != null && chatBeans.data.size() > 0) {
            int length = chatBeans.data.size();
            for (int i = 0; i < length; i++) {
                if (chatBeans.data.get(i).type == 1) { //美洽
                    // Opens the MQ chat screen with the order-number text from the header
                    // pre-filled as a message.
                    startActivity(new MQIntentBuilder(this)
                            .setPreSendTextMessage("" + tv_order_num.getText().toString())
                            .build());
                    break;
                } else if (chatBeans.data.get(i).type == 2) {//普通H5
                    // Opens the entry's url in the in-app web screen unchanged.
                    startAct(WebActivity.class, new String[][]{{"url", chatBeans.data.get(i).url}});
                    break;
                } else if (chatBeans.data.get(i).type == 3) {//WhatsApp
                    // A stored count of cancelled prompts. From 2 on, this entry is skipped
                    // without a prompt. Confirming removes the key, which restores the prompt.
                    if (PreferencesUtils.getInt(mContext, IntentKey.whatsapp_number, 0) < 2) {
                        // The chat opens through the app with package name com.whatsapp; if it is
                        // not installed, a toast is shown further down.
                        if (Utils.isAppInstalled("com.whatsapp")) {
                            if (chatBeans.data.get(i).showTips) {
                                final SureAndCancelDialogUtil sureAndCancelDialogUtil = new SureAndCancelDialogUtil(this);
                                sureAndCancelDialogUtil.showDialog();
                                sureAndCancelDialogUtil.setShowLogo(true);
                                // The prompt title is the entry's tips and time on two lines.
                                sureAndCancelDialogUtil.setTitles(chatBeans.data.get(i).tips + "\n" + chatBeans.data.get(i).time);
                                sureAndCancelDialogUtil.setSureandCancalText(getString(R.string.str_set_our_contact), mActivity.getResources().getString(R.string.cancel));
                                // The loop index is copied so the dialog callback reads the same
                                // entry after the loop has exited.
                                final int finalI = i;
                                sureAndCancelDialogUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                                    @Override
                                    public void onSure(View v, int type, long time) {
                                        // 重置提示次数
                                        PreferencesUtils.Remove(mContext, IntentKey.whatsapp_number);
                                        FireBaseUtil.getInstance(mContext).confirm_whatsapp("open");
                                        // Reports the opt-in to the server; its response is not
                                        // used to decide whether the chat opens.
                                        setWhatsAppOff();
                                        try {
                                            // Only the first phone number of the entry is used; an
                                            // empty phone list opens nothing.
                                            if (null != chatBeans.data && null != chatBeans.data.get(finalI) && chatBeans.data.get(finalI).phone.size() > 0) {
                                                String contact = chatBeans.data.get(finalI).phone.get(0);
                                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                                if (TextUtils.isEmpty(chatBeans.data.get(finalI).content)) {
                                                    // The chat link is built by concatenation: url +
                                                    // phone + "&text=" + encoded content. With no content,
                                                    // a single space is sent as the text.
                                                    sendIntent.setData(Uri.parse(chatBeans.data.get(finalI).url + contact + "&text= "));
                                                } else {
                                                    sendIntent.setData(Uri.parse(chatBeans.data.get(finalI).url + contact + "&text=" + Uri.encode(chatBeans.data.get(finalI).content)));
                                                }
                                                startActivity(sendIntent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The cancel path raises the stored count: 0 becomes 1, and
                                    // any other n becomes n + 1. Starting from 0, two cancels
                                    // reach 2, and the prompt stops being offered.
                                    @Override
                                    public void onSure(View v) {
                                        FireBaseUtil.getInstance(mContext).confirm_whatsapp("close");
                                        if (PreferencesUtils.getInt(mContext, IntentKey.whatsapp_number, 0) == 0) {
                                            PreferencesUtils.putInt(mContext, IntentKey.whatsapp_number, 1);
                                        } else {
                                            PreferencesUtils.putInt(mContext, IntentKey.whatsapp_number, PreferencesUtils.getInt(mContext, IntentKey.whatsapp_number) + 1);
                                        }
                                    }
                                }, 0, 0);
                                break;
                            }
                            // With showTips false, the chat opens at once without a prompt and
                            // without changing the count.
                            FireBaseUtil.getInstance(mContext).confirm_whatsapp("open");
                            setWhatsAppOff();
                            try {
                                if (null != chatBeans.data && null != chatBeans.data.get(i) && chatBeans.data.get(i).phone.size() > 0) {
                                    String contact = chatBeans.data.get(i).phone.get(0);
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    if (TextUtils.isEmpty(chatBeans.data.get(i).content)) {
                                        sendIntent.setData(Uri.parse(chatBeans.data.get(i).url + contact + "&text= "));
                                    } else {
                                        sendIntent.setData(Uri.parse(chatBeans.data.get(i).url + contact + "&text=" + Uri.encode(chatBeans.data.get(i).content)));
                                    }
                                    startActivity(sendIntent);
                                }
                                // Stops the walk whether or not the link was opened, and also
                                // after any exception.
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        } else {
                            // The toast is shown, but the loop does not break, so the next chat
                            // entry may still act.
                            ToastUtils.showShort(StringUtils.getString(R.string.str_please_install, StringUtils.getString(R.string.str_whatsapp)));
                        }
                    }
                } else if (chatBeans.data.get(i).type == 4) {//专属客服
                    // The tracking parameters are joined with "&" when the url already has a "?",
                    // and with "?" otherwise. Example: a url ending in "/chat" becomes
                    // "/chat?from=trade&sys_equipment=<brand> <model>&tradeId=<id>", with the
                    // intent id, not OrderNo.
                    if (!TextUtils.isEmpty(chatBeans.data.get(i).url) && chatBeans.data.get(i).url.contains("?")) {
                        startAct(WebActivity.class, new String[][]{{"url", chatBeans.data.get(i).url + "&from=trade&sys_equipment=" + Build.BRAND + " " + Build.MODEL + "&tradeId=" + id}});
                    } else {
                        startAct(WebActivity.class, new String[][]{{"url", chatBeans.data.get(i).url + "?from=trade&sys_equipment=" + Build.BRAND + " " + Build.MODEL + "&tradeId=" + id}});
                    }
                    break;
                }
            }

        }
    }

    /**
     * Sends the confirmation for the loaded trade and, on success, updates the button locally
     * instead of reloading the order.
     */
    private void confirm() {//订单确认
        if (orderDetails == null)
            return;
        // A loading dialog covers the request; the observer dismisses it.
        showLoadingDialog();
        Map<String, String> options = new HashMap<>();
        options.put("trade_id", orderDetails.data.trade.tradeId);
        Observer<Base> confirmTradeObserver = new Observer<Base>() {
            @Override
            public void onCompleted() {
                // The loading dialog is dismissed in onCompleted, or in onError when that comes
                // instead.
                dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
                ToastsUtils.ShowErrorString(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onNext(Base base) {
                // error 0 stores confirm = 1 in the cached response and draws the same disabled
                // "confirmed" state that getdata uses for 1. Any other error shows the server
                // message and leaves the button enabled.
                if (base.error == 0) {
                    orderDetails.data.trade.confirm = 1;
                    tvOrderConfirm.setVisibility(View.VISIBLE);
                    tvOrderConfirm.setEnabled(false);
                    tvOrderConfirm.setBackgroundResource(R.drawable.btn_bg29);
                    tvOrderConfirm.setText(getResources().getString(R.string.order_confirmed));
                    ToastsUtils.ShowToastString(getApplicationContext(), base.message);
                } else {
                    ToastsUtils.ShowErrorString(getApplicationContext(), base.message);
                }
            }
        };
        StoreApi.getInstance(this).confirmTrade(options).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(confirmTradeObserver);
    }

    /**
     * Cancels the trade. cancelId is a cancel-reason id from the dialog. When empty, it is left
     * out of the request entirely.
     */
    private void tradeCancel(String tradeId, String cancelId) {// 取消订单
        // Both the dialog path and the direct path of the cancel button end here, with OrderNo as
        // tradeId.
        Map<String, String> options = new HashMap<>();
        options.put("trade_id", tradeId);
        if (!TextUtils.isEmpty(cancelId)) {
            options.put("cancelId", cancelId);
        }
        StoreApi.getInstance(mContext).tradeCancel(options).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<BaseBean<CancelOrderDetailBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastsUtils.ShowErrorString(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onNext(BaseBean<CancelOrderDetailBean> base) {
                // A null response is ignored, with no reload and no message.
                if (base == null) {
                    return;
                }
                CancelOrderDetailBean cancelOrderDetailBean = base.data;
                // error 1 with errorType 1 shows the server message in a two-button dialog. The
                // first button does nothing more; the second, through the one-argument onSure,
                // opens connectUs.
                if (base.error == 1 && cancelOrderDetailBean != null && cancelOrderDetailBean.errorType == 1) {
                    final SureAndCancelDialogUtil sureAndCancelDialogUtil = new SureAndCancelDialogUtil(UserOrderDetailsActivity.this);
                    sureAndCancelDialogUtil.showDialog();
                    sureAndCancelDialogUtil.setTitles(base.message);
                    sureAndCancelDialogUtil.setSureandCancalText(UserOrderDetailsActivity.this.getString(R.string.str_i_got_it_new), UserOrderDetailsActivity.this.getString(R.string.str_set_our_contact));
                    sureAndCancelDialogUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                        @Override
                        public void onSure(View v, int type, long time) {
                        }

                        @Override
                        public void onSure(View v) {
                            connectUs();
                        }
                    }, 0, 0);
                } else if (base.error == 0) {
                    FireBaseUtil.getInstance(mContext).accountClickCancelOrder("" + OrderNo);
                    final SureAndCancelDialogUtil sureAndCancelDialogUtil = new SureAndCancelDialogUtil(UserOrderDetailsActivity.this);
                    sureAndCancelDialogUtil.showDialog();
                    sureAndCancelDialogUtil.setTitles(base.message);
                    sureAndCancelDialogUtil.setSureandCancalText(UserOrderDetailsActivity.this.getString(R.string.str_i_got_it_new), "");
                    sureAndCancelDialogUtil.setButton(false);
                    sureAndCancelDialogUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                        @Override
                        public void onSure(View v, int type, long time) {
                            sureAndCancelDialogUtil.dismiss();
                        }

                        @Override
                        public void onSure(View v) {
                            connectUs();
                        }
                    }, 0, 0);
                    getdata();
                } else {
                    // Any other result toasts the server message and still reloads the order.
                    Toast.makeText(mContext, base.message, Toast.LENGTH_SHORT).show();
                    getdata();
                }
            }
        });
    }

    /**
     * 拍照上传银行回执
     */
    private String mFilePath;

    private void showCamera() {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!file.exists()) {
            file.mkdir();
        }
        // Millisecond timestamps keep each shot in its own file.
        mFilePath = file.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".png";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果在Android7.0以上,使用FileProvider获取Uri
            uri = FileProvider.getUriForFile(mContext, ImagePickerProvider.getFileProviderName(mContext), new File(mFilePath));
        } else {
            uri = Uri.fromFile(new File(mFilePath));
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Passes the "outputFormat" extra as the text form of CompressFormat.PNG for the camera
        // app.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 10001);
    }

    /**
     * Paths returned by the gallery picker under "selectItems".
     */
    private ArrayList<String> mImagePaths;
    /**
     * Path of the rescaled camera image; saveCroppedImage sets it, or sets it to null on failure.
     */
    String newFilePaths;

    /**
     * Handles two returns, both only when resultCode is RESULT_OK. REQUEST_SELECT_PHOTO carries a
     * "selectItems" list of picked paths. 10001 means the camera wrote to mFilePath. Both go on to
     * UpdatePhotoAct with this order's id and "into" set to "1".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selected paths are joined with no separator into one "url". The picker was opened
        // with 1, so a single path is expected. The stored "transId" preference goes along as
        // "trans_id" only on this branch.
        if (requestCode == Utils.REQUEST_SELECT_PHOTO && resultCode == RESULT_OK) {
            mImagePaths = data.getStringArrayListExtra("selectItems");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mImagePaths.size(); i++) {
                sb.append(mImagePaths.get(i));
            }
            String transId = PreferencesUtils.getString(mContext, "transId");
            if (id != null) {
                String[][] keyvalues = new String[][]{
                        {"url", sb.toString()},
                        {"id", "" + id},
                        {"into", "1"},
                        {"trans_id", transId}
                };
                startAct(UpdatePhotoAct.class, keyvalues);
            }
        } else if (requestCode == 10001 && resultCode == RESULT_OK) {
            // The camera file at mFilePath is downscaled by getimage, then written again as a new
            // PNG, and only that new path goes to UpdatePhotoAct.
            Bitmap newBitmap = getimage(mFilePath);
            saveCroppedImage(newBitmap);
            // newFilePaths is filled by saveCroppedImage just above. The check stops the hand-off
            // when it could not write the file.
            if (newFilePaths == null) {
                return;
            }
            String[][] keyvalues = new String[][]{
                    {"url", newFilePaths},
                    {"id", "" + id},
                    {"into", "1"}
            };
            startAct(UpdatePhotoAct.class, keyvalues);
        }
    }

    /**
     * Writes the bitmap as PNG to a new timestamped file in a fixed folder on external storage.
     * Android's PNG encoder is lossless and ignores the quality value of 50.
     */
    private void saveCroppedImage(Bitmap bmp) {
        File file = new File(Environment.getExternalStorageDirectory(), "FanMart");
        if (!file.exists()) {
            file.mkdir();
        }
        // The path is assigned before the file is created. If writing fails, newFilePaths is
        // cleared again, so nothing is handed on.
        newFilePaths = file.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".png";
        File myCaptureFile = new File(newFilePaths);
        try {
            // Creates the empty file first; an IOException from here or from writing clears
            // newFilePaths.
            myCaptureFile.createNewFile();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(myCaptureFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                newFilePaths = null;
                return;
            }
            bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            newFilePaths = null;
        }
    }

    /**
     * Decodes an image at a reduced size. A bounds-only pass reads width and height, then a sample
     * factor is chosen against 720 for wider images and 1280 for taller ones. Example: 4000x3000
     * gives (int)(4000 / 720) = 5; 3000x4000 gives (int)(4000 / 1280) = 3. The platform documents
     * that the decoder may round the factor down to a power of two. Square images keep factor 1.
     */
    public static Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1280f;
        float ww = 720f;
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);
    }

    /**
     * Encodes the bitmap to PNG bytes in memory and decodes them into a new bitmap. PNG is
     * lossless, so the quality value 40 does not change the pixels.
     */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 40;
        bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);// 质量压缩方法，把压缩后的数据存放到baos中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /***
     * 再次购买
     */
    private void reOrder() {
        // Sends the intent id as trade_id to put this order's items back into the cart.
        Map<String, String> options = new HashMap<>();
        options.put("trade_id", id);
        StoreApi.getInstance(mContext).reOrder(options).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<OrderBeans>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any transport error shows a generic network message rather than the exception
                // text.
                ToastsUtils.ShowErrorString(mActivity, mActivity.getResources().getString(R.string.net_error_tip));
            }

            @Override
            public void onNext(OrderBeans base) {
                // On success, logs the event and offers a jump to the cart; only the
                // three-argument onSure callback opens it.
                if (base != null && base.error == 0) {
                    FireBaseUtil.getInstance(mContext).accountClickRepurchase("" + OrderNo);
                    final SureAndCancelDialogUtil sureAndCancelDialogUtil = new SureAndCancelDialogUtil(mActivity);
                    sureAndCancelDialogUtil.showDialog();
                    sureAndCancelDialogUtil.setTitles(getResources().getString(R.string.str_add_success));
                    sureAndCancelDialogUtil.setSureandCancalText(getResources().getString(R.string.str_to_shopcart), getResources().getString(R.string.cancel));
                    sureAndCancelDialogUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                        @Override
                        public void onSure(View v, int type, long time) {
                            startAct(CartActivity.class);
                        }

                        @Override
                        public void onSure(View v) {

                        }
                    }, 0, 0);
                } else if (base != null && base.error == 1 && base.data != null) {
                    // error 1 with isForbidden shows the server message in a dialog with centred
                    // content and a single "got it" button; without isForbidden it is shown as an
                    // error toast.
                    if (base.data.isForbidden) {
                        SureAndCancelDialogUtil dialog = new SureAndCancelDialogUtil(mActivity);
                        dialog.show();
                        dialog.setTitledes("" + base.message);
                        dialog.setButton(false);
                        dialog.setSureandCancalText(AppUtils.getString(mActivity, R.string.str_i_got_it), AppUtils.getString(mActivity, R.string.cancel));
                        dialog.setContentCenter();
                    } else {
                        ToastsUtils.ShowErrorString(mActivity, base.message);
                    }
                } else {
                    ToastsUtils.ShowErrorString(mActivity, base.message);
                }
            }
        });
    }

    /***
     * 用于在线聊天
     */
    private void getChatTypes() {
        // Asks for the available chat channels with no parameters. Only a successful result is
        // stored, and errors are ignored, so chatBeans stays null and the contact button then does
        // nothing.
        HashMap<String, String> options = new HashMap<>();
        StoreApi.getInstance(mContext).getChatTypes(options).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<ChatBeans>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ChatBeans chatBeans) {
                // Replaces the field with each delivered result; connectUs reads whichever value
                // is current when tapped.
                UserOrderDetailsActivity.this.chatBeans = chatBeans;
            }
        });
    }

    /***
     * 提交 is_whats_app 标记
     */
    private void setWhatsAppOff() {
        // Sends is_whats_app = "true" to the server when a chat is opened through the type 3
        // entry; the response does not change anything on screen, and any exception while building
        // the call is only printed.
        try {
            Map<String, String> options = new HashMap<>();
            options.put("is_whats_app", true + "");
            MyObserverV2<whatsAppOff> mCallback = new MyObserverV2<whatsAppOff>(this, main) {
                @Override
                public void onSuccess(whatsAppOff off) {
                    if (off != null && off.error == 0) {
                        whatsAppOff.pushWhats data = off.data;
                    }
                }

                @Override
                public void onFail(Throwable e) {

                }

                @Override
                public void onRetry() {

                }
            };
            StoreApi.getInstance(this).whatsAppOff(options)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(mCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
