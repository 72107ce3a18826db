/*
 * Central singleton between the game and its plug-ins. init stores the activity and listener and
 * reads only_config.properties from assets into SDKParams, which the getters, EncryptUtils and
 * OnlyPlatform read. Plug-ins report through onResult, onLoginResult, onLogout and onAdResult, and
 * these pass straight on to the listener, so init has to come first. Activity events from the game
 * fan out to every registered ActivityCallbackAdapter in the order they were registered.
 */
package com.zallazo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.zallazo.sdk.platform.OnlyInitListener;
import com.zallazo.sdk.verify.OToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the game activity, the settings from only_config.properties and the game's listener;
 * plug-ins report their results here and get the activity events from here.
 */
public class OnlySDK {
    private static final String CONFIG_FILE = "only_config.properties";
    private static OnlySDK instance;

    private Activity context;
    private OnlyInitListener listener;
    /**
     * Starts empty and is only replaced by a non-null result, so the getters never see null.
     */
    private SDKParams sdkParams = new SDKParams();
    /**
     * Set only by a successful onLoginResult, and null until then.
     */
    private String sdkUserId;
    /**
     * Duplicates are allowed, so an adapter added twice gets every event twice; nothing here
     * removes entries.
     */
    private List<ActivityCallbackAdapter> activityCallbacks = new ArrayList<ActivityCallbackAdapter>();

    private OnlySDK() {
    }

    public static OnlySDK getInstance() {
        if (instance == null) {
            instance = new OnlySDK();
        }
        return instance;
    }

    /**
     * Called by OnlyPlatform.init before any plug-in is created.
     */
    public void init(Activity activity, OnlyInitListener listener) {
        this.context = activity;
        this.listener = listener;
        this.sdkParams = loadSDKParams(activity);
    }

    /**
     * A missing or unreadable file is logged and gives empty params.
     */
    private SDKParams loadSDKParams(Activity activity) {
        SDKParams params = new SDKParams();
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = activity.getAssets().open(CONFIG_FILE);
            // Read as UTF-8 rather than the ISO-8859-1 that Properties uses for streams, so
            // non-Latin values survive.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            Log.e("OnlySDK", "load " + CONFIG_FILE + " failed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("OnlySDK", "close " + CONFIG_FILE + " failed", e);
                }
            }
        }
        // Every value is copied as a String, and typed parsing is left to SDKParams' getters.
        for (String key : properties.stringPropertyNames()) {
            params.put(key, properties.getProperty(key));
        }
        return params;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * The game activity given to init, or null before init runs.
     */
    public Activity getContext() {
        return context;
    }

    public int getAppID() {
        return sdkParams.getInt("appId");
    }

    public int getCurrChannel() {
        return sdkParams.getInt("channelId");
    }

    public String getOnlyServerURL() {
        return sdkParams.getString("serverUrl");
    }

    public String getSDKUserID() {
        return sdkUserId;
    }

    /**
     * Every code goes to listener.onResult; init, pay and login-failure codes also go to their
     * own callback.
     */
    public void onResult(int code, String msg) {
        // listener is used without a check, so plug-ins must not report before init.
        listener.onResult(code, msg);
        // E.g. onResult(10, msg) reaches onResult and then onPayResult; codes other than 1, 2, 5,
        // 10 and 11 reach only onResult.
        if (code == 1 || code == 2) {
            listener.onInitResult(code, msg);
        } else if (code == 10 || code == 11) {
            listener.onPayResult(code, msg);
        } else if (code == 5) {
            // A login failure has no token, so the message itself is wrapped in an OToken.
            listener.onLoginResult(5, new OToken(msg));
        }
    }

    /**
     * json is {"uid","token","uname"} from the channel login.
     */
    public void onLoginResult(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("OnlySDK", "login result json error:" + json);
            // Goes through onResult, so for bad JSON the game gets both onResult(5) and
            // onLoginResult(5).
            onResult(5, "login result json error");
            return;
        }
        // optString gives "" for a missing key, so {"uid":"42"} still succeeds, with an empty
        // token and name.
        String uid = jsonObject.optString("uid");
        OToken token = new OToken(uid, jsonObject.optString("uname"), jsonObject.optString("token"));
        // Stored before the listener runs, so getSDKUserID called inside onLoginResult already
        // returns the new uid.
        sdkUserId = uid;
        listener.onLoginResult(4, token);
    }

    public void onLogout() {
        listener.onLogout();
    }

    public void onAdResult(int code, String msg) {
        listener.onAdResult(code, msg);
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallbacks.add(callback);
    }

    // copy, since a callback may register another one while being called
    private List<ActivityCallbackAdapter> callbacks() {
        return new ArrayList<ActivityCallbackAdapter>(activityCallbacks);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each dispatch walks a snapshot, so an adapter registered during the loop first hears the
        // next event.
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onNewIntent(intent);
        }
    }

    public void onStart() {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onStart();
        }
    }

    public void onRestart() {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onRestart();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onDestroy();
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallbackAdapter callback : callbacks()) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
