/*
 * Rx observer whose progress overlay is optional and stays hidden until an error occurs. It then
 * shows a message that hides itself after five seconds or through its close button. Built with a
 * container, it reuses or adds a common_net_progress_v2 view; built without one, or with null, it
 * skips all view work and only reports through callbacks. onNext sends results whose error field
 * is non-zero to onServerReject and then onError, and passes everything else, including null, to
 * onSuccess. Only onSuccess must be implemented; the other callbacks are optional hooks.
 */
package com.brivarel.shop.api;

import aie.mobi.view.loadding.LoadingView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.base.Base;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.NetworkUtils;

import rx.Observer;

import java.net.UnknownHostException;

public abstract class MyObserverV2<T> implements Observer<T> {
    public Context mContext;
    boolean iserr = false;
    String TAG = LogUtils.getTag(MyObserverV2.class);
    public ViewGroup pView;
    private View mView;
    public View ll_msg;
    public TextView tv_msg;
    public LoadingView pb;
    /**
     * Hides the overlay when the delayed message from onError arrives. The handler binds to the
     * Looper of the thread that constructs the observer, so that thread must have one, normally
     * the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (pView != null) {
                mView.setVisibility(View.GONE);
            }
            return false;
        }
    });

    /**
     * With no container, pView stays null, so every view step is skipped and errors only reach
     * onFail.
     */
    public MyObserverV2() {
    }

    public MyObserverV2(Context context, ViewGroup view) {
        pView = view;
        mContext = context;
        //防止 同类型 view被重复添加
        iserr = false;
        if (pView != null) {
            // Unlike MyObserver, an existing net_main anywhere under the container is reused
            // rather than replaced. A new overlay is added only when none exists, at full width
            // and only as tall as its content.
            mView = pView.findViewById(R.id.net_main);
            if (mView == null) {
                mView = LayoutInflater.from(context).inflate(R.layout.common_net_progress_v2, null);
                pView.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            tv_msg = mView.findViewById(R.id.tv_msg);
            ll_msg = mView.findViewById(R.id.ll_msg);
            pb = mView.findViewById(R.id.ll_pb3);
            // Everything starts hidden, and nothing in this class shows the spinner later.
            mView.setVisibility(View.GONE);
            ll_msg.setVisibility(View.GONE);
            pb.setVisibility(View.GONE);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iserr) {
                        onRetry();
                    }
                }
            });
            // Close only hides the overlay; it stays attached, so a later onError can show it
            // again.
            mView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onCompleted() {


    }

    public void onRetry() {

    }


    /**
     * The default failure hook just logs the message.
     */
    public void onFail(Throwable e) {
        LogUtils.e(e.getMessage());
    }

    @Override
    public void onError(Throwable e) {
        if (pView != null) {
            LogUtils.e(TAG, "" + e.getMessage());
            pb.setVisibility(View.GONE);
            // The callback ignores the message code and hides the overlay 5000 ms later. For
            // example, an error at 0 s hides the message at 5 s, unless the overlay was closed
            // first.
            handler.sendEmptyMessageDelayed(1000, 5000);
            ll_msg.setVisibility(View.VISIBLE);//view中的textview显示错误信息
            mView.setVisibility(View.VISIBLE);// the overlay root is shown, so the message and tap-to-retry can be reached

            if (!NetworkUtils.isAvailable(mContext)) {
                tv_msg.setText("Please check  your network connection.");
            } else if (e instanceof UnknownHostException) {
                tv_msg.setText("request was aborted...");
            } else {
                tv_msg.setText(e.getMessage());
            }
        }

        // onFail and the retry flag run even without a container. onCompleted is called here as
        // well, so on the rejection path of onNext it runs twice: once from here and once at the
        // end of onNext.
        onFail(e);
        e.printStackTrace();
        iserr = true;
        onCompleted();

    }

    @Override
    public void onNext(T result) {
        Base base = (Base) result;
        // A null result skips this branch and reaches onSuccess as null.
        if (base != null && base.error != 0) {
            onServerReject(base.message);
            // If onError throws, for instance from an overriding onFail, onError is called again
            // with that exception, and the overlay text then shows the new message.
            try {
                onError(new Exception(base.message));
            } catch (Exception e1) {
                onError(e1);
            }
        } else {
            LogUtils.e("TAG", "成功 移除view");
            if (pView != null) {
                mView.setVisibility(View.GONE);
                // The overlay is removed rather than only hidden, so a later observer on the same
                // container inflates a fresh one.
                pView.removeView(mView);
            }
            onSuccess(result);
        }
        onCompleted();
    }

    public void onServerReject(String message) {

    }

    public abstract void onSuccess(T t);


}
