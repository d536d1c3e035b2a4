/*
 * Builds and immediately shows a no-title dialog, docked at the screen bottom at full width, whose
 * only content is a plain list of the given strings. Tapping a row dismisses the dialog through
 * dimss and then forwards the click, with its position, to the listener if one was set.
 */
package com.brivarel.shop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A bottom list of choices; a tap closes the list and is passed on to the item click listener.
 */
public class PopupWindowListDialog {

    public static class Builder {
        private final Context mContext;
        private AdapterView.OnItemClickListener listener;
        private Dialog dialog;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The tap handler reads this field at tap time, so a listener set before create or while
         * the dialog is open is the one called.
         */
        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call makes and shows a new dialog and overwrites the stored one, so dimss only
         * closes the latest.
         */
        public Builder create(List<String> items) {
            ListView listView = new ListView(mContext);
            listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dimss();
                    if (listener != null) {
                        listener.onItemClick(parent, view, position, id);
                    }
                }
            });
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(listView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            return this;
        }

        /**
         * Does nothing before create or once the dialog is already closed.
         */
        public void dimss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
