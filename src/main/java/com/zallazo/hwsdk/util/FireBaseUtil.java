/*
 * Holds one FirebaseAnalytics obtained in init and turns SDK objects into Bundles for it. Each
 * method checks analytics first, so calls made before init are dropped, and it checks its input
 * for null. roleBundle is shared with FacebookUtil, and submitUserInfo adds vip and data_type on
 * top of it.
 */
package com.zallazo.hwsdk.util;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.UserExtraData;

/**
 * Sends the user id, role data, registrations, payments and ad events to Firebase Analytics.
 * Nothing is sent before init.
 */
public class FireBaseUtil {
    private static FireBaseUtil instance;
    private FirebaseAnalytics analytics;

    private FireBaseUtil() {
    }

    public static synchronized FireBaseUtil getInstance() {
        if (instance == null) {
            instance = new FireBaseUtil();
        }
        return instance;
    }

    public void init(Application application) {
        analytics = FirebaseAnalytics.getInstance(application);
    }

    public void setUserId(String userId) {
        // Does nothing before init, and the id is not kept for a later call.
        if (analytics != null) {
            analytics.setUserId(userId);
        }
    }

    public void submitUserInfo(UserExtraData data) {
        if (analytics == null || data == null) {
            return;
        }
        // roleBundle returns a fresh Bundle, so adding keys here leaves FacebookUtil's events
        // untouched.
        Bundle bundle = roleBundle(data);
        bundle.putString("vip", data.getVip());
        bundle.putInt("data_type", data.getDataType());
        analytics.logEvent("role_info", bundle);
    }

    /**
     * The role fields that both Firebase and Facebook send with "role_info".
     */
    static Bundle roleBundle(UserExtraData data) {
        // There is no null check here, so callers test data first. The server id is an int turned
        // into text, e.g. 1001 becomes "1001".
        Bundle bundle = new Bundle();
        bundle.putString("role_id", data.getRoleID());
        bundle.putString("role_name", data.getRoleName());
        bundle.putString("role_level", data.getRoleLevel());
        bundle.putString("server_id", String.valueOf(data.getServerID()));
        bundle.putString("server_name", data.getServerName());
        return bundle;
    }

    public void initiatePayment(PayParams params) {
        if (analytics == null || params == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("item_id", params.getProductId());
        // Value is the int price as it is, e.g. 99, and the currency is always USD.
        bundle.putInt("value", params.getPrice());
        bundle.putString("currency", "USD");
        analytics.logEvent("begin_checkout", bundle);
    }

    public void submitPurchase(PayParams params) {
        if (analytics == null || params == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Same keys as begin_checkout, plus the order id as transaction_id.
        bundle.putString("transaction_id", params.getOrderID());
        bundle.putString("item_id", params.getProductId());
        bundle.putInt("value", params.getPrice());
        bundle.putString("currency", "USD");
        analytics.logEvent("purchase", bundle);
    }

    public void completeRegistration(String userId) {
        if (analytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        analytics.logEvent("sign_up", bundle);
    }

    public void advertisementLog(String eventName) {
        if (analytics != null) {
            // Any event name the caller gives is logged as it is, with an empty parameter Bundle.
            analytics.logEvent(eventName, new Bundle());
        }
    }
}
