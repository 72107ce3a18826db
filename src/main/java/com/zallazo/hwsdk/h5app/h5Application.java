/*
 * Application subclass that, after OnlyApplication's own onCreate, initialises the AppsFlyer,
 * Firebase and Facebook helpers and starts fetching the advertising ID, before any activity runs.
 */
package com.zallazo.hwsdk.h5app;

import com.zallazo.hwsdk.util.AppsFlyersUtil;
import com.zallazo.hwsdk.util.FacebookUtil;
import com.zallazo.hwsdk.util.FireBaseUtil;
import com.zallazo.sdk.OnlyApplication;

import app.session.SdkManager;

public class h5Application extends OnlyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppsFlyersUtil.getInstance().init(this);
        FireBaseUtil.getInstance().init(this);
        FacebookUtil.getInstance().init(this);
        SdkManager.getInstance().fetchAdvertisingId(this);
    }
}
