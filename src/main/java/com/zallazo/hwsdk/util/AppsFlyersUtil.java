/*
 * Wraps the AppsFlyer library behind one lazily created instance. init stores the application
 * context and starts the library, and later calls reuse that context when they log events. If init
 * was skipped, logSession fills the context in from an activity. Event values go in as a map keyed
 * by AppsFlyer names, and the currency is always "USD".
 */
package com.zallazo.hwsdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.UserExtraData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends sessions, the user id, role data and payments to AppsFlyer.
 */
public class AppsFlyersUtil {
    public static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private static AppsFlyersUtil instance;
    private Context context;

    private AppsFlyersUtil() {
    }

    /**
     * synchronized, so two threads calling this for the first time at once still share one
     * instance.
     */
    public static synchronized AppsFlyersUtil getInstance() {
        if (instance == null) {
            instance = new AppsFlyersUtil();
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
        AppsFlyerLib.getInstance().init(DEV_KEY, null, application);
        AppsFlyerLib.getInstance().start(application);
    }

    public void logSession(Activity activity) {
        // Only the first call that finds context still null sets it, and it takes the application
        // context rather than the activity itself.
        if (context == null) {
            context = activity.getApplicationContext();
        }
        AppsFlyerLib.getInstance().start(activity);
    }

    public void stop() {
        // Uses the stored context, so init or logSession has to run first.
        AppsFlyerLib.getInstance().stop(true, context);
    }

    public void setUserId(String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public void submitUserInfo(UserExtraData data) {
        if (data == null) {
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        // The role level goes in as text and the server id as a boxed int, matching the getters'
        // types.
        values.put("af_role_id", data.getRoleID());
        values.put("af_role_name", data.getRoleName());
        values.put("af_role_level", data.getRoleLevel());
        values.put("af_server_id", data.getServerID());
        values.put("af_server_name", data.getServerName());
        AppsFlyerLib.getInstance().logEvent(context, "af_role", values);
    }

    public void initiatePayment(PayParams params) {
        if (params == null) {
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("af_content_id", params.getProductId());
        values.put("af_price", params.getPrice());
        values.put("af_currency", "USD");
        AppsFlyerLib.getInstance().logEvent(context, "af_initiated_checkout", values);
    }

    public void submitPurchase(PayParams params) {
        if (params == null) {
            return;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        // The price is reported as revenue, e.g. a price of 99 becomes af_revenue 99 in USD.
        values.put("af_revenue", params.getPrice());
        values.put("af_content_id", params.getProductId());
        values.put("af_order_id", params.getOrderID());
        values.put("af_currency", "USD");
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", values);
    }
}
