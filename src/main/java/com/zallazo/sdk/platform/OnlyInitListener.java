/*
 * Callbacks the game implements. OnlySDK.onResult sends every code to onResult, and some codes
 * also to onInitResult, onPayResult or onLoginResult; a successful login arrives as code 4.
 */
package com.zallazo.sdk.platform;

import com.zallazo.sdk.ProductQueryResult;
import com.zallazo.sdk.verify.OToken;

import java.util.List;

public interface OnlyInitListener {

    public void onAdResult(int code, String msg);

    public void onInitResult(int code, String msg);

    public void onLoginResult(int code, OToken token);

    public void onLogout();

    public void onPayResult(int code, String msg);

    public void onProductQueryResult(List<ProductQueryResult> list);

    public void onResult(int code, String msg);

    public void onSwitchAccount(OToken token);
}
