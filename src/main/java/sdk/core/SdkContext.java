/*
 * Keeps the app id, key and orientation exactly as given at construction, since nothing changes
 * them afterwards.
 */
package sdk.core;

import android.text.TextUtils;

/**
 * The game's app id, app key and screen orientation, handed to PlatformSdk.init.
 */
public class SdkContext {
    private String appId;
    private String appKey;
    private int orientation;

    public SdkContext(String appId, String appKey, int orientation) {
        this.appId = appId;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Ready once both the app id and the app key are given.
     */
    public boolean isReady() {
        // TextUtils.isEmpty treats null and the empty string alike, so either value for the id or
        // the key makes the context not ready.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    /**
     * Fixed at true, without consulting isReady.
     */
    public boolean isEnabled() {
        return true;
    }
}
