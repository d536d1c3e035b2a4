// Stand-in for the Meiqia chat SDK (service not rebuilt): there is no chat server, so a client
// never has unread messages.
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.bean.MQMessage;
import com.meiqia.core.callback.OnGetMessageListCallback;

import java.util.ArrayList;

public class MQManager {
    private static MQManager sInstance;

    public static synchronized MQManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MQManager();
        }
        return sInstance;
    }

    public void getUnreadMessages(String clientId, OnGetMessageListCallback callback) {
        // The callback runs at once on the caller's thread, whereas the real SDK answers after a
        // network request.
        callback.onSuccess(new ArrayList<MQMessage>());
    }
}
