// Stand-in for ironSource: ad info value, written from its callers.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Only the ad unit and network are kept, without the revenue and auction fields of ironSource's
 * AdInfo.
 */
public class AdInfo {
    private final String adUnit;
    private final String adNetwork;

    public AdInfo(String adUnit, String adNetwork) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + ", adNetwork=" + adNetwork + "}";
    }
}
