// Stand-in for Google Play Billing: connection listener, written from its callers.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /** Service disconnected. */
    void b();
}
