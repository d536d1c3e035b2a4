// Stand-in for Firebase Analytics (service not rebuilt): events are kept in memory, where tests
// read them through loggedEvents().
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final List<Pair<String, Bundle>> sEvents = new ArrayList<>();
    private static FirebaseAnalytics sInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (sEvents) {
            sEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    /**
     * Not on the real class; tests get a copy that later logging leaves unchanged.
     */
    public static List<Pair<String, Bundle>> loggedEvents() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
