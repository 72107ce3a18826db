/*
 * Exposes the user functions by passing login, logout, exit, switch login and game data submission
 * to the XSDK singleton. Constructing it initializes the SDK at once from OnlySDK's parameters.
 */
package com.zallazo.sdk;

import android.app.Activity;

import com.zallazo.sdk.utils.Arrays;

public class XUser implements IUser {

    /**
     * These names are the only ones isSupportMethod accepts; switchLogin is passed on to XSDK but
     * is not listed.
     */
    private String[] supportedMethods = {"login", "logout", "submitExtraData", "exit"};

    public XUser(Activity context)
    {
        XSDK.getInstance().initSDK(OnlySDK.getInstance().getSDKParams());
    }

    @Override
    public void exit() {
        XSDK.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String type) {
        return Arrays.contain(supportedMethods, type);
    }

    @Override
    public void login() {
        XSDK.getInstance().login();
    }

    @Override
    public void logout() {
        XSDK.getInstance().logout();
    }

    /**
     * The custom login, product query, gift code, anti-addiction and real-name methods do nothing,
     * and showAccountCenter returns false.
     */
    @Override
    public void loginCustom(String customData)
    {
    }

    @Override
    public void queryProducts() {

    }

    @Override
    public void postGiftCode(String giftCode) {

    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        XSDK.getInstance().submitGameData(extraData);
    }

    @Override
    public void switchLogin() {
        XSDK.getInstance().switchLogin();
    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }
}
