/*
 * Talks to the SDK's order server around a Google Play purchase: it creates an order, starts
 * billing for it, and verifies consumed or stored purchases. Each request builds an ordered
 * parameter map, adds a millisecond timestamp, signs it with AppUtil.sign and the app key, appends
 * "sign", and posts it to a path containing the appId. The flow runs startPay, then createOrder,
 * then BillingHelper.startPay, and after consumption verifyPurchase, ending in
 * SdkManager.onPaySuccess or onPayFailed. verifyOrder resends purchases stored locally by
 * verifyPurchase. startBilling must run before any payment.
 */
package xsdk.pay.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import sdk.core.pay.ApiUrls;
import sdk.core.pay.PayChannel;
import app.session.AccountStore;
import app.session.SdkManager;
import app.model.GoogleSkuInfo;
import app.model.PayOrder;
import app.model.SimpleUser;
import app.ui.AppUtil;
import sdk.core.async.AsyncHttp;
import sdk.core.async.HttpCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayManager {
    /**
     * Same lazy, unlocked singleton pattern as BillingHelper.
     */
    private static PayManager instance;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    private PayManager() {
    }

    /**
     * 创建订单
     *
     * @param payOrder
     */
    private void createOrder(final PayOrder payOrder) {

        Log.d("XSDK",payOrder.toString());
        String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
        // The app key serves only as the signing secret and is never added to the parameters.
        String appSecret = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();

        SimpleUser currentUser = AccountStore.getInstance().getCurrentUser();


        // LinkedHashMap keeps the keys in insertion order, both for AppUtil.sign and for the
        // post.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("loginChannelType", currentUser.getLoginType());
        // The pay channel sent to the server is fixed at 1.
        params.put("payChannelType", 1);
        params.put("userId", currentUser.getId());
        params.put("cpOrderId", payOrder.getCpOrderId());
        params.put("productId", payOrder.getProductId());
        params.put("productName", payOrder.getProductName());
        params.put("productDesc", payOrder.getProductDesc());
        params.put("currency", payOrder.getCurrency());
        params.put("roleId", payOrder.getRoleId());
        params.put("roleName", payOrder.getRoleName());
        params.put("roleLevel", payOrder.getRoleLevel());
        params.put("serverId", payOrder.getServerId());
        params.put("serverName", payOrder.getServerName());
        params.put("notifyUrl", payOrder.getPayNotifyUrl());

        String extension = payOrder.getExtra();
        // Empty, null, or the literal string "null" (in any case) is sent as "{}", so the server
        // always receives a JSON object text.
        if (TextUtils.isEmpty(extension) || extension.equalsIgnoreCase("null")) {
            extension = "{}";
        }
        params.put("extension", extension);;
        // ts is added before signing so the signature covers it. sign is added after, so it is
        // never part of its own input.
        params.put("ts", System.currentTimeMillis());

        String sign = AppUtil.sign(params, appSecret);
        params.put("sign", sign);
        String createOrderApi = ApiUrls.buildUrl("/xsdk-wide/api/" + appId + "/order/create");

        // A transport failure closes the dialog and reports code 1 with "pay err".
        AsyncHttp.getInstance().post(createOrderApi, params, new HttpCallback() {
            @Override
            public void onFailure() {
                SdkManager.getInstance().dismissLoadingDialog();
                SdkManager.getInstance().onPayFailed(1, "pay err");
            }

            @Override
            public void onSuccess(final String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                    int code = json.optInt("code");
                    // Only code 1 counts as success. The server's orderId and productId overwrite
                    // the order's fields before billing, so Google Play is queried with the
                    // server's product id.
                    if (1 == code) {
                        // getJSONObject throws when "data" is missing, which sends control to the
                        // catch and reports "pay json err".
                        JSONObject data = json.getJSONObject("data");
                        String productId = data.optString("productId");
                        String orderId = data.optString("orderId");
                        payOrder.setOrderId(orderId);
                        payOrder.setProductId(productId);
                        //startGooglePay
                        BillingHelper.getInstance().startPay(payOrder);
                    } else {
                        SdkManager.getInstance().dismissLoadingDialog();
                        SdkManager.getInstance().onPayFailed(1, "pay json err");
                    }
                } catch (Exception e) {
                    Log.e("XSDK", e.getMessage());
                    SdkManager.getInstance().dismissLoadingDialog();
                    SdkManager.getInstance().onPayFailed(1, "pay json err");
                }
            }
        });
    }


    /**
     * Resends one stored purchase for verification. It removes the purchase from local storage
     * after any HTTP success, without checking the response code the way verifyPurchase does.
     */
    public void verifyOrder(final GoogleSkuInfo info) {
        String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
        String appSecret = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("orderId", info.getOrderId());
        params.put("ts", System.currentTimeMillis());

        String extension = "";
        // The extension is the stored original JSON with a "token" field added. If parsing fails,
        // the extension stays empty and the request is still signed and sent.
        try {
            JSONObject jsonObj = new JSONObject(info.getOriginalJson());
            jsonObj.put("token", info.getToken());
            extension = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("XSDK", e.toString());
        }

        params.put("extension", extension);

        String sign = AppUtil.sign(params, appSecret);
        params.put("sign", sign);
        String verifyOrderApi = ApiUrls.buildUrl("/xsdk-wide/api/" + appId + "/order/verify");

        AsyncHttp.getInstance().post(verifyOrderApi, params, new HttpCallback() {
            @Override
            public void onFailure() {

                // The stored order is kept, so the next verifyLocalOrders call sends it again.
                Log.d("XSDK", "async order error");
            }

            @Override
            public void onSuccess(final String body) {
                Log.d("XSDK", "async order result:" + body);
                // remove local order when successfully pay
                AccountStore.getInstance().removeLocalOrder(info);
            }
        });
    }

    public void startPay(Activity activity, PayOrder order, int uniqueKey, PayChannel payChannel) {
        // The activity is used only to host the loading dialog, which createOrder or BillingHelper
        // later dismisses.
        SdkManager.getInstance().showLoadingDialog(activity, true);
        createOrder(order);
    }

    public void onPayError(int code, String msg) {
        // Passes straight through to SdkManager, keeping the code and message as given.
        SdkManager.getInstance().onPayFailed(code, msg);
    }


    /**
     * Reports a consumed purchase to the server. On response code 1 it removes the local copy and
     * signals success; on any other code or on failure it signals an error with -1.
     */
    public void verifyPurchase(final PayOrder order, Purchase purchase) {
        String appId = SdkManager.getInstance().getSdkConfig().getContext().getAppId();
        String appSecret = SdkManager.getInstance().getSdkConfig().getContext().getAppKey();

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("appId", appId);
        // The order id sent comes from the purchase itself, not from the order argument.
        params.put("orderId", purchase.a().b());
        params.put("ts", System.currentTimeMillis());

        String extension = "";
        try {
            JSONObject jsonObj = new JSONObject(purchase.b());
            jsonObj.put("token", purchase.d());
            extension = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("XSDK", e.toString());
        }

        params.put("extension", extension);

        String sign = AppUtil.sign(params, appSecret);
        params.put("sign", sign);
        // Keep the purchase locally until the server has verified it
        AccountStore.getInstance().addLocalOrder(purchase);
        String verifyOrderApi = ApiUrls.buildUrl("/xsdk-wide/api/" + appId + "/order/verify");

        AsyncHttp.getInstance().post(verifyOrderApi, params, new HttpCallback() {
            @Override
            public void onFailure() {
                Log.d("XSDK", "async order error");
                onPayError(-1, "async failed");
                AccountStore.getInstance().addLocalOrder(purchase);

            }

            @Override
            public void onSuccess(final String body) {
                Log.d("XSDK", "async order result:" + body);
                // Defaults to 0, so a body that cannot be parsed counts as a failure.
                int code = 0;
                try {
                    code = new JSONObject(body).optInt("code");
                } catch (Exception e) {
                    Log.d("XSDK", e.toString());
                }
                if (1 == code) {
                    // remove local order when successfully pay
                    AccountStore.getInstance().removePurchase(purchase);
                    SdkManager.getInstance().onPaySuccess(purchase.a().b());
                } else {
                    onPayError(-1, "async failed");
                }
            }
        });
    }

    public void startBilling() {
        // Must run before startPay, because BillingHelper.startPay uses the client that
        // startConnection builds.
        BillingHelper.getInstance().startConnection();
    }
}
