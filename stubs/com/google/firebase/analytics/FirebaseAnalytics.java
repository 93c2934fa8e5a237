/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics, not served
 * here). Nothing is sent; logged events are kept in memory so tests can read them
 * with getLoggedEventsForTest().
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final List<Event> EVENTS = new ArrayList<>();
    private static FirebaseAnalytics instance;

    /** One logged event (tests only). */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private FirebaseAnalytics() {
    }

    @NonNull
    public static synchronized FirebaseAnalytics getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(@NonNull String name, @Nullable Bundle params) {
        synchronized (EVENTS) {
            // Any name is kept here, even one the real SDK would drop as invalid, such as one that
            // is too long or uses a reserved prefix.
            EVENTS.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    /** Tests only: the events logged so far, oldest first. */
    @NonNull
    public static List<Event> getLoggedEventsForTest() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
