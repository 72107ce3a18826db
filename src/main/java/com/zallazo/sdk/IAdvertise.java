/*
 * Ad plug-in calls: setting up, loading a video for an AdvertiseEntity, and showing a video, a
 * banner or a splash.
 */
package com.zallazo.sdk;

public interface IAdvertise extends IPlugin {

    public void initAd();

    public void loadVideo(AdvertiseEntity advertiseEntity);

    public void showVideo(int orientation, String rewardInfo);

    public void showBanner(int position, int orientation);

    public void showSplash(int showtime);
}
