// Stand-in for Facebook app events: keeps every logged event in memory for tests, written from its callers.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";

    public static class Event {
        public final String name;
        public final Bundle params;
        /** Null unless logged by logPurchase. */
        public final BigDecimal purchaseAmount;
        public final Currency currency;

        Event(String name, Bundle params, BigDecimal purchaseAmount, Currency currency) {
            this.name = name;
            this.params = params;
            this.purchaseAmount = purchaseAmount;
            this.currency = currency;
        }
    }

    private static final List<Event> loggedEvents = new ArrayList<Event>();
    private static boolean appActivated = false;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Application application) {
        // Only sets the flag and logs no event, whereas the Facebook SDK also logs an app
        // activation event.
        appActivated = true;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new Event(eventName, copy(parameters), null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record(new Event(EVENT_NAME_PURCHASED, copy(parameters), purchaseAmount, currency));
    }

    private static Bundle copy(Bundle parameters) {
        return parameters == null ? new Bundle() : new Bundle(parameters);
    }

    private static synchronized void record(Event event) {
        // Kept in memory only, whereas the Facebook SDK batches events and sends them to its
        // servers.
        loggedEvents.add(event);
    }

    // ---- test hooks ----

    public static synchronized List<Event> getLoggedEvents() {
        return new ArrayList<Event>(loggedEvents);
    }

    public static synchronized boolean isAppActivated() {
        return appActivated;
    }

    public static synchronized void reset() {
        loggedEvents.clear();
        appActivated = false;
    }
}
