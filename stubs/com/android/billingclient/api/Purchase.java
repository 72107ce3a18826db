// Stand-in for Google Play Billing: one purchase with its original JSON, written from its callers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    static final int PURCHASED = 1;

    final String orderId;
    final String productId;
    final String purchaseToken;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;
    private final String originalJson;
    private final String signature;

    Purchase(String orderId, String packageName, String productId, long purchaseTime, String purchaseToken,
             String accountId, String profileId, String signature) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        // Every purchase here is in the purchased state, whereas the Play library can also give
        // pending purchases.
        this.purchaseState = PURCHASED;
        this.accountIdentifiers = new AccountIdentifiers(accountId, profileId);
        this.signature = signature;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("purchaseToken", purchaseToken);
            json.put("obfuscatedAccountId", accountId);
            json.put("obfuscatedProfileId", profileId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.originalJson = json.toString();
    }

    /** Account identifiers. */
    public AccountIdentifiers a() {
        return accountIdentifiers;
    }

    /** Original JSON. */
    public String b() {
        return originalJson;
    }

    /** Signature. */
    public String c() {
        return signature;
    }

    /** Purchase token. */
    public String d() {
        return purchaseToken;
    }

    /** True when the purchase state is purchased. */
    public boolean f() {
        return purchaseState == PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
