// Stand-in for the Meiqia chat SDK (service not rebuilt): builds the Intent of the bare chat
// screen, carrying the text to send first.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class MQIntentBuilder {
    private final Intent mIntent;

    public MQIntentBuilder(Context context) {
        mIntent = new Intent(context, MQConversationActivity.class);
    }

    public MQIntentBuilder setPreSendTextMessage(String text) {
        mIntent.putExtra(MQConversationActivity.PRE_SEND_TEXT, text);
        return this;
    }

    public Intent build() {
        return mIntent;
    }
}
