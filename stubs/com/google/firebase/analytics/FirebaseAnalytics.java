// Stand-in for Firebase Analytics: keeps the user id and events in memory for tests, written from its callers.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;
    private static String userId;
    private static final List<Event> loggedEvents = new ArrayList<Event>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        synchronized (FirebaseAnalytics.class) {
            userId = id;
        }
    }

    public void logEvent(String name, Bundle params) {
        synchronized (FirebaseAnalytics.class) {
            // Every event name is stored as given and kept in memory, while Firebase Analytics
            // checks event names and sends events to its servers.
            loggedEvents.add(new Event(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    // ---- test hooks ----

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized List<Event> getLoggedEvents() {
        return new ArrayList<Event>(loggedEvents);
    }

    public static synchronized void reset() {
        userId = null;
        loggedEvents.clear();
    }
}
