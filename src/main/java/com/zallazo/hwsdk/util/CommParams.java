/*
 * Builds a JSON string of device facts. The OS, model, version and language fields are always
 * present; the identifiers and screen resolution are added only after init has stored an activity.
 */
package com.zallazo.hwsdk.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import app.session.AccountStore;
import app.ui.AppUtil;

/**
 * The device facts the SDK gathers, handed to the H5 page as JSON by getDevicesInfo.
 */
public class CommParams {
    private static Activity activity;

    public static void init(Activity context) {
        activity = context;
    }

    public static String getDeviceJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            // osv carries the API level as a string, e.g. 33 becomes "33", beside the release
            // string in osVersion.
            json.put("osv", "" + Build.VERSION.SDK_INT);
            json.put("language", AppUtil.getLanguage());
            if (activity != null) {
                json.put("deviceId", AccountStore.getInstance().getDeviceId(activity));
                json.put("guid", AccountStore.getInstance().getUniqueId(activity));
                json.put("gaid", AccountStore.getInstance().getGoogleAid(activity));
                json.put("resolution", AppUtil.getScreenResolution(activity));
            }
        } catch (Exception e) {
            // On an error, the fields already put stay in place and the partial object is still
            // returned.
            Log.e("OnlySDK", "device json err");
        }
        return json.toString();
    }
}
