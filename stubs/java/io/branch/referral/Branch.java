// Stand-in for the Branch deep-link SDK (service not rebuilt): a session's referring parameters
// are the query parameters of the Uri that opened the activity.
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch sInstance;

    public static synchronized Branch getInstance() {
        if (sInstance == null) {
            sInstance = new Branch();
        }
        return sInstance;
    }

    public boolean initSession(final BranchReferralInitListener callback, final Uri data, Activity activity) {
        // Nothing is sent to Branch's servers, unlike the real SDK: the answer is posted to the
        // main thread from the Uri alone, and the activity is ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject params = new JSONObject();
                try {
                    if (data != null && data.isHierarchical()) {
                        for (String name : data.getQueryParameterNames()) {
                            params.put(name, data.getQueryParameter(name));
                        }
                    }
                } catch (JSONException e) {
                    callback.onInitFinished(null, new BranchError(e.getMessage()));
                    return;
                }
                callback.onInitFinished(params, null);
            }
        });
        return true;
    }
}
