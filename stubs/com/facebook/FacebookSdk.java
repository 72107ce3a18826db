// Stand-in for the Facebook SDK: initialization flag, written from its callers.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized = false;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
