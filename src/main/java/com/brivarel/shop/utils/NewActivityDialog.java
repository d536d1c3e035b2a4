/*
 * A centered dialog shows one text value in tv_money and reports which control was pressed through
 * DialogListener. setDialogListener stores a listener together with a position and an argument.
 * These are passed back unchanged when rl_getnow is clicked, while the cancel image triggers the
 * one-argument onSure. The views are looked up in onCreate, which runs when the dialog is first
 * shown, so view setters such as setDataValue need the dialog to have been shown first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivarel.shop.R;
import com.brivarel.shop.bean.newcoupons.NewCoupon;

public class NewActivityDialog extends Dialog  implements View.OnClickListener  {

    public Context mContext;

    public TextView tv_money;

    public RelativeLayout rl_getnow;

    public ImageView tv_cancel;

    private DialogListener  mListener = null;

    /**
     * Values echoed to the listener when rl_getnow is clicked; both are 0 until setDialogListener
     * sets them.
     */
    private long argument;
    private int position = 0;

    public NewCoupon coupon = null;


    public void setData(NewCoupon coupon){
        this.coupon = coupon;
    }

    public NewActivityDialog(Context context) {
        super(context, R.style.dialog_menu);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.dialog_anim);
        // Window features must be requested before setContentView, which is why the layout is set
        // only after this call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_newactivity_item);
        findView();
		WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is four fifths of the display width, e.g. a 1080 px display gives an 864 px
        // dialog; the height stays as the window already had it.
        lp.width =  display.getWidth()*4/5;
        getWindow().setAttributes(lp);

        // Touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }
    public void findView() {

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_cancel = (ImageView) findViewById(R.id.tv_cancel);
        rl_getnow = (RelativeLayout) findViewById(R.id.rl_getnow);

        tv_cancel.setOnClickListener(this);
        rl_getnow.setOnClickListener(this);

    }

    public void setTitles(String strTitle) {

    }

    public void setTitles(int id) {

    }

    public void setTitledes(String strTitle) {

    }

    /**
     * tv_money is null until onCreate has run, so call this after showDialog; the empty-string
     * prefix turns a null argument into the text "null".
     */
    public void setDataValue(String reason) {
        tv_money.setText("" + reason);
    }


    public void setTitledesVisibility(boolean isShow) {

    }

    public void showDialog() {
        show();
    }

    public void setButton(boolean isShow) {

    }

    public void setSureandCancalText(int idSure,int idCancel) {
    }

    public void setSureandCancalText(String strSure,String strCancel) {

    }


    public void setTitledes(int idTitle) {

    }


    public void dismissMessage(){
        dismiss();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            // Both close ids share the one-argument callback, and the listener runs before
            // dismiss.
            case R.id.tv_close:
                if(mListener != null){
                    mListener.onSure(v);
                }
                dismiss();
                break;
            case R.id.rl_getnow:
                if(mListener != null){
                    // The position and argument given to setDialogListener are handed back, so one
                    // listener can tell which item the dialog was opened for.
                    mListener.onSure(v,position,argument);
                }
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Replaces any previous listener; position and argument are kept for the rl_getnow callback.
     */
    public void setDialogListener(DialogListener listener,int position,long argument){
        mListener = listener;
        this.argument = argument;
        this.position = position;
    }
    public interface DialogListener{
        void onSure(View view);
        void onSure(View view, int position, long argument);
    }

}
