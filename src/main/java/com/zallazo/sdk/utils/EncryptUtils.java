/*
 * Signs request parameters with the appKey from the loaded settings.
 */
package com.zallazo.sdk.utils;

import com.zallazo.sdk.OnlySDK;

import app.ui.Md5Util;

import java.util.Map;
import java.util.TreeMap;

public class EncryptUtils {

    /**
     * MD5 (lower-case hex) of "k1=v1&k2=v2&...&" + appKey, keys in sorted order, "sign" left out
     * and null values sent as "".
     */
    public static String genSign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap iterates keys in String order, uppercase before lowercase, e.g. {b=2, a=1,
        // sign=x} yields "a=1&b=2&" followed by the appKey.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            String value = entry.getValue();
            sb.append(entry.getKey()).append("=").append(value == null ? "" : value).append("&");
        }
        String appKey = OnlySDK.getInstance().getSDKParams().getString("appKey");
        // A missing appKey adds nothing, so the trailing "&" stays.
        sb.append(appKey == null ? "" : appKey);
        return Md5Util.md5(sb.toString());
    }
}
