// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
// The /me request answers from the current Profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Profile profile = Profile.getCurrentProfile();
                // Any non-null token passes here; the Graph API would check it and refuse an
                // expired or revoked one.
                if (mAccessToken == null || profile == null) {
                    mCallback.onCompleted(null, new GraphResponse(new FacebookRequestError("No account is signed in")));
                    return;
                }
                String fields = mParameters.getString("fields");
                // Without a fields parameter all four fields are returned here, whereas the Graph
                // API's /me answers with only id and name.
                List<String> wanted = fields == null ? null : Arrays.asList(fields.split(","));
                String[][] values = {{"id", profile.getId()}, {"name", profile.getName()},
                        {"first_name", profile.getFirstName()}, {"last_name", profile.getLastName()}};
                JSONObject json = new JSONObject();
                try {
                    for (String[] value : values) {
                        if (wanted == null || wanted.contains(value[0])) {
                            json.put(value[0], value[1]);
                        }
                    }
                } catch (JSONException e) {
                    mCallback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
                    return;
                }
                mCallback.onCompleted(json, new GraphResponse(null));
            }
        });
    }
}
