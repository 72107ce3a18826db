/*
 * Account plug-in calls: login forms, account center, logout, exit, role data, gift codes, product
 * and anti-addiction queries, and real-name registration.
 */
package com.zallazo.sdk;

public interface IUser extends IPlugin {

    public void login();

    public void loginCustom(String customData);

    public void switchLogin();

    public boolean showAccountCenter();

    public void logout();

    public void submitExtraData(UserExtraData extraData);

    public void exit();

    public void postGiftCode(String giftCode);

    public void queryProducts();

    public void queryAntiAddiction();

    public void realNameRegister();
}
