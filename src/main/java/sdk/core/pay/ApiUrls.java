/*
 * Prepends the base URL from the SDK config to a relative path.
 */
package sdk.core.pay;

import app.session.SdkManager;

public class ApiUrls {
    //拼接接口地址
    public static String buildUrl(String relative) {
        return SdkManager.getInstance().getSdkConfig().getBaseUrl() + relative;
    }
}
