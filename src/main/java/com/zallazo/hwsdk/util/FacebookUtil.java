/*
 * Wraps one AppEventsLogger created in init, and each send method also returns quietly when its
 * input is null. Role events reuse FireBaseUtil.roleBundle, so Facebook gets the same role keys as
 * Firebase but without vip and data_type.
 */
package com.zallazo.hwsdk.util;

import android.app.Application;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.UserExtraData;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Sends role data and purchases to Facebook app events. Nothing is sent before init.
 */
public class FacebookUtil {
    private static FacebookUtil instance;
    private AppEventsLogger logger;

    private FacebookUtil() {
    }

    public static synchronized FacebookUtil getInstance() {
        if (instance == null) {
            instance = new FacebookUtil();
        }
        return instance;
    }

    public void init(Application application) {
        logger = AppEventsLogger.newLogger(application);
    }

    public void submitUserInfo(UserExtraData data) {
        if (logger == null || data == null) {
            return;
        }
        Bundle bundle = FireBaseUtil.roleBundle(data);
        logger.logEvent("role_info", bundle);
    }

    public void submitPurchase(PayParams params) {
        if (logger == null || params == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", params.getProductId());
        // The int price becomes a BigDecimal with no fraction, e.g. 99 gives 99, reported in USD
        // with the product id as a parameter.
        logger.logPurchase(BigDecimal.valueOf(params.getPrice()), Currency.getInstance("USD"), bundle);
    }
}
