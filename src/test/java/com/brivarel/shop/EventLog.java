/*
 * Reads back analytics events from the FirebaseAnalytics event list; mark() records the list's
 * current size and last() looks only at entries from that index on, so call mark() before the
 * action under test.
 */
package com.brivarel.shop;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/** The analytics events the Firebase stand-in received since mark(). */
public final class EventLog {
    private static int from;

    public static void mark() {
        from = FirebaseAnalytics.loggedEvents().size();
    }

    /** The "value" parameter (or "value2" ...) of the last event of this name since mark(). */
    public static String last(String name, String key) {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.loggedEvents();
        // Walks backwards so the newest match wins, stopping at from; with no event of that name
        // since mark() it returns null.
        for (int i = events.size() - 1; i >= from; i--) {
            if (events.get(i).first.equals(name)) {
                return events.get(i).second.getString(key);
            }
        }
        return null;
    }
}
