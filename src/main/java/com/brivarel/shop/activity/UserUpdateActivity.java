/*
 * Drives one screen for changing the signed-in user's avatar, nickname, QQ number, bound phone or
 * password, or resetting a password by phone or email code. The "type" intent extra picks which of
 * five panels (ll1 to ll5) is shown, and the submit button sends that mode's request through
 * StoreApi on an io thread, handling the reply on the main thread. update_type, isPhoneLogin and
 * isHasPassword are read once in init and steer every later click, including which field is
 * checked and which endpoint is called. Each success writes the new value into the shared
 * MainApplication.userInfo or the saved session, then finishes the activity.
 */
package com.brivarel.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.bean.user.Login;
import com.brivarel.shop.bean.user.UserInfo;
import com.brivarel.shop.bean.user.UserVerifyCode;
import com.brivarel.shop.event.SelectCodeEvent;
import com.brivarel.shop.utils.CountDownUtil;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.PreferencesUtils;
import com.brivarel.shop.utils.ToastsUtils;
import com.brivarel.shop.utils.Utils;
import com.brivarel.shop.view.address.model.AddressData;

import rx.Observer;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class UserUpdateActivity extends BaseActivity {

    @BindView(R.id.et1)
    EditText et1;
    @BindView(R.id.iv1)
    ImageView iv1;
    @BindView(R.id.get_verification_code)
    TextView get_verification_code;
    @BindView(R.id.user_post)
    TextView user_post;
    @BindView(R.id.user_mobile)
    EditText user_mobile;
    @BindView(R.id.get_verification_code1)
    TextView get_verification_code1;

    @BindView(R.id.user_ll5_code)
    EditText user_ll5_code;
    @BindView(R.id.user_ll5_new_password1)
    EditText user_ll5_new_password1;

    @BindView(R.id.ll_area_code)
    LinearLayout ll_area_code;
    @BindView(R.id.tv_area_code)
    TextView tvAreaCode;
    @BindView(R.id.iv_area_code)
    ImageView ivAreaCode;

    @BindView(R.id.ll3_area_code)
    LinearLayout ll3_area_code;
    @BindView(R.id.tv3_area_code)
    TextView tv3AreaCode;
    @BindView(R.id.iv3_area_code)
    ImageView iv3AreaCode;
    @BindView(R.id.ll41)
    LinearLayout ll41;
    @BindView(R.id.user_new_password41)
    EditText user_new_password41;
    @BindView(R.id.user_mobile41)
    TextView user_mobile41;
    @BindView(R.id.get_verification_code41)
    TextView get_verification_code41;

    @BindView(R.id.user_ll5_m)
    EditText user_ll5_m;
    @BindView(R.id.title_recent)
    TextView title_recent;
    @BindView(R.id.title_r)
    TextView title_r;

    @BindView(R.id.view_line)
    View view_line;

    @BindView(R.id.ll1)
    LinearLayout ll1;
    @BindView(R.id.ll2)
    LinearLayout ll2;
    @BindView(R.id.ll3)
    LinearLayout ll3;
    @BindView(R.id.ll4)
    LinearLayout ll4;
    @BindView(R.id.ll5)
    LinearLayout ll5;
    @BindView(R.id.user_old_password)
    EditText user_old_password;
    @BindView(R.id.tv_pwd_noSet)
    TextView tv_pwd_noSet;
    @BindView(R.id.user_ll4_code)
    EditText user_ll4_code;
    @BindView(R.id.user_verification_code)
    EditText user_verification_code;
    @BindView(R.id.user_new_password1)
    EditText user_new_password1;
    @BindView(R.id.user_new_password)
    EditText user_new_password;

    /**
     * Mode taken from the "type" extra: 1 avatar, 2 nickname, 3 QQ, 4 bind phone, 5 change
     * password, 6 reset password. Both init and the submit branch in onClick switch on it, so any
     * new mode needs a case in each.
     */
    int update_type = 0;
    /**
     * Points at the shared MainApplication.userInfo object rather than a copy, so the success
     * handlers' edits to userinfo.data are visible app-wide once the screen closes; in reset mode
     * (type 6) it may be null.
     */
    UserInfo userinfo;
    /**
     * Parsed from a string extra with Boolean.valueOf, so only "true" in any letter case gives
     * true. It decides whether the old-password field is shown and whether updateUserPass sends
     * "password" or type=setPassword.
     */
    private boolean isHasPassword;

    /**
     * Only the exact text "false" means phone mode; any other value, including "null" when the
     * extra is absent, selects email mode for the reset screen.
     */
    String isPhoneLogin = "false";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_update);
        ButterKnife.bind(this);
        // init runs before the area-code views are filled, and may call finish(); the code below
        // still runs in that case, because finish only schedules the close.
        init();

        //国际地区码
        AddressData.AddressInfo countryInfo = MainApplication.getCountryInfo();
        // Both area-code labels and flags get the same country, so the reset panel (tvAreaCode)
        // and the bind-phone panel (tv3AreaCode) start in step.
        if(null != countryInfo){
            tvAreaCode.setText(countryInfo.callingCode);
            tv3AreaCode.setText(countryInfo.callingCode);
            Utils.loadNet(this, countryInfo.icon, ivAreaCode);
            Utils.loadNet(this, countryInfo.icon, iv3AreaCode);
        }
    }

    /**
     * Sets the title and visible panel from the intent extras; it must run after ButterKnife.bind
     * because it touches the bound views.
     */
    public void init() {
        title_recent.setText("修改个人资料");
        title_r.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.app_theme_color));
        // The mode arrives as a string extra and is parsed here; "4", for example, gives
        // update_type 4 and shows the bind-phone panel.
        update_type = Integer.valueOf(getIntent().getStringExtra("type"));
        isHasPassword = Boolean.valueOf(getIntent().getStringExtra("isHasPassword"));
        if (getIntent() != null){
            // Concatenating with "" turns a missing extra into the text "null", which the "false"
            // checks then treat as email mode.
            isPhoneLogin = ""+getIntent().getStringExtra("isPhoneLogin");
        }

        // Reset mode switches the one input field between email and phone: in email mode the
        // country-code picker and its divider are hidden because an email address needs no calling
        // code.
        if (update_type == 6){
            if (TextUtils.isEmpty(isPhoneLogin) || !isPhoneLogin.equals("false")){
                user_ll5_m.setHint(R.string.str_email_address);
                ll_area_code.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
            }else {
                user_ll5_m.setHint(R.string.user_phone_number);
                ll_area_code.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
            }
        }

        LogUtils.d(TAG, "" + update_type);
        userinfo = MainApplication.userInfo;
        // Every mode but reset reads userinfo.data below, so the screen closes at once when no
        // user is loaded; reset is open to signed-out users.
        if (userinfo == null&&update_type!=6) {
            finish();
            return;
        }
        // Re-enables submit and hides all five panels, so the switch below can show exactly the
        // one that belongs to the current mode.
        user_post.setEnabled(true);
        ll1.setVisibility(View.GONE);
        ll2.setVisibility(View.GONE);
        ll3.setVisibility(View.GONE);
        ll4.setVisibility(View.GONE);
        ll5.setVisibility(View.GONE);
        switch (update_type) {
            case 1://头像
                title_recent.setText("头像");
                ll1.setVisibility(View.VISIBLE);
                // The avatar panel only displays the current picture, with R.drawable.icon shown
                // until Glide finishes loading.
                Glide.with(this).load(userinfo.data.avatar).placeholder(R.drawable.icon).dontAnimate().into(iv1);
                break;
            // Nickname and QQ share the single et1 field in panel ll2; only the hint, title and
            // prefilled text differ, and submit tells them apart by update_type.
            case 2://昵称
                title_recent.setText("昵称");
                ll2.setVisibility(View.VISIBLE);
                et1.setHint("请输入昵称");
                et1.setText(userinfo.data.username);
                break;
            case 3://qq
                title_recent.setText("联系QQ");
                et1.setText(userinfo.data.qq);
                et1.setHint("请输入QQ号");
                ll2.setVisibility(View.VISIBLE);
                break;
            case 4://手机
                title_recent.setText(R.string.binding_phone);
                ll3.setVisibility(View.VISIBLE);
                break;
            case 5://修改密码
                ll4.setVisibility(View.VISIBLE);
                title_recent.setText(R.string.settings_c_pwd);
                // Users without a password see a note instead of the old-password field;
                // updateUserPass then sends type=setPassword rather than an old password.
                if (isHasPassword) {
                    user_old_password.setVisibility(View.VISIBLE);
                    tv_pwd_noSet.setVisibility(View.GONE);
                } else {
                    user_old_password.setVisibility(View.GONE);
                    tv_pwd_noSet.setVisibility(View.VISIBLE);
                }
                break;
            case 6://重置密码
                title_recent.setText(R.string.reset_password);
                ll5.setVisibility(View.VISIBLE);
                // The right-hand title text is hidden only in reset mode.
                title_r.setVisibility(View.GONE);
                break;
        }
        // Closes the keyboard after the layout changes so that the prefilled et1 is not in edit
        // focus when the screen opens.
        Utils.hideSoftInput(et1,this);
    }

    /**
     * Adds nothing beyond the default saving; after a restart the mode and flags are read again
     * from the launching intent by init.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * EventBus handler for a chosen country: it sets both code labels and both flags at once, so
     * whichever panel is visible sends the new code.
     */
    @Subscribe
    public void selectAreaCode(SelectCodeEvent event){
        if(null != event && null != event.addressInfo){
            tvAreaCode.setText(event.addressInfo.callingCode);
            Utils.loadNet(this, event.addressInfo.icon, ivAreaCode);
            tv3AreaCode.setText(event.addressInfo.callingCode);
            Utils.loadNet(this, event.addressInfo.icon, iv3AreaCode);
        }
    }

    /**
     * One handler for all six bound clicks; the three code buttons and the submit button each lead
     * to one or more network requests.
     */
    @OnClick({R.id.ll3_area_code,R.id.ll_area_code,R.id.get_verification_code, R.id.get_verification_code41, R.id.user_post, R.id.get_verification_code1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll3_area_code:
            case R.id.ll_area_code:
                // Opens the country list; the choice comes back through selectAreaCode, not
                // through an activity result.
                startActivity(new Intent(this, AreaCodeListActivity.class));
                break;
            case R.id.get_verification_code:
                // Each code button reports the signup_sms_send event through the app's
                // FireBaseUtil before asking for a code, even when the email path is taken.
                MainApplication.getApplication().getFireBaseUtil().signupSmsSend("signup_sms_send");
                getVerificationCode();
                break;
            case R.id.get_verification_code41:
                MainApplication.getApplication().getFireBaseUtil().signupSmsSend("signup_sms_send");
                getVerificationCode();
                break;
            case R.id.get_verification_code1:
                MainApplication.getApplication().getFireBaseUtil().signupSmsSend("signup_sms_send");
                // Uses the same isPhoneLogin test as init, so the code is sent to whatever the
                // reset field asks for: an SMS when it shows a phone hint, an email otherwise.
                if (!TextUtils.isEmpty(isPhoneLogin) && isPhoneLogin.equals("false")) {
                    getVerificationCode();
                }else {
                    getEmailVerificationCode();
                }
                break;
            case R.id.user_post:            //完成
                // Submit is disabled until the request ends, blocking a double send; each
                // validation failure and every observer callback turns it back on.
                user_post.setEnabled(false);
                // Type 1 has no case here, so on the avatar screen the tap only disables the
                // button.
                switch (update_type) {
                    case 2:
                        updateUserName();
                        break;
                    case 3:
                        updateUserQQ();
                        break;
                    case 4:
                        updateUserMobile();
                        break;
                    case 5:
                        updateUserPass();
                        break;
                    case 6:
                        resPassWord();
                        break;
                }
                break;
        }
    }

    // 重置密码
    private void resPassWord() {
        // Shows the loading dialog, which onCompleted or onError dismisses.
        showLoadingDialog();
        // The calling code and the number are joined with no separator; a label "44" and a number
        // "7700" give "447700".
        String userPhone = tvAreaCode.getText()+""+user_ll5_m.getText();

        String userNewPass1 = user_ll5_new_password1.getText() + "";
        String verificationCode = user_ll5_code.getText() + "";

        Map<String, String> params = new HashMap<>();

        // Email mode sends the typed address with type=email; phone mode sends only the prefixed
        // number and no type field.
        if (TextUtils.isEmpty(isPhoneLogin) || !isPhoneLogin.equals("false")){
            params.put("email",""+ user_ll5_m.getText().toString());
            params.put("type","email");
            user_ll5_m.setHint(R.string.str_email_address);
        }else {
            params.put("mobile", userPhone);
        }
        params.put("password",userNewPass1);
        params.put("code",verificationCode);
        // country_id is sent in both modes and comes from the app-wide country, not from the code
        // chosen on this screen.
        params.put("country_id",MainApplication.getCountryVo().id);

        // Calls the reset endpoint off the main thread; the reply, a Login holding the user id and
        // access token, is handled on the main thread.
        StoreApi.getInstance(this).userResetPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Login>() {
                    @Override
                    public void onCompleted() {
                        dismissLoadingDialog();
                        user_post.setEnabled(true);

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        user_post.setEnabled(true);
                        LogUtils.e("res", e.toString() + "");
                        ToastsUtils.ShowErrorString(getApplicationContext(), getString(R.string.net_error_tip));
                    }

                    @Override
                    public void onNext(Login login) {
                        user_post.setEnabled(true);
                        // Any reply with a nonzero error is treated as failure and shows the
                        // server's message; a null reply shows the generic network text.
                        if (login == null || login.error != 0) {
                            ToastsUtils.ShowErrorString(getApplicationContext(), login == null ? getString(R.string.net_error_tip) : login.message);
                            return;
                        } else {
                            // Saves the identifier that was used and clears the other one, so at
                            // most one of "mobile" and "email" is stored; the mobile is saved
                            // without the calling code.
                            if (!TextUtils.isEmpty(isPhoneLogin) && isPhoneLogin.equals("false")){
                                PreferencesUtils.putString(mActivity, "mobile", user_ll5_m.getText() + "");
                                PreferencesUtils.putString(mActivity, "email", "");
                            }else {
                                PreferencesUtils.putString(mActivity, "mobile", "");
                                PreferencesUtils.putString(mActivity, "email", user_ll5_m.getText() + "");
                            }
                            ToastsUtils.ShowToastString(getApplicationContext(), login.message);
                            // A successful reset also signs the user in, as the returned id and
                            // token replace the session.
                            MainApplication.setUserId(login.data.id);
                            MainApplication.userAccessToken(login.data.accessToken);
                            // RESULT_OK tells the caller the reset worked and the session is now
                            // set.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    private void getVerificationCode() {
        // Reset mode checks the reset field (user_ll5_m); every other mode checks the bind-phone
        // field user_mobile. Only emptiness is checked, not format.
        if (TextUtils.isEmpty(update_type == 6 ? user_ll5_m.getText() + "" : "" + user_mobile.getText())) {
            ToastsUtils.ShowErrorString(getApplicationContext(), getString(R.string.str_phone_number));
            return;
        }
        // Both branches use tvAreaCode as the prefix; selectAreaCode and onCreate keep it equal to
        // tv3AreaCode, the label on the bind-phone panel.
        String mobile = (update_type == 6 ? tvAreaCode.getText() + "" + user_ll5_m.getText() : "" + tvAreaCode.getText() + user_mobile.getText()) + "";
        // For reset, the countdown runs on get_verification_code1; otherwise it runs on the
        // bind-phone button get_verification_code. 1000 * 60 ms is 60 seconds. All three buttons
        // get the bg_3 background so the one on screen looks busy.
        final CountDownUtil countDownUtil = new CountDownUtil(this, update_type == 6 ? get_verification_code1 : get_verification_code).setCountDownMillis(1000 * 60)
                .setCountDownColor(android.R.color.white, android.R.color.white)
                .setOnCompleteListener(new CountDownUtil.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        get_verification_code.setBackgroundResource(R.drawable.bg_1);
                        get_verification_code1.setBackgroundResource(R.drawable.bg_1);
                        get_verification_code41.setBackgroundResource(R.drawable.bg_1);
                    }
                }).start();
        // These backgrounds are set right after start(), and the countdown's onComplete sets them
        // back to bg_1 when it ends.
        get_verification_code.setBackgroundResource(R.drawable.bg_3);
        get_verification_code1.setBackgroundResource(R.drawable.bg_3);
        get_verification_code41.setBackgroundResource(R.drawable.bg_3);

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // The server is told the purpose of the code: "reset" for a password reset and "mobile"
        // for binding a phone.
        params.put("type", update_type == 6 ? "reset" : "mobile");

        // countDownUtil is final so that the observer below can reset it when the request fails.
        StoreApi.getInstance(this).userVerifyCode(params).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("res", e.toString() + "");
                onNext(null);
            }

            @Override
            public void onNext(Base response) {
                // On a server or network error the countdown is cleared and all buttons return to
                // bg_1, so the user can ask for a code again at once.
                if (response == null || response.error != 0) {
                    ToastsUtils.ShowErrorString(getApplicationContext(), response == null ? getString(R.string.net_error_tip) : response.message);
                    countDownUtil.reset();
                    get_verification_code.setBackgroundResource(R.drawable.bg_1);
                    get_verification_code1.setBackgroundResource(R.drawable.bg_1);
                    get_verification_code41.setBackgroundResource(R.drawable.bg_1);
                } else {
                    ToastsUtils.ShowToastString(getApplicationContext(), response.message);
                }
            }
        });
    }

    private void getEmailVerificationCode() {
        // Only checks that the reset field is not empty; the text is sent as typed, without any
        // address check.
        if (TextUtils.isEmpty(user_ll5_m.getText() + "")) {
            ToastsUtils.ShowErrorString(getApplicationContext(), getString(R.string.str_email_address));
            return;
        }
        String email = user_ll5_m.getText() + "";
        // Uses the same 60-second countdown and the same button backgrounds as the SMS path, so
        // both kinds of code share one busy state.
        final CountDownUtil countDownUtil = new CountDownUtil(this,update_type == 6 ? get_verification_code1 : get_verification_code).setCountDownMillis(1000 * 60)
                .setCountDownColor(android.R.color.white, android.R.color.white)
                .setOnCompleteListener(new CountDownUtil.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        get_verification_code.setBackgroundResource(R.drawable.bg_1);
                        get_verification_code1.setBackgroundResource(R.drawable.bg_1);
                        get_verification_code41.setBackgroundResource(R.drawable.bg_1);
                    }
                }).start();
        get_verification_code.setBackgroundResource(R.drawable.bg_3);
        get_verification_code1.setBackgroundResource(R.drawable.bg_3);
        get_verification_code41.setBackgroundResource(R.drawable.bg_3);

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // The email code is always requested with type "reset", as this path is reached only from
        // the reset panel.
        params.put("type", "reset");

        // Unlike the SMS request, the reply is parsed as UserVerifyCode, though only its error and
        // message fields are read here.
        StoreApi.getInstance(this).userEmailVerifyCode(params).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<UserVerifyCode>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e("res", e.toString() + "");
                // Sends network failures into the null branch of onNext, so they clear the
                // countdown the same way a server error does.
                onNext(null);
            }

            @Override
            public void onNext(UserVerifyCode response) {
                // Any failure clears the countdown and sets all three buttons back to bg_1, so the
                // user can ask for another email code at once.
                if (response == null || response.error != 0) {
                    ToastsUtils.ShowErrorString(getApplicationContext(), response == null ? getString(R.string.net_error_tip) : response.message);
                    countDownUtil.reset();
                    get_verification_code.setBackgroundResource(R.drawable.bg_1);
                    get_verification_code1.setBackgroundResource(R.drawable.bg_1);
                    get_verification_code41.setBackgroundResource(R.drawable.bg_1);
                } else {
                    ToastsUtils.ShowToastString(getApplicationContext(), response.message);
                }
            }
        });
    }

    //修改昵称
    private void updateUserName() {
        // Each early return turns submit back on, since onClick disabled it before calling this
        // method.
        if (TextUtils.isEmpty(et1.getText())) {
            user_post.setEnabled(true);
            ToastsUtils.ShowErrorString(getApplicationContext(), "请输入昵称！");
            return;
        }
        int length = et1.getText().toString().length();
        // Counts UTF-16 characters of the raw text: "ab" (2) passes, while a 1-character or
        // 16-character name is rejected.
        if (length > 15 || length < 2) {
            user_post.setEnabled(true);
            ToastsUtils.ShowErrorString(getApplicationContext(), "请输入2-15位昵称！");
            return;
        }
        // et1 was already checked as non-empty above, so this test is always true when reached.
        if (!TextUtils.isEmpty(et1.getText())) {
            Map<String, String> params = new HashMap<>();
            params.put("nickname", "" + et1.getText());

            StoreApi.getInstance(this).updateUserNickname(params).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {
                @Override
                public void onCompleted() {
                    user_post.setEnabled(true);
                }

                @Override
                public void onError(Throwable e) {
                    user_post.setEnabled(true);
                    LogUtils.e("res", e.toString() + "");
                    ToastsUtils.ShowErrorString(getApplicationContext(), getString(R.string.net_error_tip));
                }

                @Override
                public void onNext(Base response) {
                    user_post.setEnabled(true);
                    if (response == null || response.error != 0) {
                        ToastsUtils.ShowErrorString(getApplicationContext(), response == null ? getString(R.string.net_error_tip) : response.message);
                        return;
                    } else {
                        // The shared userInfo is updated only after the server accepts the new
                        // nickname, with the text still in the field.
                        userinfo.data.username = et1.getText() + "";
                        finish();
                    }
                }
            });
        }
    }

    //修改qq
    private void updateUserQQ() {
        if (TextUtils.isEmpty(et1.getText())) {
            ToastsUtils.ShowErrorString(getApplicationContext(), "请输入QQ！");
            user_post.setEnabled(true);
            return;
        }
        // The pattern needs a first digit from 1 to 9 followed by 4 to 14 digits, so 5 to 15
        // digits in all: "12345" passes, "01234" and "1234" fail.
        if (!et1.getText().toString().matches("[1-9][0-9]{4,14}")) {
            ToastsUtils.ShowErrorString(getApplicationContext(), "请输入正确的QQ！");
            user_post.setEnabled(true);
            return;
        }
        // Sends only the digits that passed the check; on success the same text is copied into the
        // shared userInfo.
        Map<String, String> params = new HashMap<>();
        params.put("qq", "" + et1.getText());
        StoreApi.getInstance(this).updateUserQQ(params).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {
            @Override
            public void onCompleted() {
                user_post.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                user_post.setEnabled(true);
                LogUtils.e("res", e.toString() + "");
                ToastsUtils.ShowErrorString(getApplicationContext(), getString(R.string.net_error_tip));
            }

            @Override
            public void onNext(Base response) {
                user_post.setEnabled(true);
                if (response == null || response.error != 0) {
                    ToastsUtils.ShowErrorString(getApplicationContext(), response == null ? getString(R.string.net_error_tip) : response.message);
                    return;
                } else {
                    userinfo.data.qq = et1.getText() + "";
                    finish();
                }
            }
        });
    }


    // 修改手机号
    private void updateUserMobile() {
        // Checks only that the number is filled in after trimming; an empty verification code is
        // still sent to the server, which decides.
        if (TextUtils.isEmpty(user_mobile.getText().toString().trim())) {
            ToastsUtils.ShowErrorString(getApplicationContext(), getString(R.string.str_phone_number));
            user_post.setEnabled(true);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The server receives the bind-panel calling code joined to the number, with no separator.
        params.put("mobile", "" + tv3AreaCode.getText() + user_mobile.getText());
        // The code comes from user_verification_code, the field on the bind-phone panel.
        params.put("code", "" + user_verification_code.getText());

        StoreApi.getInstance(this).updateUserMobile(params).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {
            @Override
            public void onCompleted() {
                user_post.setEnabled(true);
            }

            // A network error keeps the screen open and shows the error text.
            @Override
            public void onError(Throwable e) {
                user_post.setEnabled(true);
                LogUtils.e("res", e.toString() + "");
                ToastsUtils.ShowErrorString(getApplicationContext(), "" + e.getMessage());
            }

            @Override
            public void onNext(Base base) {
                user_post.setEnabled(true);
                if (base == null || base.error != 0) {
                    ToastsUtils.ShowErrorString(getApplicationContext(), base == null ? getString(R.string.net_error_tip) : base.message);
                    return;
                } else {
                    ToastsUtils.ShowToastString(getApplicationContext(), base.message);
                    // Stores only the typed number, without the calling code, even though the
                    // server was sent the prefixed form.
                    userinfo.data.mobile = "" + user_mobile.getText();
                    finish();

                }
            }

        });
    }

    //修改密码
    private void updateUserPass() {
        // Sends the two new-password fields as typed; there is no local check that they match or
        // are non-empty.
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("newPassword", user_new_password.getText() + "");
        params.put("rePassword", user_new_password1.getText() + "");


        // With an existing password the old one is sent for checking; otherwise type=setPassword
        // asks the server to set a first password.
        if (isHasPassword) {
            params.put("password", user_old_password.getText() + "");
        } else {
            params.put("type", "setPassword");
        }

        // A success returns a Login whose id and token replace the current session.
        StoreApi.getInstance(this).updateUserPassword(params)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Login>() {
                    @Override
                    public void onCompleted() {
                        dismissLoadingDialog();
                        user_post.setEnabled(true);

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        user_post.setEnabled(true);
                        LogUtils.e("res", e.toString() + "");
                        ToastsUtils.ShowErrorString(getApplicationContext(), getString(R.string.net_error_tip));
                    }

                    @Override
                    public void onNext(Login login) {
                        user_post.setEnabled(true);
                        if (login == null || login.error != 0) {
                            ToastsUtils.ShowErrorString(getApplicationContext(), login == null ? getString(R.string.net_error_tip) : login.message);
                            return;
                        } else {

                            ToastsUtils.ShowToastString(getApplicationContext(), login.message);
                            MainApplication.setUserId(login.data.id);
                            MainApplication.userAccessToken(login.data.accessToken);
                            // Result code 5 with isHasPassword=true tells the caller a password
                            // now exists, so a later visit shows the old-password field.
                            setResult(5, new Intent().putExtra("isHasPassword", true));
                            finish();
                        }
                    }
                });
    }

    /**
     * Hides the keyboard before the default back handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        Utils.hideSoftInput(et1,this);
        super.onBackPressed();
    }
}
