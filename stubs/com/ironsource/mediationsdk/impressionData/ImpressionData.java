// Stand-in for ironSource: impression data value, written from its callers.
package com.ironsource.mediationsdk.impressionData;

/**
 * This impression data has no revenue or country, which ironSource impression data also reports.
 */
public class ImpressionData {
    private final String adUnit;
    private final String adNetwork;
    private final String placement;

    public ImpressionData(String adUnit, String adNetwork, String placement) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.placement = placement;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getPlacement() {
        return placement;
    }

    @Override
    public String toString() {
        return "ImpressionData{adUnit=" + adUnit + ", adNetwork=" + adNetwork + ", placement=" + placement + "}";
    }
}
