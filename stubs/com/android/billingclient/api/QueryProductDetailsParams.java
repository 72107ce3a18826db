// Stand-in for Google Play Billing: product details query, written from its callers.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> productList;

    private QueryProductDetailsParams(List<Product> productList) {
        this.productList = productList;
    }

    /** New builder. */
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> productList = new ArrayList<Product>();

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            this.productList = new ArrayList<Product>(productList);
            return this;
        }

        /** Build. */
        public QueryProductDetailsParams a() {
            // Accepts an empty list, whereas the Play library's build rejects an empty product
            // list.
            return new QueryProductDetailsParams(productList);
        }
    }

    public static class Product {
        final String productId;
        final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        /** New builder. */
        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            private Builder() {
            }

            /** Product id. */
            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            /** Product type, e.g. "inapp". */
            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            /** Build. */
            public Product a() {
                // No checks here, whereas the Play library's build rejects a missing product id or
                // type.
                return new Product(productId, productType);
            }
        }
    }
}
