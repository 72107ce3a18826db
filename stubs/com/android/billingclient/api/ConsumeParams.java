// Stand-in for Google Play Billing: consume parameters, written from its callers.
package com.android.billingclient.api;

public class ConsumeParams {
    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** New builder. */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        private Builder() {
        }

        /** Purchase token to consume. */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** Build. */
        public ConsumeParams a() {
            // Unlike the Play library, build here does not reject an unset purchase token.
            return new ConsumeParams(purchaseToken);
        }
    }
}
