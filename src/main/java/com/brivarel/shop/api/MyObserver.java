/*
 * Rx observer that places a full-size loading overlay inside a host container while a request
 * runs, and turns it into an error message with tap-to-retry on failure. The constructor adds the
 * overlay and shows its spinner. onNext treats a result whose error field is non-zero as a failure
 * and routes it to onError; otherwise it removes the overlay and passes the result to onSuccess.
 * Subclasses supply onSuccess, onFail and onRetry, and iserr links onError to the overlay's click
 * handler.
 */
package com.brivarel.shop.api;

import aie.mobi.view.loadding.LoadingView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.NetworkUtils;

import rx.Observer;

import java.net.UnknownHostException;

public abstract class MyObserver<T> implements Observer<T> {
    public Context mContext;
    boolean iserr = false;
    String TAG = "MyObserver";
    public ViewGroup pView;
    public View mView;
    public LinearLayout ll_msg;
    public TextView tv_msg;
    public LoadingView pb;

    public MyObserver(Context context, ViewGroup view) {
        pView = view;
        mContext = context;
        //防止 同类型 view被重复添加
        mView = pView.findViewById(R.id.net_main);
        // Only direct children are scanned. A matching child is removed and mView is cleared, so a
        // fresh overlay is inflated below. A net_main found deeper in the tree is not a direct
        // child, so it is kept and reused as is.
        for (int i = 0; i < pView.getChildCount(); i++) {
            View v = pView.getChildAt(i);
            if (R.id.net_main == v.getId()) {
                pView.removeView(v);
                mView = null;
                LogUtils.e(TAG, "llllll");
                break;
            }
        }
        if (mView == null) {
            // Inflated without a parent, so the MATCH_PARENT layout params passed to addView
            // decide the overlay's size.
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_net_progress, null);
            mView.setTag("1000");
            pView.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tv_msg = mView.findViewById(R.id.tv_msg);
        ll_msg = mView.findViewById(R.id.ll_msg);
        pb = mView.findViewById(R.id.lv_pb);
        // The spinner stays visible and the message hidden until onError swaps them.
        ll_msg.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        iserr = false;
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iserr) {
                    onRetry();
                }
            }
        });
    }

    @Override
    public void onCompleted() {


    }

    @Override
    public void onError(Throwable e) {
        pb.setVisibility(View.GONE);
        ll_msg.setVisibility(View.VISIBLE);
        // The network state is checked first, so with no connection the offline message wins even
        // for an UnknownHostException. Any other error shows its own message, which may be null.
        if (!NetworkUtils.isAvailable(mContext)) {
            tv_msg.setText("Please check  your network connection.");
        } else if (e instanceof UnknownHostException) {
            tv_msg.setText("request failed..." );
        } else {
            tv_msg.setText(e.getMessage());
        }
        onFail(e);
        e.printStackTrace();
        // The flag is set only after onFail returns, so tapping the overlay calls onRetry from
        // then on.
        iserr = true;
    }

    @Override
    public void onNext(T result) {
        // Results must be Base instances, and a null result throws when error is read. A non-zero
        // error becomes an Exception carrying base.message, which onError then shows as the
        // overlay text.
        Base base = (Base) result;
        if (base.error != 0) {
            onError(new Exception(base.message));
        } else {
            LogUtils.e("TAG", "成功 移除view");
            mView.setVisibility(View.GONE);
            // The overlay is removed rather than only hidden, so the next observer built on this
            // container inflates a new one.
            pView.removeView(mView);
            onSuccess(result);
        }

    }

    public abstract void onSuccess(T t);

    public abstract void onFail(Throwable e);

    public abstract void onRetry();
}
