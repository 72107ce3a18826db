// Stand-in for Google Play Billing: purchase flow parameters, written from its callers.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> productDetailsParamsList;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;

    private BillingFlowParams(List<ProductDetailsParams> list, String accountId, String profileId) {
        this.productDetailsParamsList = list;
        this.obfuscatedAccountId = accountId;
        this.obfuscatedProfileId = profileId;
    }

    /** New builder. */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<ProductDetailsParams> list = new ArrayList<ProductDetailsParams>();
        private String accountId;
        private String profileId;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            this.list = new ArrayList<ProductDetailsParams>(list);
            return this;
        }

        /** Obfuscated account id. */
        public Builder b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /** Obfuscated profile id. */
        public Builder c(String profileId) {
            this.profileId = profileId;
            return this;
        }

        /** Build. */
        public BillingFlowParams a() {
            // No checks here, whereas the Play library's build throws when no product details are
            // given; this stub instead reports error code 5 from launchBillingFlow.
            return new BillingFlowParams(list, accountId, profileId);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        /** New builder. */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails productDetails;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** Build. */
            public ProductDetailsParams a() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
