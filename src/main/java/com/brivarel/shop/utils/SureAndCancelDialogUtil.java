/*
 * A centered confirmation dialog with a title, a message, sure and cancel buttons, a close image
 * and an optional logo; it reports clicks through DialogListener. The view fields are filled in
 * onCreate, which runs on first show, so the setters only work after the dialog has been shown and
 * fail on null views before that. The sure button passes back the position and argument stored by
 * setDialogListener, the cancel button calls the one-argument onSure, and the close image only
 * dismisses.
 */
package com.brivarel.shop.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivarel.shop.R;

public class SureAndCancelDialogUtil extends Dialog implements View.OnClickListener {

    public Context mContext;

    private TextView tv_title = null;
    private TextView tv_tip_titile = null;
    private TextView but_sure = null;
    private TextView but_cancel = null;
    private ImageView iv_cancel = null;
    private ImageView iv_logo = null;
    /**
     * Shown and hidden together with but_cancel by setButton.
     */
    private View view_bg = null;
    private DialogListener  mListener = null;

    /**
     * Echoed to onSure when the sure button is clicked; both start at 0.
     */
    private long argument;
    private int position = 0;

    public SureAndCancelDialogUtil(Context context) {
        super(context, R.style.dialog_menu);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialog_anim);
        // Window features must be requested before setContentView, which is why the layout is set
        // only afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_sure_and_cancel_dialog);
        findView();
		WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // E.g. a 1080 px wide display gives an 864 px wide dialog.
        lp.width =  display.getWidth()*4/5;
        getWindow().setAttributes(lp);
        // Touching outside does not dismiss, so the buttons and close image are the ways out
        // handled here.
        setCanceledOnTouchOutside(false);
    }
    public void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_tip_titile = (TextView) findViewById(R.id.tv_tip_titile);
        but_sure = (TextView) findViewById(R.id.but_sure);
        but_cancel = (TextView) findViewById(R.id.but_cancel);
        view_bg = findViewById(R.id.view_bg);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        // Only these three views get click handling; the title, message and logo are for display
        // only.
        but_sure.setOnClickListener(this);
        but_cancel.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
    }

    public void setSureTextColor(int color) {
        but_sure.setTextColor(color);
    }

    public void setTitleVisible(boolean visible) {
        if (visible) {
            tv_title.setVisibility(View.VISIBLE);
        } else {
            tv_title.setVisibility(View.GONE);
        }
    }

    public void setSureandCancalText(String sure, String cancal) {
        but_cancel.setText(cancal);
        but_sure.setText(sure);
    }

    public void setSureandCancalText(int idSure, int idCancel) {
        but_cancel.setText(idCancel);
        but_sure.setText(idSure);
    }

    /**
     * The setTitles overloads differ only in the text source: a String, any CharSequence such as a
     * spannable, or a string resource id.
     */
    public void setTitles(String strTitle) {
        tv_title.setText(strTitle);
    }

    public void setTitles(CharSequence strTitle) {
        tv_title.setText(strTitle);
    }

    public void setTitles(int id) {
        tv_title.setText(id);
    }

    public void setTitledes(String strTitle) {
        tv_tip_titile.setText(strTitle);
    }

    public void setTitledes(int id) {
        tv_tip_titile.setText(id);
    }

    /**
     * Centers the message text, which otherwise keeps the gravity from the layout.
     */
    public void setContentCenter() {
        tv_tip_titile.setGravity(Gravity.CENTER);
    }

    public void setTitledesVisibility(boolean isShow) {
        if (isShow) {
            tv_tip_titile.setVisibility(View.VISIBLE);
        } else {
            tv_tip_titile.setVisibility(View.GONE);
        }
    }

    public void setIvImageViewColse(boolean isShow) {
        if (isShow) {
            iv_cancel.setVisibility(View.VISIBLE);
        } else {
            iv_cancel.setVisibility(View.GONE);
        }
    }

    public void showDialog() {
        show();
    }

    /**
     * Passing false still leaves the sure button visible and hides only the cancel button and
     * view_bg, giving a single-button dialog.
     */
    public void setButton(boolean isShow) {

        if (isShow) {
            but_sure.setVisibility(View.VISIBLE);
            but_cancel.setVisibility(View.VISIBLE);
            view_bg.setVisibility(View.VISIBLE);
        } else {
            but_sure.setVisibility(View.VISIBLE);
            but_cancel.setVisibility(View.GONE);
            view_bg.setVisibility(View.GONE);
        }
    }

    public void setShowLogo(boolean isShow) {
        if (isShow) {
            iv_logo.setVisibility(View.VISIBLE);
        } else {
            iv_logo.setVisibility(View.GONE);
        }
    }

    /**
     * The drawable is set only when showing, so hiding leaves the previous image in place.
     */
    public void setShowLogo(boolean isShow, int drawable) {
        if (isShow) {
            iv_logo.setVisibility(View.VISIBLE);
            iv_logo.setImageResource(drawable);
        } else {
            iv_logo.setVisibility(View.GONE);
        }
    }


    /**
     * The listener is cleared only when the dialog was showing; otherwise nothing changes.
     */
    public void dismissMessage(){
        if(isShowing()){
            dismiss();
            mListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_sure:
                // The listener runs before dismiss and receives the stored position and argument.
                if(mListener != null) {
                    mListener.onSure(v, position, argument);
                }
                dismiss();
                break;
            case R.id.but_cancel:
                // Cancel uses the one-argument callback, so a listener can tell it apart from sure
                // by the overload called.
                if(mListener != null) {
                    mListener.onSure(v);
                }
                dismiss();
                break;
            case R.id.iv_cancel:
                // The close image dismisses without notifying the listener.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener; dismissMessage clears it, so set it again before showing the
     * dialog once more after that call.
     */
    public void setDialogListener(DialogListener listener, int position, long argument){
        this.mListener = listener;
        this.argument = argument;
        this.position = position;
    }
    /**
     * onSure(view) reports the cancel button, and onSure(view, position, argument) reports the
     * sure button.
     */
    public interface DialogListener{
        void onSure(View view);
        void onSure(View view, int position, long argument);
    }

}
