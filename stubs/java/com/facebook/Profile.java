// Stand-in for the Facebook Android SDK (sign-in service not rebuilt): no account is signed in
// unless a test sets the current token and profile.
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile sCurrent;
    private final String mId;
    private final String mFirstName;
    private final String mLastName;
    private final String mName;

    public Profile(String id, String firstName, String lastName, String name) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    /**
     * Only a static field changes here; the real SDK also caches the profile and broadcasts the
     * change.
     */
    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getName() {
        return mName;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return new Uri.Builder().scheme("https").authority("graph.facebook.com")
                .appendPath(mId).appendPath("picture")
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
