/*
 * Keeps one user plug-in and one pay plug-in, both created in init after OnlySDK has the activity
 * and settings. The other methods forward to them, so init has to run first; only exitSDK checks
 * for a missing plug-in. The H5 game address is read from the loaded settings.
 */
package com.zallazo.sdk.platform;

import android.app.Activity;

import com.zallazo.sdk.IPay;
import com.zallazo.sdk.IUser;
import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.UserExtraData;
import com.zallazo.sdk.XPay;
import com.zallazo.sdk.XUser;

/**
 * Entry point for the game: passes its calls on to the channel plug-ins.
 */
public class OnlyPlatform {
    private static OnlyPlatform instance;
    private IUser userPlugin;
    private IPay payPlugin;

    private OnlyPlatform() {
    }

    public static OnlyPlatform getInstance() {
        if (instance == null) {
            instance = new OnlyPlatform();
        }
        return instance;
    }

    /**
     * Settings are loaded first: the XUser constructor starts XSDK's init with them.
     */
    public void init(Activity activity, OnlyInitListener listener) {
        OnlySDK.getInstance().init(activity, listener);
        userPlugin = new XUser(activity);
        payPlugin = new XPay(activity);
    }

    public void login(Activity activity) {
        userPlugin.login();
    }

    public void logout() {
        userPlugin.logout();
    }

    public void switchAccount() {
        userPlugin.switchLogin();
    }

    public void submitExtraData(UserExtraData extraData) {
        userPlugin.submitExtraData(extraData);
    }

    public void pay(Activity activity, PayParams payParams) {
        payPlugin.pay(payParams);
    }

    /**
     * The channel's exit when it has one, otherwise the game's own exit.
     */
    public void exitSDK(OnlyExitListener listener) {
        // Before init userPlugin is null, so this falls through to the game's own exit.
        if (userPlugin != null && userPlugin.isSupportMethod("exit")) {
            userPlugin.exit();
        } else {
            listener.onGameExit();
        }
    }

    public String getH5gameUrl() {
        // Reads the key h5GameUrl from the settings loaded from only_config.properties.
        return OnlySDK.getInstance().getSDKParams().getString("h5GameUrl");
    }
}
