// Stand-in for AppsFlyer: keeps what it is given in memory for tests, written from its callers.
// Events are dropped while stopped, as with the real SDK.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static AppsFlyerLib instance;
    private static String devKey;
    private static boolean started = false;
    private static boolean stopped = false;
    private static String customerUserId;
    private static final List<Event> loggedEvents = new ArrayList<Event>();

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        synchronized (AppsFlyerLib.class) {
            // conversionListener is kept nowhere and never called, whereas the AppsFlyer SDK
            // reports conversion data to it.
            devKey = key;
        }
        return this;
    }

    public void start(Context context) {
        synchronized (AppsFlyerLib.class) {
            started = true;
            stopped = false;
        }
    }

    public void stop(boolean shouldStop, Context context) {
        synchronized (AppsFlyerLib.class) {
            stopped = shouldStop;
            if (shouldStop) {
                started = false;
            }
        }
    }

    public void setCustomerUserId(String userId) {
        synchronized (AppsFlyerLib.class) {
            customerUserId = userId;
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        synchronized (AppsFlyerLib.class) {
            // Events are only stored in memory and never sent, unlike the AppsFlyer SDK, and one
            // logged before start is still recorded.
            if (!stopped) {
                loggedEvents.add(new Event(eventName, values == null
                        ? new HashMap<String, Object>() : new HashMap<String, Object>(values)));
            }
        }
    }

    // ---- test hooks ----

    public static synchronized String getDevKey() {
        return devKey;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized boolean isStopped() {
        return stopped;
    }

    public static synchronized String getCustomerUserId() {
        return customerUserId;
    }

    public static synchronized List<Event> getLoggedEvents() {
        return new ArrayList<Event>(loggedEvents);
    }

    public static synchronized void reset() {
        devKey = null;
        started = false;
        stopped = false;
        customerUserId = null;
        loggedEvents.clear();
    }
}
