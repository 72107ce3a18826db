/*
 * Sends signed requests to the SDK's server for login checks, order creation and id reporting, and
 * turns the JSON replies into OToken or OOrder values. Each request fills a TreeMap with values
 * read from the OnlySDK singleton, such as app id, channel, device id and a timestamp in seconds.
 * It then passes the map through GUtils.getBaseParams where that step is used, computes a sign
 * over the map, adds that sign as "sign" last, and sends the map with OnlyHttpUtils. A reply whose
 * "code" is 1 is a success; other codes start UI feedback posted to the SDK activity's UI thread.
 * Exceptions are caught and become empty tokens, null orders or a fixed error string, so none
 * reach the caller.
 */
package com.zallazo.sdk.verify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallazo.sdk.OnlySDK;
import com.zallazo.sdk.PayParams;
import com.zallazo.sdk.activitys.XLoginActivity;
import com.zallazo.sdk.download.OnlyCustomDialog;
import com.zallazo.sdk.log.Log;
import com.zallazo.sdk.plugin.OnlyRealName;
import com.zallazo.sdk.utils.EncryptUtils;
import com.zallazo.sdk.utils.GUtils;
import com.zallazo.sdk.utils.OnlyHttpUtils;
import com.zallazo.sdk.utils.ToastCompat;
import com.zallazo.sdk.utils.XGUtils;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlyProxy {

    /**
     * Sends the login result string as "data" to the auth URL and hands both that string and the
     * reply to parseAuthResult. If anything throws, a bare new OToken() is returned, and
     * setLoginResultMd5Signature is not called on it, unlike every path inside parseAuthResult.
     */
    @SuppressLint("DefaultLocale")
    public static OToken auth(String result) {
        try {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("subChannelId", "" + OnlySDK.getInstance().getSubChannel());
            params.put("appId", "" + OnlySDK.getInstance().getAppID());
            params.put("channelId", "" + OnlySDK.getInstance().getCurrChannel());
            // Seconds, not milliseconds: for example, 1234567890123 ms divided by 1000 in long
            // arithmetic gives "1234567890".
            params.put("ts", "" + System.currentTimeMillis() / 1000);
            params.put("data", result);
            params.put("deviceId", GUtils.getDeviceID(OnlySDK.getInstance().getContext()));
            params.put("version", GUtils.getPackageInfo(OnlySDK.getInstance().getContext()).versionName);
            params.put("uniDeviceId", XGUtils.getString(OnlySDK.getInstance().getContext(), "ONLY_UNI_DEVICE_ID"));
            // getBaseParams returns the map that is used from here on, so the sign must be
            // computed after this call to cover whatever it contains.
            params = GUtils.getBaseParams(params, OnlySDK.getInstance().getContext());
            // A TreeMap iterates its keys in sorted order, so the order of the put calls above
            // does not change what genSign receives. "sign" is put only afterwards, so it is never
            // part of its own input.
            String sign = EncryptUtils.genSign(params);
            params.put("sign", sign);
            String response = OnlyHttpUtils.httpGet(OnlySDK.getInstance().getAuthURL(), params);

            Log.d("OnlySDK", "The sign is " + sign + " The auth result is " + response);
            return parseAuthResult(result, response);
        }catch(Exception e) {
            Log.e("OnlySDK", "onlyserver auth exception.", e);
            e.printStackTrace();
        }
        return new OToken();
    }

    /**
     * Works the same way as auth, but it also sends loginType "1" and the caller's current token.
     * A null token is sent as an empty string rather than skipped, so the "token" key is always
     * present in the signed map.
     */
    @SuppressLint("DefaultLocale")
    public static OToken auth2(String result, OToken token) {
        try {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("subChannelId", "" + OnlySDK.getInstance().getSubChannel());
            params.put("appId", "" + OnlySDK.getInstance().getAppID());
            params.put("channelId", "" + OnlySDK.getInstance().getCurrChannel());
            params.put("ts", "" + System.currentTimeMillis() / 1000);
            params.put("data", result);
            params.put("deviceId", GUtils.getDeviceID(OnlySDK.getInstance().getContext()));
            params.put("version", GUtils.getPackageInfo(OnlySDK.getInstance().getContext()).versionName);
            params.put("loginType", "1");
            if (token == null) {
                params.put("token", "");
            } else {
                params.put("token", token.getToken());
            }
            params.put("uniDeviceId", XGUtils.getString(OnlySDK.getInstance().getContext(), "ONLY_UNI_DEVICE_ID"));
            params = GUtils.getBaseParams(params, OnlySDK.getInstance().getContext());
            String sign = EncryptUtils.genSign(params);
            params.put("sign", sign);
            String response = OnlyHttpUtils.httpGet(OnlySDK.getInstance().getAuthURL(), params);

            Log.d("OnlySDK", "The sign is " + sign + " The auth result is " + response);
            return parseAuthResult(result, response);
        }catch(Exception e) {
            Log.e("OnlySDK", "onlyserver auth exception.", e);
            e.printStackTrace();
        }
        return new OToken();
    }

    /**
     * Needs a logged-in user: without a stored OToken it returns null before building any request.
     * Otherwise it posts the pay parameters with the user id, and returns the OOrder parsed from
     * the reply, or null on a failed code or an exception.
     */
    public static OOrder getOrder(PayParams payParams) {
        try {
            OToken token = OnlySDK.getInstance().getUToken();
            if (token == null) {
                Log.e("OnlySDK", "The user not logined. the token is null");
                return null;
            }
            TreeMap<String, String> treeMap = new TreeMap<String,String>();
            treeMap.put("subChannelId", "" + OnlySDK.getInstance().getSubChannel());
            treeMap.put("channelId", "" + OnlySDK.getInstance().getCurrChannel());
            treeMap.put("userId", "" + token.getUserID());
            treeMap.put("productId", payParams.getProductId());
            treeMap.put("productName", payParams.getProductName());
            treeMap.put("productDesc", payParams.getProductDesc());
            treeMap.put("currency", payParams.getCurrency());
            treeMap.put("price", "" + payParams.getPrice());
            treeMap.put("roleId", "" + payParams.getRoleId());
            treeMap.put("roleName", payParams.getRoleName());
            treeMap.put("roleLevel", "" + payParams.getRoleLevel());
            treeMap.put("serverId", payParams.getServerId());
            treeMap.put("serverName", payParams.getServerName());
            treeMap.put("extension", payParams.getExtension());
            treeMap.put("notifyUrl", payParams.getPayNotifyUrl());
            treeMap.put("cpOrderId", payParams.getOrderID());
            treeMap.put("deviceId", "" + GUtils.getDeviceID(OnlySDK.getInstance().getContext()));
            treeMap.put("ts", "" + System.currentTimeMillis() / 1000);
            treeMap.put("appId", "" + OnlySDK.getInstance().getAppID());
            treeMap.put("uniDeviceId", XGUtils.getString(OnlySDK.getInstance().getContext(), "ONLY_UNI_DEVICE_ID"));
            treeMap = GUtils.getBaseParams(treeMap, OnlySDK.getInstance().getContext());
            String sign = EncryptUtils.genSign(treeMap);
            treeMap.put("sign", sign);
            String response = OnlyHttpUtils.httpPost(OnlySDK.getInstance().getOrderURL(), treeMap);
            android.util.Log.e("OnlySDK", "The order result is " + response);
            Log.d("OnlySDK", "The order result is " + response);
            return parseOrderResult(response);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There are four outcomes. An empty or null reply gives a token carrying only the signature of
     * result. Code 1 gives a filled token. Any other code starts UI feedback and returns a token
     * built from the server's msg. Unparsable JSON gives the same bare signed token as an empty
     * reply.
     */
    private static OToken parseAuthResult(String result, String response) {
        if (response == null || TextUtils.isEmpty(response)) {
            return new OToken().setLoginResultMd5Signature(result);
        }
        try {
            final JSONObject jsonObject = new JSONObject(response);
            int state = jsonObject.getInt("code");
            if (state == 1) {
                JSONObject json = jsonObject.getJSONObject("data");
                int channelId = OnlySDK.getInstance().getCurrChannel();
                long flag = 0;
                int age = 0;
                int forbid = 0;
                long gameEndTime = 0;
                // accountChannelId starts from the local channel, but it is overwritten using the
                // channelId already updated from the server. For example, with a local channel of
                // 5, a server channelId of 7 and no accountChannelId, both values become 7.
                int accountChannelId = channelId;
                try {
                    channelId = json.optInt("channelId", channelId);
                    accountChannelId = json.optInt("accountChannelId", channelId);
                } catch (Exception e) {
                    Log.e("OnlySDK", "get channelId/accountChannelId error");
                }
                // real-name data is optional; missing fields keep their defaults
                String forbidMsg = "";
                // Each field is read from the same realData object, in order. If realData is
                // absent, the first line throws and every value keeps its default. If only
                // forbidMsg is missing, getString throws after the other four are set, so those
                // keep the server's values and forbidMsg stays "".
                try {
                    // The boolean is held as 1 or 0 in a long and turned back into a boolean when
                    // the token is built.
                    flag = json.getJSONObject("realData").optBoolean("realOpen", false) ? 1 : 0;
                    age = json.getJSONObject("realData").optInt("age", 0);
                    forbid = json.getJSONObject("realData").optInt("forbid", 0);
                    gameEndTime = json.getJSONObject("realData").optLong("gameEndTime", 0);
                    forbidMsg = json.getJSONObject("realData").getString("forbidMsg");
                } catch (Exception e) {
                    Log.e("OnlySDK", "get channelId/accountChannelId error");
                }

                // userId, channelUserId, channelUserName, token and extension are required. If any
                // of them is missing, getLong or getString throws a JSONException, and the outer
                // catch returns the bare signed token. lastLoginTime and newUser fall back to
                // empty or false.
                return new OToken(json.getLong("userId"), json.getString("channelUserId"),
                        json.getString("channelUserName"), json.getString("token"),
                        json.getString("extension"), json.optString("lastLoginTime"),
                        json.optBoolean("newUser"), channelId, accountChannelId,
                        flag == 1 ? true : false, age, forbid,
                        gameEndTime, forbidMsg
                ).setLoginResultMd5Signature(result);
            } else {
                // Code 31 clears the stored "XBAND" flag and opens XLoginActivity. Both steps are
                // posted through runOnUiThread, which Android needs for starting an activity from
                // the SDK's context.
                if (state == 31) {
                    OnlySDK.getInstance().getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            XGUtils.putBoolean(OnlySDK.getInstance().getContext(), "XBAND", false);
                            Intent intent = new Intent(OnlySDK.getInstance().getContext(),XLoginActivity.class);
                            OnlySDK.getInstance().getContext().startActivity(intent);
                        }
                    });
                } else if (state == 42) {
                    // The message is read here, outside the Runnable, so the posted code only
                    // captures a final string.
                    final String msg = jsonObject.optString("msg");
                    OnlySDK.getInstance().getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastCompat.makeText(OnlySDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Any other failing code shows the tip dialog in re-login mode. There,
                    // pressing the button calls onLogout.
                    final String msg = jsonObject.optString("msg");
                    OnlySDK.getInstance().getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTipDialog(OnlySDK.getInstance().getContext(),msg,true);
                        }
                    });
                }

                Log.d("OnlySDK", "auth failed. the state is " + state);
                // The failing code itself is not stored in the token; callers only get the
                // server's msg text.
                return new OToken(jsonObject.optString("msg")).setLoginResultMd5Signature(result);
            }
        } catch (JSONException e) {
            Log.e("OnlySDK", "otoken json error");
            e.printStackTrace();
            return new OToken().setLoginResultMd5Signature(result);
        }
    }

    /**
     * Only code 1 produces an OOrder; every other path, including a reply that is not a JSON
     * object, ends in the final return null. orderId is required, while currency defaults to "CNY"
     * and price defaults to 100 when the server leaves them out.
     */
    private static OOrder parseOrderResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            final int state = jsonObject.getInt("code");
            final String msg = jsonObject.optString("msg");
            if (state == 1) {
                JSONObject json = jsonObject.getJSONObject("data");
                return new OOrder(json.getString("orderId"), json.optString("extension", ""),
                        json.optString("channelProductId", ""), json.optString("currency", "CNY"),
                        json.optInt("price", 100), json.optString("callbackUrl"));
            } else {
                Log.d("OnlySDK", "get order failed. the state is " + state);
                // Code 42 goes to OnlyRealName.forbidDialog with the code and message, and it is
                // called directly here instead of being posted through runOnUiThread as the other
                // branch is.
                if (state == 42) {
                    Log.d("OnlySDK", "get order failed. the msg is " + msg);
                    OnlyRealName.getInstance().forbidDialog(state, msg);
                } else {
                    OnlySDK.getInstance().getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both bounds are exclusive: codes 101 to 199 show a dialog with a
                            // plain confirm button, while 100, 200 or any other code shows a short
                            // toast.
                            if (state > 100 && state < 200) {
                                showTipDialog(OnlySDK.getInstance().getContext(),msg,false);
                            } else {
                                ToastCompat.makeText(OnlySDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike auth and getOrder, this request skips getBaseParams and signs only userId,
     * distinctId, appId and ts. The caller gets either the raw reply text or the literal "report
     * error" when an exception is caught.
     */
    @SuppressLint("DefaultLocale")
    public static String reportDistinctId(String userId) {
        String response;
        try {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("userId", userId);
            params.put("distinctId", OnlySDK.getInstance().getDistinctId());
            params.put("appId", "" + OnlySDK.getInstance().getAppID());
            params.put("ts", "" + System.currentTimeMillis() / 1000);
            String sign = EncryptUtils.genSign(params);
            params.put("sign", sign);
            response = OnlyHttpUtils.httpGet(OnlySDK.getInstance().getDistinctURL(), params);

            Log.d("OnlySDK", "The sign is " + sign + " The reportDistinctId result is " + response);
            return response;
        }catch(Exception e) {
            Log.e("OnlySDK", "onlyserver reportDistinctId exception.", e);
            e.printStackTrace();
            return "report error";
        }
    }

    /**
     * The reply is only logged and nothing is returned, so callers cannot tell whether the report
     * was accepted. As in auth2, a null token is sent as an empty "token" value.
     */
    @SuppressLint("DefaultLocale")
    public static void reportPsp (String psp, String pushRegId, OToken token) {
        try {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("psp", psp);
            params.put("pushRegId", pushRegId);
            if (token == null) {
                params.put("token", "");
            } else {
                params.put("token", token.getToken());
            }
            params.put("appId", "" + OnlySDK.getInstance().getAppID());
            params.put("channelId", "" + OnlySDK.getInstance().getCurrChannel());
            params.put("ts", "" + System.currentTimeMillis() / 1000);
            String sign = EncryptUtils.genSign(params);
            params.put("sign", sign);
            String response = OnlyHttpUtils.httpGet(OnlySDK.getInstance().getReportPspURL(), params);

            Log.d("OnlySDK", "The sign is " + sign + " The psp result is " + response);
        }catch(Exception e) {
            Log.e("OnlySDK", "onlyserver reportPsp exception:", e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog with one button and the given message. Both callers post it
     * through runOnUiThread, because it creates and shows views. isReLogin chooses the button
     * label and whether pressing it logs the user out.
     */
    private static void showTipDialog(Activity activity, String msg, final boolean isReLogin){
        final OnlyCustomDialog dialog = new OnlyCustomDialog(activity);
        dialog.setTitle("温馨提示") ;
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setSingle(true);
        dialog.setProgressShow(false);
        if(isReLogin){
            dialog.setPositive("重新登录");
        }else {
            dialog.setPositive("确定");
        }
        dialog.setOnClickBottomListener(new OnlyCustomDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                if(isReLogin){
                    // onLogout runs before dismiss, so the logout starts while the dialog is still
                    // on screen.
                    OnlySDK.getInstance().onLogout();
                    dialog.dismiss();
                }else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
