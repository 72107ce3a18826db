/*
 * Called by exitSDK when the channel plug-in has no exit of its own.
 */
package com.zallazo.sdk.platform;

public interface OnlyExitListener {

    public void onGameExit();
}
