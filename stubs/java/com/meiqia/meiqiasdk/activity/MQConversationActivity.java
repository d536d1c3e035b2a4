// Stand-in for the Meiqia chat SDK (service not rebuilt): a bare chat screen that shows the text
// the caller wants to send first.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MQConversationActivity extends Activity {
    public static final String PRE_SEND_TEXT = "preSendText";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(pad, pad, pad, pad);
        message.setText(getIntent().getStringExtra(PRE_SEND_TEXT));
        setContentView(message);
    }
}
