/*
 * Each method is an empty default; a subclass registered through OnlySDK.setActivityCallback
 * receives every event OnlySDK passes on, and the methods it does not override do nothing.
 */
package com.zallazo.sdk;

import android.content.Intent;

/**
 * Activity events forwarded by OnlySDK; override only the ones needed.
 */
public class ActivityCallbackAdapter {

    public void onCreate() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
