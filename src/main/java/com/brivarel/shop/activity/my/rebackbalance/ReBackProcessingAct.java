/*
 * Shows cashback orders in four swipeable pages, either for the user's own orders or for their
 * team's, with a row of four tabs kept in step with the pager. onCreate builds the four pages for
 * the "mine" list, then rebuilds them for "team" when the launching intent asks for it; the two
 * title buttons later rebuild them the same way. Every page change, by swipe or by tab click, ends
 * in curPosition, which recolours the tabs and logs an analytics event chosen by title_type. A
 * chat-types request started in onCreate fills chatBeans, which the top-right icon reads to open
 * support through the chat SDK, a web page or WhatsApp.
 */
package com.brivarel.shop.activity.my.rebackbalance;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivarel.shop.R;
import com.brivarel.shop.activity.BaseActivity;
import com.brivarel.shop.activity.WebActivity;
import com.brivarel.shop.adapter.homeadapter.HomePagerAdapter;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.ChatBeans;
import com.brivarel.shop.bean.whatsappoff.whatsAppOff;
import com.brivarel.shop.fragment.rebackbalance.ReBackProcessingFrag;
import com.brivarel.shop.utils.FireBaseUtil;
import com.brivarel.shop.utils.IntentKey;
import com.brivarel.shop.utils.PreferencesUtils;
import com.brivarel.shop.utils.SureAndCancelDialogUtil;
import com.brivarel.shop.utils.Utils;
import com.brivarel.shop.utils.util_ywj.StringUtils;
import com.brivarel.shop.utils.util_ywj.ToastUtils;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import rx.Observer;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//cashback order processing
public class ReBackProcessingAct extends BaseActivity {

    /**
     * The four tab rows ll_all, ll_unpay, ll_hacedpay and ll_fail stand for pager indices 0 to 3
     * in that order; curPosition gives exactly one of them the theme background as the selected
     * tab.
     */
    @BindView(R.id.ll_all)
    LinearLayout ll_all;
    @BindView(R.id.ll_unpay)
    LinearLayout ll_unpay;
    @BindView(R.id.ll_hacedpay)
    LinearLayout ll_hacedpay;
    @BindView(R.id.ll_fail)
    LinearLayout ll_fail;
    /**
     * title_recent selects the own list ("mine") and title_recent_right the team list ("team");
     * whichever is chosen is drawn in app_theme_color3 and the other in text_color20.
     */
    @BindView(R.id.title_recent)
    TextView title_recent;
    @BindView(R.id.title_recent_right)
    TextView title_recent_right;
    /**
     * Each tab has a price view, filled with an amount by setTitles, and a name view for its
     * label; on the selected tab curPosition turns both white.
     */
    @BindView(R.id.tv_my_order_all_price)
    TextView tv_my_order_all_price;
    @BindView(R.id.tv_my_order_all_name)
    TextView tv_my_order_all_name;
    @BindView(R.id.tv_my_order_unpay_price)
    TextView tv_my_order_unpay_price;
    @BindView(R.id.tv_my_order_unpay_name)
    TextView tv_my_order_unpay_name;
    @BindView(R.id.tv_my_order_hacedpay_price)
    TextView tv_my_order_hacedpay_price;
    @BindView(R.id.tv_my_order_hacedpay_name)
    TextView tv_my_order_hacedpay_name;

    /**
     * Page order is fixed: index 0 all, 1 ongoing, 2 active, 3 failure. The tab clicks,
     * curPosition and setTitles all rely on the same four indices.
     */
    List<Fragment> fragments;
    /**
     * One adapter instance lives for the whole activity and is handed the same fragments list each
     * time that list is emptied and refilled.
     */
    HomePagerAdapter homePagerAdapter;

    @BindView(R.id.tv_my_order_fail_price)
    TextView tv_my_order_fail_price;
    @BindView(R.id.tv_my_order_fail_name)
    TextView tv_my_order_fail_name;
    /**
     * The page-change listener added once in onCreate is how swipes and page-changing
     * setCurrentItem calls reach curPosition.
     */
    @BindView(R.id.vp_my_order)
    ViewPager vp_my_order;
    List<String> mTitles = null;
    @BindView(R.id.title_r)
    ImageView title_r;

    /**
     * Null until the chat-types reply arrives; the top-right icon handler reads it to pick a
     * support channel.
     */
    private ChatBeans chatBeans = null;

    /**
     * Fills the four tabs from one list in pager order: entry 0 goes to "all", 1 to not yet
     * received, 2 to credited and 3 to expired, and each label is reset from string resources at
     * the same time.
     */
    public void setTitles(List<String> titles) {
        if (titles == null) {
            return;
        }
        // Only a list of exactly four entries is applied, so the tabs are always updated as a
        // complete set or not at all.
        if (titles.size() != 4) {
            return;
        }
        int size = titles.size();
        // For example ["10", "3", "5", "2"] shows 10 on the all tab, 3 on the not-yet-received
        // tab, 5 on credited and 2 on expired.
        for (int i = 0; i < size; i++) {
            switch (i) {
                case 0:
                    //全部
                    tv_my_order_all_price.setText(titles.get(i));
                    tv_my_order_all_name.setText(mContext.getResources().getString(R.string.all));
                    break;
                case 1:
                    //未收入
                    tv_my_order_unpay_price.setText(titles.get(i));
                    tv_my_order_unpay_name.setText(mContext.getResources().getString(R.string.str_unhave_income));
                    break;
                case 2:
                    //已入帐
                    tv_my_order_hacedpay_price.setText(titles.get(i));
                    tv_my_order_hacedpay_name.setText(mContext.getResources().getString(R.string.str_credited));
                    break;
                case 3:
                    //已失效
                    tv_my_order_fail_price.setText(titles.get(i));
                    tv_my_order_fail_name.setText(mContext.getResources().getString(R.string.str_expired));
                    break;
            }
        }
    }

    /**
     * Either "mine" or "team"; it is passed to each new page fragment and decides which analytics
     * event curPosition logs. It starts as "mine" and is changed by the intent extra or by the two
     * title buttons.
     */
    private String title_type = "mine";
    @BindView(R.id.fl_back)
    FrameLayout fl_back;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before ButterKnife.bind, which looks up every @BindView
        // field in it; the bound views are null until then.
        setContentView(R.layout.act_reback_balance);
        ButterKnife.bind(this);


        // The request runs in the background, and until its reply arrives the top-right support
        // icon does nothing.
        getChatTypes();

        fragments = new ArrayList<>();
        // The page listener is added only after the adapter, so opening on page 0 never reaches
        // curPosition; the own-list "all" event is therefore logged here directly.
        FireBaseUtil.getInstance(mContext).account_cashback_myorder("all");
        //创建适配器
        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        // getInstance takes the list kind first and the page filter second; the four filters are
        // added in the same index order the tabs and curPosition use.
        ReBackProcessingFrag instance = ReBackProcessingFrag.getInstance(title_type,"all");
        fragments.add(instance);
        instance = ReBackProcessingFrag.getInstance(title_type,"ongoing");
        fragments.add(instance);
        instance = ReBackProcessingFrag.getInstance(title_type,"active");
        fragments.add(instance);
        instance = ReBackProcessingFrag.getInstance(title_type,"failure");
        fragments.add(instance);
        homePagerAdapter.setList(fragments);
        //设置ViewPager适配器
        vp_my_order.setAdapter(homePagerAdapter);
        //设置ViewPager最大缓存的页面个数
        vp_my_order.setOffscreenPageLimit(2);
        //监听ViewPager切换页面
        vp_my_order.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for any setCurrentItem call that actually changes the page,
                // which is how tab clicks get their highlighting and event.
                curPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A "title_type" extra of "team" opens the screen on the team list instead of the own list
        // already built above.
        if (getIntent()!=null){
            if (getIntent().getStringExtra("title_type")!=null){
                title_type = getIntent().getStringExtra("title_type");
                if (title_type!=null && title_type.equals("team")){
                    title_type = "team";
                    FireBaseUtil.getInstance(mContext).account_cashback_teamorder("all");
                    // The same list and adapter are reused: the list is emptied and refilled with
                    // team pages, then the adapter is set on the pager again.
                    fragments.clear();
                    //创建适配器
                    instance = ReBackProcessingFrag.getInstance(title_type,"all");
                    fragments.add(instance);
                    instance = ReBackProcessingFrag.getInstance(title_type,"ongoing");
                    fragments.add(instance);
                    instance = ReBackProcessingFrag.getInstance(title_type,"active");
                    fragments.add(instance);
                    instance = ReBackProcessingFrag.getInstance(title_type,"failure");
                    fragments.add(instance);
                    homePagerAdapter.setList(fragments);
                    //设置ViewPager适配器
                    vp_my_order.setAdapter(homePagerAdapter);
                    //设置ViewPager最大缓存的页面个数
                    vp_my_order.setOffscreenPageLimit(2);
                    // Called directly because the pager is already on page 0, where
                    // setCurrentItem(0) alone raises no page-selected event.
                    curPosition(0);
                    vp_my_order.setCurrentItem(0);

                    // Marks the team button as the chosen one, matching what the
                    // title_recent_right click does.
                    title_recent.setTextColor(getResources().getColor(R.color.text_color20));
                    title_recent_right.setTextColor(getResources().getColor(R.color.app_theme_color3));
                }
            }
        }

    }

    /**
     * One handler serves the back button, the four tabs, the two list buttons and the support
     * icon; ButterKnife wires each listed id to it.
     */
    @OnClick({R.id.fl_back,R.id.ll_all, R.id.ll_unpay, R.id.ll_fail, R.id.ll_hacedpay,R.id.title_r,
            R.id.title_recent,R.id.title_recent_right})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                onBackPressed();
                break;
            case R.id.ll_all:
                // curPosition is called here only when the pager is already on that page and so
                // raises no page-selected event; otherwise onPageSelected calls it.
                if (vp_my_order.getCurrentItem() == 0) curPosition(0);
                vp_my_order.setCurrentItem(0);
                break;
            case R.id.ll_unpay:
                if (vp_my_order.getCurrentItem() == 1) curPosition(1);
                vp_my_order.setCurrentItem(1);
                break;
            case R.id.ll_hacedpay:
                if (vp_my_order.getCurrentItem() == 2) curPosition(2);
                vp_my_order.setCurrentItem(2);
                break;
            case R.id.ll_fail:
                if (vp_my_order.getCurrentItem() == 3) curPosition(3);
                vp_my_order.setCurrentItem(3);
                break;
            // Rebuilds all four pages for the own list even when it is already shown, so tapping
            // it always returns the pager to page 0 with new fragments.
            case R.id.title_recent:
                title_type = "mine";
                fragments.clear();
                //创建适配器
                ReBackProcessingFrag instance = ReBackProcessingFrag.getInstance(title_type,"all");
                fragments.add(instance);
                instance = ReBackProcessingFrag.getInstance(title_type,"ongoing");
                fragments.add(instance);
                instance = ReBackProcessingFrag.getInstance(title_type,"active");
                fragments.add(instance);
                instance = ReBackProcessingFrag.getInstance(title_type,"failure");
                fragments.add(instance);
                homePagerAdapter.setList(fragments);
                //设置ViewPager适配器
                vp_my_order.setAdapter(homePagerAdapter);
                //设置ViewPager最大缓存的页面个数
                vp_my_order.setOffscreenPageLimit(2);
                // Called directly so the tabs and the own-list "all" event update even when the
                // pager stays on page 0 and raises no page-selected event.
                curPosition(0);
                vp_my_order.setCurrentItem(0);

                title_recent.setTextColor(getResources().getColor(R.color.app_theme_color3));
                title_recent_right.setTextColor(getResources().getColor(R.color.text_color20));

                break;
            // Same steps as the own-list case with "team", and the two button colours swapped.
            case R.id.title_recent_right:
                title_type = "team";
                fragments.clear();
                //创建适配器
                instance = ReBackProcessingFrag.getInstance(title_type,"all");
                fragments.add(instance);
                instance = ReBackProcessingFrag.getInstance(title_type,"ongoing");
                fragments.add(instance);
                instance = ReBackProcessingFrag.getInstance(title_type,"active");
                fragments.add(instance);
                instance = ReBackProcessingFrag.getInstance(title_type,"failure");
                fragments.add(instance);
                homePagerAdapter.setList(fragments);
                //设置ViewPager适配器
                vp_my_order.setAdapter(homePagerAdapter);
                //设置ViewPager最大缓存的页面个数
                vp_my_order.setOffscreenPageLimit(2);
                curPosition(0);
                vp_my_order.setCurrentItem(0);

                title_recent.setTextColor(getResources().getColor(R.color.text_color20));
                title_recent_right.setTextColor(getResources().getColor(R.color.app_theme_color3));

                break;
            case R.id.title_r:
                // Does nothing until getChatTypes has returned data, because chatBeans stays null
                // until then. Types 1, 2 and 4 stop at the first matching entry.
                if (chatBeans != null && chatBeans.data.size()>0) {
                    // Entries are checked in list order and the first one acted on ends the scan.
                    // A type-3 entry that was dismissed twice, or found with WhatsApp not
                    // installed, lets the scan go on to later entries.
                    int size = chatBeans.data.size();
                    for (int i = 0; i < size; i++) {
                        if (chatBeans.data.get(i).type == 1) {
                            // Type 1 opens the chat SDK's own conversation screen, built by
                            // MQIntentBuilder with no extra settings.
                            Intent intent = new MQIntentBuilder(ReBackProcessingAct.this).build();

                            startActivity(intent);
                            break;
                        } else if (chatBeans.data.get(i).type == 2) {
                            // Type 2 opens the entry's url unchanged in WebActivity as the "url"
                            // extra.
                            startAct(WebActivity.class, new String[][]{
                                    {"url", chatBeans.data.get(i).url}
                            });
                            break;
                        } else if (chatBeans.data.get(i).type == 3) {
                            // whatsapp_number counts how often the user took the dismiss button of
                            // the dialog below; at 2 or more this entry is skipped. Confirming
                            // removes the key, so the next read gives the default 0 and the count
                            // starts over.
                            int whatsapp_num = PreferencesUtils.getInt(mContext, IntentKey.whatsapp_number, 0);
                            if (whatsapp_num < 2) {
                                // Checked by the WhatsApp package name; when it is absent a toast
                                // asks the user to install it and the scan moves on.
                                if (Utils.isAppInstalled("com.whatsapp")) {
                                    // With showTips the user first sees a dialog with the entry's
                                    // tips and time on two lines, and the chat opens only from its
                                    // confirm button.
                                    if (chatBeans.data.get(i).showTips) {
                                        SureAndCancelDialogUtil sureAndCancelDialogUtil = new SureAndCancelDialogUtil(ReBackProcessingAct.this);
                                        sureAndCancelDialogUtil.showDialog();
                                        sureAndCancelDialogUtil.setShowLogo(true);
                                        sureAndCancelDialogUtil.setTitles(chatBeans.data.get(i).tips + "\n" + chatBeans.data.get(i).time);
                                        sureAndCancelDialogUtil.setSureandCancalText(getString(R.string.str_set_our_contact), mActivity.getResources().getString(R.string.cancel));
                                        // The loop index is copied into an effectively final local
                                        // so the listener, which runs later when the dialog is
                                        // answered, can read the same entry.
                                        int finalI = i;
                                        sureAndCancelDialogUtil.setDialogListener(new SureAndCancelDialogUtil.DialogListener() {
                                            @Override
                                            public void onSure(View view) {
                                                //点击取消
                                                FireBaseUtil.getInstance(mContext).confirm_whatsapp("close");
                                                int whatsapp_num = PreferencesUtils.getInt(mContext, IntentKey.whatsapp_number, 0);
                                                // Counter step: 0 becomes 1 and any other n becomes
                                                // n+1; for example a second dismissal turns 1 into
                                                // 2, after which this entry no longer opens the
                                                // dialog.
                                                if (whatsapp_num == 0) {
                                                    PreferencesUtils.putInt(mContext, IntentKey.whatsapp_number, 1);
                                                } else {
                                                    whatsapp_num = PreferencesUtils.getInt(mContext, IntentKey.whatsapp_number);
                                                    PreferencesUtils.putInt(mContext, IntentKey.whatsapp_number, whatsapp_num + 1);

                                                }
                                            }

                                            @Override
                                            public void onSure(View view, int postion, long id) {
                                                //点击确定
                                                PreferencesUtils.Remove(mContext, IntentKey.whatsapp_number);
                                                // With the count removed above, the choice is logged
                                                // and then sent to the server through setWhatsAppOff
                                                // before the chat link is built.
                                                FireBaseUtil.getInstance(mContext).confirm_whatsapp("open");
                                                setWhatsAppOff();
                                                String number;
                                                try {
                                                    // Only the first phone number is used and an entry
                                                    // with no numbers opens nothing; any exception from
                                                    // the lookups or from startActivity is printed and
                                                    // swallowed.
                                                    if (chatBeans.data != null && chatBeans.data.get(finalI) != null
                                                            && chatBeans.data.get(finalI).phone.size() > 0) {
                                                        number = chatBeans.data.get(finalI).phone.get(0);

                                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                                        if (TextUtils.isEmpty(chatBeans.data.get(finalI).content)) {
                                                            // The link is the entry url followed directly by the
                                                            // number and a text parameter, the content encoded. For
                                                            // url "U", number "N" and content "hi", the link is
                                                            // "UN&text=hi".
                                                            // Empty content gives "UN&text= ", with a single
                                                            // space.
                                                            String url = chatBeans.data.get(finalI).url + number + "&text= ";
                                                            sendIntent.setData(Uri.parse(url));
                                                        } else {
                                                            // Uri.encode percent-escapes the content, so spaces
                                                            // and symbols in the message cannot break the query
                                                            // string.
                                                            String url = chatBeans.data.get(finalI).url + number + "&text=" + Uri.encode(chatBeans.data.get(finalI).content);
                                                            sendIntent.setData(Uri.parse(url));
                                                        }
                                                        startActivity(sendIntent);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }, 0, 0L);
                                        // Leaves the loop as soon as the dialog is shown;
                                        // everything after that happens in the listener.
                                        break;

                                    } else {
                                        //have no tips
                                        FireBaseUtil.getInstance(mContext).confirm_whatsapp("open");
                                        setWhatsAppOff();
                                        String number;
                                        try {
                                            if (chatBeans.data != null && chatBeans.data.get(i) != null
                                                    && chatBeans.data.get(i).phone.size() > 0) {
                                                number = chatBeans.data.get(i).phone.get(0);

                                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                                if (TextUtils.isEmpty(chatBeans.data.get(i).content)) {
                                                    String url = chatBeans.data.get(i).url + number + "&text= ";
                                                    sendIntent.setData(Uri.parse(url));
                                                } else {
                                                    String url = chatBeans.data.get(i).url + number + "&text=" + Uri.encode(chatBeans.data.get(i).content);
                                                    sendIntent.setData(Uri.parse(url));
                                                }
                                                startActivity(sendIntent);
                                            }
                                            // Both the try and the catch end the scan, so a
                                            // failure on this entry never falls through to later
                                            // entries.
                                            break;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            break;
                                        }
                                    }
                                } else {
                                    // The message is the install prompt with the WhatsApp name
                                    // filled in from resources.
                                    ToastUtils.showShort(StringUtils.getString(R.string.str_please_install,
                                            StringUtils.getString(R.string.str_whatsapp)));
                                }

                            }
                        } else if (chatBeans.data.get(i).type ==4){
                            // Adds the source and device fields as a new query when the url has no
                            // "?" (or is empty), otherwise appends them to the existing one; for
                            // url "U?a=1" the result is "U?a=1&from=customer&sys_equipment="
                            // followed by the device brand, a space and the model.
                            if (TextUtils.isEmpty(chatBeans.data.get(i).url)|| !chatBeans.data.get(i).url.contains("?")) {
                                startAct(WebActivity.class, new String[][]{
                                        {"url", chatBeans.data.get(i).url+"?from=customer&sys_equipment="+ Build.BRAND+" "+Build.MODEL}
                                });
                            }else {
                                startAct(WebActivity.class, new String[][]{
                                        {"url", chatBeans.data.get(i).url+"&from=customer&sys_equipment="+ Build.BRAND+" "+Build.MODEL}
                                });
                            }
                            // A type-4 entry always ends the scan, whichever form of the url was
                            // built.
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Applies the selected look to one tab and the plain look to the other three, then logs a
     * cashback event for the own or team list. Positions outside 0 to 3 change nothing. It is
     * reached from onPageSelected, and directly wherever the page does not change and so no event
     * would fire.
     */
    private void curPosition(int position) {
        switch (position) {
            case 0:
                //全部
                if (title_type.equals("mine")) {
                    FireBaseUtil.getInstance(mContext).account_cashback_myorder("all");
                } else {
                    FireBaseUtil.getInstance(mContext).account_cashback_teamorder("all");
                }

                // Selected tab: theme background with white price and label. The other tabs: white
                // background, theme-coloured price and textview_color7 label.
                tv_my_order_all_price.setTextColor(getResources().getColor(R.color.white));
                tv_my_order_all_name.setTextColor(getResources().getColor(R.color.white));
                ll_all.setBackgroundResource(R.color.app_theme_color3);

                ll_unpay.setBackgroundResource(R.color.white);
                ll_hacedpay.setBackgroundResource(R.color.white);
                ll_fail.setBackgroundResource(R.color.white);
                tv_my_order_unpay_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_unpay_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_hacedpay_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_hacedpay_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_fail_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_fail_name.setTextColor(getResources().getColor(R.color.textview_color7));
                break;
            case 1:
                //processing
                if (title_type.equals("mine")) {
                    // The analytics label here is "processing", while this page's fragment was
                    // created with "ongoing"; pages 2 and 3 likewise log "credited" and "expired"
                    // rather than their page keys.
                    FireBaseUtil.getInstance(mContext).account_cashback_myorder("processing");
                } else {
                    FireBaseUtil.getInstance(mContext).account_cashback_teamorder("processing");
                }
                ll_all.setBackgroundResource(R.color.white);
                ll_hacedpay.setBackgroundResource(R.color.white);
                ll_fail.setBackgroundResource(R.color.white);
                ll_unpay.setBackgroundResource(R.color.app_theme_color3);
                tv_my_order_all_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_all_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_unpay_price.setTextColor(getResources().getColor(R.color.white));
                tv_my_order_unpay_name.setTextColor(getResources().getColor(R.color.white));
                tv_my_order_hacedpay_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_hacedpay_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_fail_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_fail_name.setTextColor(getResources().getColor(R.color.textview_color7));
                break;
            case 2:
                //Credited
                if (title_type.equals("mine")) {
                    FireBaseUtil.getInstance(mContext).account_cashback_myorder("credited");
                } else {
                    FireBaseUtil.getInstance(mContext).account_cashback_teamorder("credited");
                }
                ll_all.setBackgroundResource(R.color.white);
                ll_unpay.setBackgroundResource(R.color.white);
                ll_fail.setBackgroundResource(R.color.white);
                ll_hacedpay.setBackgroundResource(R.color.app_theme_color3);
                tv_my_order_all_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_all_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_unpay_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_unpay_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_hacedpay_price.setTextColor(getResources().getColor(R.color.white));
                tv_my_order_hacedpay_name.setTextColor(getResources().getColor(R.color.white));
                tv_my_order_fail_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_fail_name.setTextColor(getResources().getColor(R.color.textview_color7));
                break;
            case 3:
                //failure
                if (title_type.equals("mine")) {
                    FireBaseUtil.getInstance(mContext).account_cashback_myorder("expired");
                } else {
                    FireBaseUtil.getInstance(mContext).account_cashback_teamorder("expired");
                }
                ll_all.setBackgroundResource(R.color.white);
                ll_unpay.setBackgroundResource(R.color.white);
                ll_hacedpay.setBackgroundResource(R.color.white);
                ll_fail.setBackgroundResource(R.color.app_theme_color3);
                tv_my_order_all_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_all_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_unpay_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_unpay_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_hacedpay_price.setTextColor(getResources().getColor(R.color.app_theme_color3));
                tv_my_order_hacedpay_name.setTextColor(getResources().getColor(R.color.textview_color7));
                tv_my_order_fail_price.setTextColor(getResources().getColor(R.color.white));
                tv_my_order_fail_name.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Requests the support channel list with an empty parameter map, on an io thread, and delivers
     * the reply on the main thread, where the click handler also runs.
     */
    private void getChatTypes() {
        HashMap<String, String> params = new HashMap<>();
        StoreApi.getInstance(mContext).getChatTypes(params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())//执行在主线程
                .subscribe(new Observer<ChatBeans>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ChatBeans chatbeans) {
                        // Replaces any earlier value; only the latest reply is used by the support
                        // click.
                        chatBeans = chatbeans;
                    }
                });
    }
    /**
     * Tells the server that the user chose the WhatsApp channel by sending is_whats_app set to
     * "true"; it is called from both WhatsApp paths of the support click.
     */
    private void setWhatsAppOff(){
        try {
            Map<String,String>map=new HashMap<>();
            map.put("is_whats_app","true");
            // The observer ignores the reply, completion and any error, so the call never changes
            // what the screen shows.
            Observer<whatsAppOff> whatsApp=new Observer<whatsAppOff>() {
                @Override
                public void onNext(whatsAppOff whatsAppBean) {
                }
                @Override
                public void onCompleted() {
                }
                @Override
                public void onError(Throwable e) {
                }
            };
            StoreApi.getInstance(mContext).whatsAppOff(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(whatsApp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
