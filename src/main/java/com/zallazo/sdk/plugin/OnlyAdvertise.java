/*
 * A lazily created singleton that forwards video-ad calls unchanged to one IAdvertise, an
 * AdAlinceImpl built together with the instance, so the plug-in lives as long as this singleton.
 */
package com.zallazo.sdk.plugin;

import com.zallazo.sdk.AdAlinceImpl;
import com.zallazo.sdk.AdvertiseEntity;
import com.zallazo.sdk.IAdvertise;

/**
 * Passes the game's ad calls on to the ad plug-in.
 */
public class OnlyAdvertise {
    private static OnlyAdvertise instance;
    /**
     * Created at field initialisation, during the first getInstance call.
     */
    private IAdvertise adPlugin = new AdAlinceImpl();

    private OnlyAdvertise() {
    }

    public static OnlyAdvertise getInstance() {
        if (instance == null) {
            instance = new OnlyAdvertise();
        }
        return instance;
    }

    public void initAd() {
        adPlugin.initAd();
    }

    public void loadVideo(AdvertiseEntity advertiseEntity) {
        adPlugin.loadVideo(advertiseEntity);
    }

    public void showVideo(int orientation, String rewardInfo) {
        adPlugin.showVideo(orientation, rewardInfo);
    }
}
