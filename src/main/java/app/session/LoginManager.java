/*
 * Talks to the backend's user endpoints: device registration at startup, exchange of third-party
 * login credentials for a backend token, account binding and role-data reporting. Each entry point
 * reads the app id and key from SdkManager's config and ids kept in AccountStore, signs the map,
 * and posts it. A response counts as success only when its JSON "code" is 1. On success, login and
 * bind save the returned userId (login also saves the token) in AccountStore before the caller's
 * callback runs. init stores the server-issued deviceId, which later login and bind requests read
 * back from AccountStore.
 */
package app.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import sdk.core.async.AsyncHttp;
import sdk.core.async.HttpCallback;
import app.log.Logger;
import app.ui.AppUtil;
import app.ui.ResourceUtil;
import sdk.core.pay.ApiUrls;
import sdk.callback.LoginCallback;
import sdk.callback.PayCallback;
import app.login.UserInfo;
import app.model.GameInfo;
import app.model.SimpleUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginManager {

	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (null == instance)
			instance = new LoginManager();
		return instance;
	}

	/**
	 * Builds the same body as requestLoginToken but also sends the currently stored login token;
	 * the response is handled by bindRequest.
	 */
	public void bindUserInfo(final Context context, UserInfo user, LoginCallback listener) {

		Logger.debug("XSDK", "bind user info:" + user.toString());

		final String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
		final String appKey = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();

		final Map<String, Object> params = new HashMap<>();
		params.put("appId", appId);
		params.put("deviceId", AccountStore.getInstance().getDeviceId(context));
		params.put("loginChannelType", user.getLoginType());
		params.put("version", "1.0.2");
		// If building the JSON throws, extension stays the empty string and the request is still
		// sent with it.
		String extension = "";
		try {
			JSONObject extensionObj = new JSONObject();
			extensionObj.put("uid", user.getUid());
			extensionObj.put("token", user.getToken());
			extensionObj.put("account", user.getAccount());
			extensionObj.put("accountName", user.getName());
			extensionObj.put("deviceId", AccountStore.getInstance().getDeviceId(context));
			extension = extensionObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("XSDK", e.toString());
		}
		params.put("extension", extension);
		params.put("token", AccountStore.getInstance().getLoginToken(context));
		params.put("ts", System.currentTimeMillis());
		// The signature covers only the entries added before it, so it must remain the last put.
		params.put("sign", AppUtil.sign(params, appKey));

		bindRequest("/xsdk-wide/api/" + appId + "/user/bind", params, listener, user.getName(), user.getLoginType(),
				false,context);

	}

	/**
	 * Every failure reports code 3: a transport failure or an unparseable body gives "bind
	 * failed", and a non-1 code passes the server's "msg". A response without "msg" throws from
	 * getString and takes the catch path instead. Toast needs the UI thread, so the success
	 * message is posted through ResourceUtil.runOnUiThread.
	 */
	public void bindRequest(final String url,
	                           final Map<String, Object> params, final LoginCallback callback, final String userName,
	                           final int loginType, final boolean isLocalFBAccount,final Context context) {

		AppUtil.runInThread(new Runnable() {
			@Override
			public void run() {
				AsyncHttp.getInstance().post(ApiUrls.buildUrl(url), params, new HttpCallback() {

					@Override
					public void onFailure() {
						// call back with error
						callback.onFailed(3,"bind failed");
					}

					@Override
					public void onSuccess(String json) {
						try {
							JSONObject object = new JSONObject(json);
							int result = object.getInt("code");
							if (result == 1) {
								JSONObject data = object.getJSONObject("data");
								// The userId and login type are stored before onSuccess, so code
								// reacting to success can already read them from AccountStore. A
								// missing "newUser" field counts as false.
								AccountStore.getInstance().saveUserCenterEntry(context,data.optString("userId"),loginType);
								callback.onSuccess(data.optString("userId"), userName, data.optString("token"), loginType, data.optBoolean("newUser", false));
								ResourceUtil.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, ResourceUtil.getString(context, "R.string.x_pay_bind_success"), Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								String msg = object.getString("msg");
								callback.onFailed(3,msg);
							}
						} catch (Exception e) {
							Logger.errorWithThrowable("XSDK", "loginHttp:", e);
							callback.onFailed(3, "bind failed");
						}
					}
				});
			}
		});
	}


	/**
	 * Registers the device by sending hardware, screen and locale details. On code 1 it stores the
	 * server-assigned deviceId and the review picture URL in AccountStore, then calls onSuccess.
	 * Every reported failure uses code 4. If building the parameters throws, the outer catch only
	 * logs the error, and the callback is not called.
	 */
	@SuppressLint("HardwareIds")
	public void init(final Activity activity,final PayCallback callback){
		Logger.debug("XSDK", "LoginManager init");
		try{
			final String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
			final String appKey = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();
			final Map<String, Object> params = new HashMap<>();
			params.put("appId", appId);
			params.put("deviceId", AccountStore.getInstance().getDeviceId(activity));
			params.put("version", "1.0.2");
			params.put("versionCode", 100);
			params.put("model", Build.MODEL);
			params.put("resolution", AppUtil.getScreenResolution(activity));
			params.put("imei", AppUtil.getImei(activity));
			params.put("guid", AccountStore.getInstance().getUniqueId(activity));
			params.put("gaid", AccountStore.getInstance().getGoogleAid(activity));
			params.put("language", AppUtil.getLanguage());
			String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			params.put("androidId", androidId);
			params.put("os", "android");
			params.put("osv", "" + android.os.Build.VERSION.SDK_INT);
			params.put("ts", System.currentTimeMillis());
			// Signed last so the signature covers every field above.
			params.put("sign", AppUtil.sign(params, appKey));

			AppUtil.runInThread(new Runnable() {
				@Override
				public void run() {
					AsyncHttp.getInstance().post(ApiUrls.buildUrl("/xsdk-wide/api/" + appId + "/user/device"), params, new HttpCallback() {
						@Override
						public void onFailure() {
							callback.onFailed(4);
						}

						@Override
						public void onSuccess(String s) {
							try {
								JSONObject json = new JSONObject(s);
								int result = json.getInt("code");
								if (result == 1) {
									JSONObject data = json.getJSONObject("data");
									String deviceId = data.optString("deviceId");
									AccountStore.getInstance().setDeviceId(activity, deviceId);
									// getString throws when "fcPicUrl" is absent. The catch then
									// reports failure 4, although the deviceId from the line above
									// has already been saved.
									String fcPicUrl = data.getString("fcPicUrl");
									AccountStore.getInstance().setReviewPicUrl(activity, fcPicUrl);
									callback.onSuccess();
								} else {
									callback.onFailed(4);
								}
							} catch (Exception e) {
								Logger.errorWithThrowable("XSDK", "init failed:", e);
								callback.onFailed(4);
							}
						}
					});
				}
			});
		}catch (Exception e){
			Logger.error("XSDK",e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Sends the UserInfo credentials (uid, token, account, name) in the extension to obtain the
	 * backend's own userId and token. Unlike bindUserInfo, it includes no existing login token.
	 */
	public void requestLoginToken(Context context, UserInfo userInfo, LoginCallback callback) {

		Logger.debug("XSDK", "user info:" + userInfo.toString());

		final String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
		final String appKey = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();

		final Map<String, Object> params = new HashMap<>();
		params.put("appId", appId);
		params.put("deviceId", AccountStore.getInstance().getDeviceId(context));
		params.put("loginChannelType", userInfo.getLoginType());
		params.put("version", "1.0.2");
		String extension = "";
		try {
			JSONObject extensionObj = new JSONObject();
			extensionObj.put("uid", userInfo.getUid());
			extensionObj.put("token", userInfo.getToken());
			extensionObj.put("account", userInfo.getAccount());
			extensionObj.put("accountName", userInfo.getName());
			extensionObj.put("deviceId", AccountStore.getInstance().getDeviceId(context));
			extension = extensionObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("XSDK", e.toString());
		}
		params.put("extension", extension);
		params.put("ts", System.currentTimeMillis());
		params.put("sign", AppUtil.sign(params, appKey));

		loginRequest("/xsdk-wide/api/" + appId + "/user/token", params, callback, userInfo.getName(), userInfo.getLoginType(),
				false,context);
	}

	/**
	 * Error codes: 3 with "login failed" on a transport failure, 3 with the server's "reason" on a
	 * non-1 code (empty when absent, through optString), and 2 when the body cannot be parsed. On
	 * success, both the userId and the token are stored before onSuccess.
	 */
	public void loginRequest(final String url,
							final Map<String, Object> params, final LoginCallback callback, final String userName,
							final int loginType, final boolean isLocalFBAccount,final Context context) {

		AppUtil.runInThread(new Runnable() {
			@Override
			public void run() {
				AsyncHttp.getInstance().post(ApiUrls.buildUrl(url), params, new HttpCallback() {

					@Override
					public void onFailure() {
						// call back with error
						callback.onFailed(3,"login failed");
					}

					@Override
					public void onSuccess(String json) {
						try {
							JSONObject object = new JSONObject(json);
							int result = object.getInt("code");
							if (result == 1) {
								JSONObject data = object.getJSONObject("data");
								AccountStore.getInstance().saveUserCenterEntry(context,data.optString("userId"),loginType);
								AccountStore.getInstance().setLoginToken(context,data.optString("token"));
								callback.onSuccess(data.optString("userId"), userName, data.optString("token"), loginType, data.optBoolean("newUser", false));
							} else {
								callback.onFailed(3,object.optString("reason"));
							}
						} catch (Exception e) {
							Logger.errorWithThrowable("XSDK", "loginHttp:", e);
							callback.onFailed(2,"login error");
						}
					}
				});
			}
		});
	}


	/**
	 * Reports the current role's server, level and VIP data. Without a logged-in user it fails at
	 * once with code 2 and sends nothing. Unlike the other requests, it posts without
	 * AppUtil.runInThread and sends no timestamp. Any server-side outcome other than code 1 gives
	 * code 3.
	 */
	public void submitGameData(Activity context, GameInfo gameInfo, final PayCallback callback){
		try{
			SimpleUser user = AccountStore.getInstance().getCurrentUser();
			if(user == null){
				Logger.error("XSDK","user not login. submit game data failed");
				callback.onFailed(2);
				return;
			}
			final String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
			final String appKey = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();

			final Map<String, Object> params = new HashMap<>();
			params.put("gameAppId",appId);
			params.put("uid",user.getId());
			params.put("accessToken",user.getToken());
			params.put("opType",""+gameInfo.getOpType());
			params.put("serverID",gameInfo.getServerId());
			params.put("serverName",gameInfo.getServerName());
			params.put("roleID",gameInfo.getRoleId());
			params.put("roleName",gameInfo.getRoleName());
			params.put("roleLevel",gameInfo.getRoleLevel());
			params.put("vip",gameInfo.getVip());
			params.put("deviceID",AppUtil.getDeviceId(context));
			params.put("location","unknown");
			// Computed after every other field so that all of them are covered by the signature.
			params.put("sign",AppUtil.sign(params,appKey));
			AsyncHttp.getInstance().post(ApiUrls.buildUrl("/xsdk-wide/api/" + appId + "/role/data"), params, new HttpCallback() {
				@Override
				public void onFailure() {
					callback.onFailed(3);
				}

				@Override
				public void onSuccess(String json) {
					try {
						// A non-1 code or a parse exception falls through to the single
						// onFailed(3) below, so the callback is called exactly once.
						if (new JSONObject(json).getInt("code") == 1) {
							callback.onSuccess();
							return;
						}
					} catch (Exception e) {
						Logger.errorWithThrowable("XSDK", "roleHttp:", e);
					}
					callback.onFailed(3);
				}
			});

		}catch (Exception e){
			Logger.error("XSDK",e.getMessage());
			e.printStackTrace();
		}

	}



}
