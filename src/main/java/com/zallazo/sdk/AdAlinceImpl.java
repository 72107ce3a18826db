/*
 * Adapts the IAdvertise interface to the AdAlinceSDK singleton. initAd and loadVideo forward to
 * it, showVideo calls its empty showVideo, banner and splash do nothing, and isSupportMethod
 * reports true for any method name.
 */
package com.zallazo.sdk;

public class AdAlinceImpl implements IAdvertise {
    @Override
    public void initAd() {
        AdAlinceSDK.getInstance().initAd();
    }

    @Override
    public void loadVideo(AdvertiseEntity advertiseEntity) {
        AdAlinceSDK.getInstance().loadAdOrder(advertiseEntity);
    }

    @Override
    public void showVideo(int orientation,String rewardInfo) {
        AdAlinceSDK.getInstance().showVideo();
    }

    @Override
    public void showBanner(int position, int orientation) {

    }

    @Override
    public void showSplash(int showtime) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
