/*
 * Reads SDK settings from Properties. SANDBOX decides which base URL key is read, and the Google
 * client id and the exit image and link URLs are copied as given.
 */
package app.model;

import android.text.TextUtils;

import sdk.core.SdkContext;

import java.util.Properties;

public class SdkConfig {
	private String baseUrl = "http://sdk.example";
	private String appId;
	private String appKey;
	private boolean sandbox;
	private SdkContext context;
	private String googleClientId;
	private String exitImageUrl;
	private String exitLinkUrl;

	public SdkConfig(SdkContext c, Properties p) {
		String sbox = p.getProperty("SANDBOX");
		// Only the exact text true turns sandbox on, so TRUE, yes or a missing key leave it off.
		this.sandbox = sbox != null && sbox.equals("true");
		if (sandbox) {
			// The chosen property replaces the default URL even when absent, which leaves baseUrl
			// null and isReady false.
			this.baseUrl = p.getProperty("SANDBOX_BASE_URL");
		} else {
			this.baseUrl = p.getProperty("BASE_URL");
		}
		googleClientId = p.getProperty("GOOGLE_CLIENT_ID");
		exitImageUrl = p.getProperty("EXIT_IMAGE_URL");
		exitLinkUrl = p.getProperty("EXIT_LINK_URL");
		context = c;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public SdkContext getContext() {
		return context;
	}

	public String getGoogleClientId() {
		return googleClientId;
	}

	public String getExitImageUrl() {
		return exitImageUrl;
	}

	public String getExitLinkUrl() {
		return exitLinkUrl;
	}

	public boolean isReady() {
		return  !TextUtils.isEmpty(baseUrl) &&
				context != null && context.isReady();
	}

}
