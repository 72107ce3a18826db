/*
 * Plugin contract, with type 13, for store and in-app review prompts, price lookup, language
 * switching, sharing, and opening Facebook pages and home screens. Prices come back through
 * OnlyPriceListener rather than as a return value.
 */
package com.zallazo.sdk;

import android.app.Activity;

public interface IReview extends IPlugin {

    public int PLUGIN_TYPE = 13;

    void showInAppReview(Activity activity);

    void openStoreReview();

    void getPrice(Activity activity, OnlyPriceListener listener);

    void switchLanguage(Activity activity, String language);

    void showShare(Activity activity);

    void openFacebookShare();

    void openFacebookPage();

    void openFacebookFans();

    void showFacebookHome(Activity activity);

    void startHome(Activity activity);
}
