/*
 * Reads the Google advertising ID from the account store using the shared OnlySDK context, and
 * reports every method as supported.
 */
package com.zallazo.sdk;

import app.session.AccountStore;

public class XAaId implements IAaid {

    @Override
    public String getAaid() {
        return AccountStore.getInstance().getGoogleAid(OnlySDK.getInstance().getContext());
    }

    @Override
    public boolean isSupportMethod(String type) {
        return true;
    }
}
