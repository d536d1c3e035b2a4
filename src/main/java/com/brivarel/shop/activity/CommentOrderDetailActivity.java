/*
 * Sends a review: send checks the text, posts it with the order id taken from the launching
 * intent, and shows a blocking loading dialog while it waits. Success shows a toast and closes the
 * screen; any failure shows a toast and keeps the text for another try.
 */
package com.brivarel.shop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.brivarel.shop.R;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.utils.ToastsUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a review for the order in extra "trade_id".
 */
public class CommentOrderDetailActivity extends BaseActivity {

    private EditText et_content;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_order_detail);
        setTitle(R.string.orders_comment_title);
        et_content = findViewById(R.id.et_content);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The text is trimmed first, so text made only of spaces counts as empty and is rejected
        // below without a request.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastsUtils.ShowToastString(mContext, getString(R.string.orders_comment_empty));
            return;
        }
        Map<String, String> options = new HashMap<>();
        // The "" + keeps the value a string; a missing extra would be sent as the text null.
        options.put("trade_id", "" + getIntent().getStringExtra("trade_id"));
        options.put("content", content);
        showLoadingDialog();
        StoreApi.getInstance(mContext).commentTrade(options).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The dialog is dismissed on both the error path and the answer path, so it never
                // stays up after the request ends.
                dismissLoadingDialog();
                ToastsUtils.ShowErrorString(mContext, getString(R.string.net_error_tip));
            }

            @Override
            public void onNext(Base base) {
                dismissLoadingDialog();
                if (base != null && base.error == 0) {
                    // A local success text is used when the server sends no message.
                    ToastsUtils.ShowToastString(mContext, TextUtils.isEmpty(base.message) ? getString(R.string.orders_comment_sent) : base.message);
                    finish();
                } else {
                    // Unlike success, a rejection keeps the screen open so the user can edit and
                    // send again.
                    ToastsUtils.ShowErrorString(mContext, base == null ? getString(R.string.net_error_tip) : base.message);
                }
            }
        });
    }
}
