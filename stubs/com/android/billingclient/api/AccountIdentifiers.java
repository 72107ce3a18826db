// Stand-in for Google Play Billing: obfuscated ids attached to a purchase, written from its callers.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    /** Obfuscated account id. */
    public String a() {
        return obfuscatedAccountId;
    }

    /** Obfuscated profile id. */
    public String b() {
        return obfuscatedProfileId;
    }
}
