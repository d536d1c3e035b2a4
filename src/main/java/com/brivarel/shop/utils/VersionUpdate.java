/*
 * A centered dialog that shows a version code, description and title, with sure and cancel buttons
 * whose clicks go to a DialogListener. Views exist only after show() triggers onCreate, which
 * inflates the layout and binds them. So setDataValue and setButton must be called after show.
 * setDialogListener stores position, argument, url and isShow, which are passed back when sure is
 * clicked.
 */
package com.brivarel.shop.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.newcoupons.NewCoupon;

public class VersionUpdate extends Dialog implements View.OnClickListener {

    public Context mContext;
    public TextView but_sure;
    public TextView but_cancel;
    public TextView tv_title;
    public TextView tv_version_code;
    public TextView tv_webdes;
    /**
     * When this is null, cancel still dismisses, and sure dismisses only if isShow is true.
     */
    private DialogListener mListener = null;
    private int position = 0;
    private boolean isShow = false;
    public NewCoupon coupon = null;

    public void setData(NewCoupon coupon) {
        this.coupon = coupon;
    }

    /**
     * Cancel uses the one-argument overload. Sure uses the five-argument one carrying the values
     * stored by setDialogListener.
     */
    public interface DialogListener {
        void onSure(View view);

        void onSure(View v, int position, long argument, String url, boolean isShow);
    }

    public VersionUpdate(Context context) {
        super(context, R.style.dialog_menu);
        mContext = context;
    }

    public void setSureandCancalText(String sureText, String cancelText) {

    }

    public void setTitles(String title) {

    }

    public void setTitledesVisibility(boolean isVisible) {

    }

    public void setTitledes(String title) {

    }

    public void setTitledes(int ResId) {

    }

    public void setTitles(int ResId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, which is why these window calls
        // precede inflating the layout.
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setWindowAnimations(R.style.dialog_anim);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_update);
        findView();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is four fifths of the display width, so a 1080-pixel-wide screen gives 864.
        params.width = windowManager.getDefaultDisplay().getWidth() * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // Touching outside the dialog does not close it, so only the buttons can.
        setCanceledOnTouchOutside(false);

    }

    /**
     * Must run after setContentView, because findViewById finds nothing before the layout is
     * inflated.
     */
    public void findView() {
        tv_version_code = (TextView) findViewById(R.id.tv_version_code);
        tv_webdes = (TextView) findViewById(R.id.tv_webdes);
        but_cancel = (TextView) findViewById(R.id.but_cancel);
        tv_title = (TextView) findViewById(R.id.tv_title);
        but_sure = (TextView) findViewById(R.id.but_sure);
        but_cancel.setOnClickListener(this);
        but_sure.setOnClickListener(this);
    }

    public void setDataValue(String versionCode, String description, String title) {
        // Concatenation shows a null argument as the word null instead of throwing.
        tv_version_code.setText("" + versionCode);
        tv_webdes.setText("" + description);
        tv_title.setText("" + title);
    }

    public void showDialog() {
        this.show();
    }

    /**
     * true hides cancel and restyles sure. false changes nothing.
     */
    public void setButton(boolean b) {
        if (b) {
            but_sure.setBackgroundResource(R.drawable.bg_version_color);
            but_cancel.setVisibility(View.GONE);
        }
    }

    public void dismissMessage() {
        this.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_sure:
                if (mListener != null) {
                    mListener.onSure(v, position, argument, url, isShow);
                }
                // Sure closes the dialog only when isShow was set. Otherwise it stays open and the
                // listener decides what happens.
                if (isShow) {
                    dismiss();
                }
                break;
            case R.id.but_cancel:
                if (mListener != null) {
                    mListener.onSure(v);
                }
                // Cancel always dismisses, after notifying the listener.
                dismiss();
                break;
        }
    }

    private long argument;
    private String url;

    /**
     * Replaces any earlier listener and values. These values are reported unchanged on each sure
     * click.
     */
    public void setDialogListener(DialogListener listener, int pos, long argument, String url, boolean isShow) {
        mListener = listener;
        this.argument = argument;
        this.position = pos;
        this.url = url;
        this.isShow = isShow;
    }

    public void setSureandCancalText(int but_sureId, int but_cancelID) {

    }

}
