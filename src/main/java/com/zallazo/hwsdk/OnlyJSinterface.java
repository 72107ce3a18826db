/*
 * Bridge object the game page reaches through the WebView's JavaScript interface. Each
 * @JavascriptInterface method turns a page call into a call on the platform, advertising, review
 * or analytics helpers. JSON strings from the page are parsed with JsonUtil into SDK types
 * (UserExtraData, AdvertiseEntity, PayParams) before being passed on. Results go back separately,
 * as javascript: URLs loaded into the held WebView. Login depends on the static isInit flag that
 * h5Activity keeps, and pay stores its params on the hosting h5Activity for later purchase
 * reporting.
 */
package com.zallazo.hwsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.zallazo.hwsdk.h5app.h5Activity;
import com.zallazo.hwsdk.util.AppsFlyersUtil;
import com.zallazo.hwsdk.util.CommParams;
import com.zallazo.hwsdk.util.FacebookUtil;
import com.zallazo.hwsdk.util.FireBaseUtil;
import com.zallazo.hwsdk.view.ReviewDialogUtil;
import com.zallazo.sdk.AdvertiseEntity;
import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.UserExtraData;
import com.zallazo.sdk.platform.OnlyPlatform;
import com.zallazo.sdk.plugin.OnlyAdvertise;

import lib.json.core.JsonUtil;
import app.ui.AppUtil;

import org.json.JSONObject;

public class OnlyJSinterface {


	private Activity mContext;
	private WebView mWebview;
	public OnlyJSinterface(Activity context, WebView webview) {
		this.mContext = context;
		this.mWebview = webview;
	}

	@JavascriptInterface
	public void switchlogin(){
		OnlyPlatform.getInstance().switchAccount();
	}

	@JavascriptInterface
	public void logout(){
		OnlyPlatform.getInstance().logout();
	}

	@JavascriptInterface
	public void androidlog(String msg){
		Log.e("OnlySDK",msg);
	}


	@JavascriptInterface
	public void submitData(String data){
		Log.e("OnlySDK", data);
		UserExtraData userExtraData = JsonUtil.fromJson(JsonUtil.parse(data), UserExtraData.class);
		Log.e("OnlySDK", userExtraData.toString());
		AppsFlyersUtil.getInstance().submitUserInfo(userExtraData);
		FireBaseUtil.getInstance().submitUserInfo(userExtraData);
		FacebookUtil.getInstance().submitUserInfo(userExtraData);
		OnlyPlatform.getInstance().submitExtraData(userExtraData);
	}

	@JavascriptInterface
	public void adinit(){
		Log.d("OnlySDK", "call adinit");
		OnlyAdvertise.getInstance().initAd();
	}


	@JavascriptInterface
	public void adload(String ad){
		Log.e("OnlySDK","ad = "+ad);
		AdvertiseEntity entity = JsonUtil.fromJson(JsonUtil.parse(ad), AdvertiseEntity.class);
		OnlyAdvertise.getInstance().loadVideo(entity);
	}

	@JavascriptInterface
	public void adplay(){
		Log.d("OnlySDK","call adplay");
		// Bridge methods run off the UI thread, so showing the video is posted to it.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnlyAdvertise.getInstance().showVideo(1,"extra");
			}
		});
	}

	@JavascriptInterface
	public void openStoreReview(){
		// The store opens only from the dialog's confirm callback. It tries the market: scheme
		// first, then the web store page, and shows a toast when neither intent resolves.
		ReviewDialogUtil.getInstance().showReviewDialog(mContext, new ReviewDialogUtil.OnConfirmListener() {
			@Override
			public void onConfirm() {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				String packageName = mContext.getPackageName();
				marketIntent.setData(Uri.parse("market://details?id="+packageName));
				if(marketIntent.resolveActivity(mContext.getPackageManager()) != null){
					mContext.startActivity(marketIntent);
				}else {
					marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+packageName));
					if(marketIntent.resolveActivity(mContext.getPackageManager()) != null){
						mContext.startActivity(marketIntent);
					}else {
						Toast.makeText(mContext ,"You don't have an app market installed, not even a browser!" ,Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@JavascriptInterface
	public void pay(String data){
		PayParams payParams = JsonUtil.fromJson(JsonUtil.parse(data), PayParams.class);
		Log.e("OnlySDK",payParams.toString());
		// If the host is not an h5Activity, the failed cast is only printed and payment still
		// starts; the static PayParams used for purchase reporting then stays as it was.
		try {
			((h5Activity) mContext).setPayParams(payParams);
		}catch (Exception e){
			e.printStackTrace();
		}
		OnlyPlatform.getInstance().pay(mContext,payParams);
	}


	public void advertisementLog(String eventName){
		FireBaseUtil.getInstance().advertisementLog(eventName);
	}
	private long lastToLoginTime =0;
	/**
	 * Login is refused until checkInit has set isInit, and calls are debounced. lastToLoginTime
	 * moves only on an accepted call, so calls at 1000 ms and 2000 ms give one login, and a third
	 * at 2600 ms gives another.
	 */
	@JavascriptInterface
	public void login(){
		if(!h5Activity.isInit)
			return;
		long now = System.currentTimeMillis() ;
		// ignore repeated login requests within 1.5 seconds
		if(now-lastToLoginTime<1500)
			return;
		lastToLoginTime=now;
		OnlyPlatform.getInstance().login(mContext);
	}

    @JavascriptInterface
    public String getDevicesInfo(){
	    return CommParams.getDeviceJson();
    }

	@JavascriptInterface
	public String getSystemLanguage(){
		return AppUtil.getLanguage();
	}

	@JavascriptInterface
	public void initsdk(){
		JSONObject initInfo=null;
		try {
			initInfo = new JSONObject();
			initInfo.put("os","android");
			initInfo.put("appID",OnlySDK.getInstance().getAppID());
			initInfo.put("channelID",OnlySDK.getInstance().getCurrChannel());
		}catch (Exception e){
			Log.e("OnlySDK","channelId json err");
		}
		final JSONObject finalInitInfo = initInfo;
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWebview.loadUrl("javascript:initResult('" + 1 + "','" + "unkown" + "','"+ finalInitInfo.toString() +"')");
			}
		});

	}
}
