/*
 * Previews a local image file and, when the upload button is tapped, posts it as a multipart
 * request. The path comes from the "url" extra and is kept in a field, so the preview in onCreate
 * and upload() read the same file. The request carries trade_id, an optional trans_id and the file
 * part. A loading dialog covers the request and is dismissed on every outcome. On success the
 * screen closes; on failure it stays open so the user can tap upload again.
 */
package com.brivarel.shop.activity.paytransfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.brivarel.shop.R;
import com.brivarel.shop.activity.BaseActivity;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.ToastsUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the picked bank receipt (extra "url", a local file) and uploads it for the order in
 * extra "id", with the bank transfer in extra "trans_id" when given.
 */
public class UpdatePhotoAct extends BaseActivity {

    /**
     * Local file path from the "url" extra, read once in onCreate and reused by upload().
     */
    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_photo);
        setTitle(R.string.orders_upload_title);
        url = getIntent().getStringExtra("url");
        ImageView iv_photo = findViewById(R.id.iv_photo);
        Glide.with(this).load(new File("" + url)).into(iv_photo);
        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    private void upload() {
        // The text fields are wrapped as text/plain bodies so that the part map sends them as
        // plain form values next to the file.
        MediaType text = MediaType.parse("text/plain");
        Map<String, RequestBody> params = new HashMap<>();
        params.put("trade_id", RequestBody.create(text, "" + getIntent().getStringExtra("id")));
        String transId = getIntent().getStringExtra("trans_id");
        // trans_id is left out when the extra is null or empty, so the server receives no field
        // rather than an empty one.
        if (!TextUtils.isEmpty(transId)) {
            params.put("trans_id", RequestBody.create(text, transId));
        }
        File file = new File("" + url);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/*"), file));
        // The dialog is shown before subscribing, and both onError and onNext dismiss it.
        showLoadingDialog();
        StoreApi.getInstance(mContext).uploadReceipt(params, part).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Base>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
                LogUtils.e(TAG, "uploadReceipt onError=" + e);
                ToastsUtils.ShowErrorString(mContext, getString(R.string.net_error_tip));
            }

            @Override
            public void onNext(Base base) {
                dismissLoadingDialog();
                // Success means a non-null body with error 0; the server's message is shown when
                // it is present, otherwise the local done text.
                if (base != null && base.error == 0) {
                    ToastsUtils.ShowToastString(mContext, TextUtils.isEmpty(base.message) ? getString(R.string.orders_upload_done) : base.message);
                    // The screen closes only on success, so after a failure the same file can be
                    // uploaded again.
                    finish();
                } else {
                    ToastsUtils.ShowErrorString(mContext, base == null ? getString(R.string.net_error_tip) : base.message);
                }
            }
        });
    }
}
