// Stand-in for ironSource: rewarded video with an in-memory stock, written from its callers.
// A video is in stock by default; tests change it with setVideoInStock.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayList;
import java.util.List;

public final class IronSource {
    private static final String AD_UNIT = "rewarded_video";
    private static final String AD_NETWORK = "ironsource";
    private static final String PLACEMENT = "DefaultRewardedVideo";

    private static boolean initialized = false;
    private static String appKey;
    private static boolean trackNetworkState = false;
    private static boolean resumed = false;
    private static boolean videoInStock = true;
    private static String dynamicUserId;
    private static int showCount = 0;
    private static LevelPlayRewardedVideoListener rewardedListener;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<ImpressionDataListener>();

    private IronSource() {
    }

    /**
     * Initialization completes at once on the calling thread, and the listener and the
     * availability report run before this returns. The ironSource SDK initializes in the
     * background and reports later.
     */
    public static void init(Context context, String key, InitializationListener listener) {
        synchronized (IronSource.class) {
            initialized = true;
            appKey = key;
        }
        if (listener != null) {
            listener.onInitializationComplete();
        }
        reportAvailability();
    }

    public static synchronized void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static synchronized void onPause(Activity activity) {
        resumed = false;
    }

    public static synchronized void onResume(Activity activity) {
        resumed = true;
    }

    /** A listener set after init is told the current availability, as a finished load would. */
    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        boolean report;
        synchronized (IronSource.class) {
            rewardedListener = listener;
            report = initialized;
        }
        if (report) {
            reportAvailability();
        }
    }

    public static synchronized void addImpressionDataListener(ImpressionDataListener listener) {
        if (listener != null && !impressionListeners.contains(listener)) {
            impressionListeners.add(listener);
        }
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return initialized && videoInStock;
    }

    public static synchronized void setDynamicUserId(String userId) {
        dynamicUserId = userId;
    }

    /**
     * No ad is shown. The rewarded listener gets opened, rewarded and closed back to back on the
     * calling thread, then each impression listener is called. The SDK calls these as the ad
     * plays.
     */
    public static void showRewardedVideo() {
        LevelPlayRewardedVideoListener listener;
        List<ImpressionDataListener> impressions;
        boolean available;
        synchronized (IronSource.class) {
            listener = rewardedListener;
            impressions = new ArrayList<ImpressionDataListener>(impressionListeners);
            available = initialized && videoInStock;
            if (available) {
                showCount++;
            }
        }
        if (!available) {
            if (listener != null) {
                listener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
            }
            return;
        }
        AdInfo adInfo = new AdInfo(AD_UNIT, AD_NETWORK);
        if (listener != null) {
            listener.onAdOpened(adInfo);
            listener.onAdRewarded(new Placement(PLACEMENT, "Virtual Item", 1), adInfo);
            listener.onAdClosed(adInfo);
        }
        for (ImpressionDataListener impression : impressions) {
            impression.onImpressionSuccess(new ImpressionData(AD_UNIT, AD_NETWORK, PLACEMENT));
        }
    }

    private static void reportAvailability() {
        LevelPlayRewardedVideoListener listener;
        boolean available;
        synchronized (IronSource.class) {
            listener = rewardedListener;
            available = initialized && videoInStock;
        }
        if (listener == null) {
            return;
        }
        if (available) {
            listener.onAdAvailable(new AdInfo(AD_UNIT, AD_NETWORK));
        } else {
            listener.onAdUnavailable();
        }
    }

    // ---- test hooks ----

    /** Sets whether a video is in stock; after init, a change is reported to the rewarded listener. */
    public static void setVideoInStock(boolean inStock) {
        boolean report;
        synchronized (IronSource.class) {
            report = initialized && videoInStock != inStock;
            videoInStock = inStock;
        }
        if (report) {
            reportAvailability();
        }
    }

    public static synchronized String getDynamicUserId() {
        return dynamicUserId;
    }

    public static synchronized int getShowCount() {
        return showCount;
    }

    public static synchronized boolean isResumed() {
        return resumed;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void reset() {
        initialized = false;
        appKey = null;
        trackNetworkState = false;
        resumed = false;
        videoInStock = true;
        dynamicUserId = null;
        showCount = 0;
        rewardedListener = null;
        impressionListeners.clear();
    }
}
