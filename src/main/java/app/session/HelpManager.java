/*
 * Fetches help-center content from the backend for the current app and passes the raw data string
 * to a TokenCallback. getHelpData builds a signed parameter map from the SDK configuration and the
 * stored login token. requestHelpData posts that map on a worker thread and reduces the response
 * to one callback call: code 1 yields the "data" field, and anything else yields onFailed. Both
 * depend on SdkManager having been initialised, because getSdkConfig() supplies the app id and
 * key.
 */
package app.session;

import android.content.Context;

import sdk.core.async.AsyncHttp;
import sdk.core.async.HttpCallback;
import app.log.Logger;
import app.ui.AppUtil;
import sdk.core.pay.ApiUrls;
import sdk.callback.TokenCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 文件描述：帮助中心数据管理
 */

public class HelpManager {

	/**
	 * Created lazily on the first getInstance call, then shared by every caller.
	 */
	private static HelpManager instance;

	public static HelpManager getInstance() {
		if (null == instance)
			instance = new HelpManager();
		return instance;
	}

	public void getHelpData(final Context context,final TokenCallback callback) {

		final String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
		final String appKey = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", appId);
		params.put("token", AccountStore.getInstance().getLoginToken(context));
		params.put("language",AppUtil.getLanguageCode());
		params.put("version", "1.0.2");
		params.put("ts", System.currentTimeMillis());
		// The signature covers every entry put before it, so a parameter added after this line
		// would go out unsigned; sign must stay the last put.
		params.put("sign", AppUtil.sign(params, appKey));

		requestHelpData("/xsdk-wide/api/" + appId + "/help/data", params,context, callback);

	}


	public void requestHelpData(final String url, final Map<String, Object> params, final Context context,
							 final TokenCallback callback) {

		AppUtil.runInThread(new Runnable() {
			@Override
			public void run() {

				AsyncHttp.getInstance().post(ApiUrls.buildUrl(url), params, new HttpCallback() {

					@Override
					public void onFailure() {
						// call back with error
						callback.onFailed();
					}

					@Override
					public void onSuccess(String json) {
						// onFailed also covers a missing "code" or "data" field, because getInt
						// and getString throw into the catch below.
						try {
							JSONObject object = new JSONObject(json);
							int result = object.getInt("code");
							if (result == 1) {
								String dataStr = object.getString("data");
								callback.onSuccess(dataStr);

							}else {
								callback.onFailed();
							}
						} catch (Exception e) {
							callback.onFailed();
							Logger.errorWithThrowable("XSDK", "helpHttp:", e);
						}
					}
				});
			}
		});
	}

}
