/*
 * Runs rewarded video through IronSource, preceded by a server-side order step. initAd sets up
 * IronSource, forwards activity pause and resume to it, and registers a listener that turns ad
 * events into OnlySDK.onAdResult codes. loadAdOrder posts a signed order through loadTask; when
 * the server returns code 1, the order id is kept in the orderId field and loadVideo shows a video
 * if one is ready. When IronSource reports the reward, rewardTask posts that stored orderId to the
 * reward endpoint. initAd must run first, because the reward and result callbacks exist only after
 * it has registered them.
 */
package com.zallazo.sdk;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.zallazo.sdk.utils.EncryptUtils;
import com.zallazo.sdk.utils.OnlyHttpUtils;

import java.util.TreeMap;

import org.json.JSONObject;

public  class AdAlinceSDK{

    private final String TAG="OnlySDK";
    /**
     * Empty until loadTask receives a successful order. Each new order overwrites it, and
     * onAdRewarded reads whatever value it holds when the reward arrives.
     */
    private String orderId = "";
    private static AdAlinceSDK instance ;
    public static AdAlinceSDK getInstance(){
        if(instance == null){
            instance = new AdAlinceSDK();
        }
        return instance;
    }

    public void initAd(){

        final String appKey = "YOUR_IRONSOURCE_APP_KEY";

        IntegrationHelper.validateIntegration(OnlySDK.getInstance().getContext());
        Log.e("TAG","adnet-ironsource-----init");
        //Set ironSource onInitializationComplete Listener
        final InitializationListener initializationListener = new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.e("TAG","adnet-ironsource-----ironSource SDK is initialized");
            }
        };
        // Initialisation completion is only logged. Nothing waits for it before loading or showing
        // an ad.
        IronSource.init(OnlySDK.getInstance().getContext(), appKey, initializationListener);

        IronSource.shouldTrackNetworkState(OnlySDK.getInstance().getContext(),true);

        // IronSource expects onPause and onResume to follow the host activity's lifecycle. This
        // adapter wires both through OnlySDK's activity callback.
        OnlySDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
            @Override
            public void onCreate() {
                super.onCreate();
            }

            @Override
            public void onPause() {
                super.onPause();
                IronSource.onPause(OnlySDK.getInstance().getContext()) ;
            }

            @Override
            public void onResume() {
                super.onResume();
                IronSource.onResume(OnlySDK.getInstance().getContext()) ;
            }

        });


/** RewardedVideo **/
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onAdOpened(AdInfo adInfo) {
                // Ad events become OnlySDK result codes here. Code 72 is shared by show failures,
                // unavailability and the order and reward request errors below.
                OnlySDK.getInstance().onAdResult(70, "AD Opened");
            }

            /*
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                OnlySDK.getInstance().onAdResult(81, "ad close");
            }

            /**
             * Invoked when a rewarded video becomes available.
             */
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Log.e("TAG","adnet-ironsource====onAdAvailable");
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             */
            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo)  {
                // The server reward report is sent only once an order id exists, but code 82 is
                // reported to OnlySDK either way.
                if(!TextUtils.isEmpty(orderId)){
                    new rewardTask(orderId).execute();
                }
                OnlySDK.getInstance().onAdResult(82, "Reward");
            }

            /** Invoked when RewardedVideo ad failed to show */
            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                OnlySDK.getInstance().onAdResult(72, "ShowFailed");
            }

            /** Invoked when the video ad was clicked. */
            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {

            }

            @Override
            public void onAdUnavailable() {
                // Unavailability is reported as a failure, while onAdAvailable above only logs.
                OnlySDK.getInstance().onAdResult(72, "onError: AdUnavailable");
            }
        });

        /** ImpressionSuccess **/
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {

            }

        });
    }


    /**
     * Starts the flow by placing the order. The video is shown later, from loadTask.onPostExecute,
     * and only if the server accepts the order.
     */
    public void loadAdOrder(AdvertiseEntity oAd){
        new loadTask(oAd).execute();
    }

    public void loadVideo(String channelPosId,String userId,String orderId,String rewardName,int rewardAmount) {

        // If no video is ready, only a toast appears and no result code is sent, so the caller
        // gets no callback for that attempt.
        boolean available=IronSource.isRewardedVideoAvailable();
        Log.e("TAG","available====="+available);
        if(available){
            // The SDK user id is set just before showing, so the impression carries the current
            // user.
            IronSource.setDynamicUserId(OnlySDK.getInstance().getSDKUserID());
            IronSource.showRewardedVideo();
        }else{
            Toast.makeText(OnlySDK.getInstance().getContext(),"show called while no ads are available",Toast.LENGTH_SHORT).show();
        }
    }

    public void showVideo() {
       
    }
    
    /**
     * Reports a granted reward to the server's reward endpoint. The order id is copied in at
     * construction, so a later order replacing the field does not change what this task sends.
     */
    class rewardTask extends AsyncTask<Void,Void,String> {
        private String orderId;
        private rewardTask(String orderId){
            this.orderId = orderId;
        }

        @Override
        protected String doInBackground(Void...empty){

            String result = "";
            TreeMap<String,String> map;

            try {
                //参数map
                map = new TreeMap<String, String>();
                map.put("appId", ""+OnlySDK.getInstance().getAppID());
                map.put("channelId", ""+OnlySDK.getInstance().getCurrChannel());
                // Seconds since the epoch, using integer division. For example, 123456789 ms
                // becomes "123456".
                map.put("ts", ""+System.currentTimeMillis()/1000);
                map.put("orderId", orderId);
                //计算签名
                map.put("sign", EncryptUtils.genSign(map));
                // The response is not inspected. onPostExecute only passes it to the superclass.
                result = OnlyHttpUtils.httpPost(OnlySDK.getInstance().getOnlyServerURL()+"/adnet/api/reward", map);
                Log.e("TAG", "load URL===" + OnlySDK.getInstance().getOnlyServerURL()+"/adnet/api/reward");


            }catch(Exception e){
                //上报结果
                OnlySDK.getInstance().onAdResult(72, "json error");
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }


    /**
     * Places the rewarded-video order with every field of the AdvertiseEntity, then parses the
     * reply on the UI thread and either shows the video or reports code 72.
     */
    class loadTask extends AsyncTask<Void,Void,String>{
        private AdvertiseEntity oAd;
        private loadTask(AdvertiseEntity oAd){
            this.oAd = oAd;
        }
        @Override
        protected String doInBackground(Void...empty){

            String result = "";
            TreeMap<String,String> map;

            try {
                //参数map
                map = new TreeMap<String, String>();
                map.put("appId", ""+OnlySDK.getInstance().getAppID());
                map.put("channelId", ""+OnlySDK.getInstance().getCurrChannel());
                map.put("ts", ""+System.currentTimeMillis()/1000);
                map.put("userId", oAd.getUserId());
                map.put("rewardName", oAd.getRewardName());
                map.put("rewardAmount", oAd.getRewardAmount());
                map.put("extension", oAd.getExtension());
                map.put("posId", oAd.getPosId());
                map.put("cpOrderId", oAd.getCpOrderId());
                map.put("serverId", oAd.getServerId());
                map.put("serverName", oAd.getServerName());
                map.put("roleId", oAd.getRoleId());
                map.put("roleName", oAd.getRoleName());
                map.put("roleLevel", oAd.getRoleLevel());
                map.put("notifyUrl", oAd.getNotifyUrl());
                //计算签名
                map.put("sign", EncryptUtils.genSign(map));
                //获取激励视频下单结果
                result = OnlyHttpUtils.httpPost(OnlySDK.getInstance().getOnlyServerURL()+"/adnet/api/load", map);
                Log.e("TAG", "load URL===" + OnlySDK.getInstance().getOnlyServerURL()+"/adnet/api/load");

            }catch(Exception e){
                // The empty result is reported as 72 by onPostExecute, once.
            }

            return result;


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            //解析并返回
            Log.d("OnlySDK", "ad_load_result = " + result);
            try {
                JSONObject resultJson = new JSONObject(result);
                int code = resultJson.getInt("code");
                String msg =  resultJson.getString("msg");
                // Code 1 means the order succeeded. Then data must hold orderId, channelPosId,
                // rewardName and rewardAmount, and a missing key throws into the catch below,
                // which reports "json err".
                if(code==1){
                    // The order id is stored before the video is shown, so onAdRewarded can find
                    // it when the reward arrives.
                    AdAlinceSDK.this.orderId =  resultJson.getJSONObject("data").getString("orderId");
                    String channelPosId =  resultJson.getJSONObject("data").getString("channelPosId");
                    String rewardName =  resultJson.getJSONObject("data").getString("rewardName");
                    int rewardAmount =  resultJson.getJSONObject("data").getInt("rewardAmount");
                    AdAlinceSDK.this.loadVideo(
                            channelPosId,
                            oAd.getUserId(),
                            AdAlinceSDK.this.orderId,
                            rewardName,
                            rewardAmount
                    );

                }else{
                    Log.e("OnlySDK", code+msg);
                    // The code and message are joined with no separator. For example, code 0 with
                    // msg "fail" gives "0fail".
                    OnlySDK.getInstance().onAdResult(72, code+msg);
                }
            } catch (Exception e) {
                Log.e("OnlySDK", "json err json ="+result+"--exception--"+e.getMessage());
                OnlySDK.getInstance().onAdResult(72, "json err");
                return ;
            }

        }

    }

}
