/*
 * Runs Google Play in-app purchases through one lazily created BillingClient, from product lookup
 * to consumption, and passes results to PayManager. startConnection must run first: it builds the
 * client with purchaseListener and, once connected, consumes eligible purchases from an "inapp"
 * query and resends stored orders through PayManager.verifyOrder. startPay stores the order in
 * payOrder, looks up the product and launches the billing flow. Results come back through
 * purchaseListener, which consumes each purchase and hands it, with whatever payOrder then holds,
 * to PayManager.verifyPurchase, or reports the outcome through PayManager.onPayError.
 */
package xsdk.pay.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import app.session.AccountStore;
import app.session.SdkManager;
import app.model.GoogleSkuInfo;
import app.model.PayOrder;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Google billing api helper
 */
public class BillingHelper {
    /**
     * Single shared instance, created on first getInstance call.
     */
    private static BillingHelper instance;
    /**
     * Null until startConnection runs. queryPurchaseHistory checks for null, but startPay and
     * consumePurchase use it directly, so they depend on startConnection having run.
     */
    private BillingClient billingClient;
    /**
     * Set only in startPay. Every consumed purchase, including ones restored from earlier
     * sessions, is verified under the order id that the purchase itself names.
     */
    private PayOrder payOrder;

    /**
     * Registered on the client in startConnection, so it receives the purchase updates that follow
     * launchBillingFlow.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Logger.error("XSDK",billingResult.a());
            Logger.debug("XSDK", "onPurchasesUpdated code:" + billingResult.b() + "---msg:" + billingResult.a());

            // A non-empty list is consumed only when b() is 0; a non-empty list with any other b()
            // value is dropped without a report. A null or empty list falls through to the switch.
            if (list != null && list.size() > 0) {
                if (billingResult.b() == 0) {
                    for (Purchase item : list) {
                        consumePurchase(item);
                    }
                }
            } else {
                // Each listed value except 7 is logged and forwarded unchanged to onPayError along
                // with the a() text. Value 7 reports nothing and instead re-queries and consumes
                // existing purchases. Values not listed, including 0 with an empty list, produce
                // no callback.
                switch (billingResult.b()) {

                    case 3:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:购买不可用");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case 5:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:提供给 API 的无效参数");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case 6:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:错误");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case 7:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:未消耗掉");
                        // No error is reported here, so the payment result depends on
                        // verifyPurchase being reached through that re-consumption.
                        queryPurchaseHistory();
                        break;
                    case 8:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:不可购买");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case 1:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:订单支付取消");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case -1:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:服务未连接");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case -3:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:服务连接超时");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case 2:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:服务不可用");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case -2:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:不支持");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                    case 4:
                        Logger.error("XSDK", "onPurchasesUpdated:code:" + billingResult.b() + "msg:商品不存在");
                        PayManager.getInstance().onPayError(billingResult.b(), billingResult.a());
                        break;
                }

            }
        }
    };

    /**
     * 消耗凭据
     *
     * @param purchase
     */
    private void consumePurchase(final Purchase purchase) {
        // Consumes one purchase by its d() token, then verifies it through PayManager. If the
        // client is not ready, it connects first and repeats the same steps. The consume callback
        // is duplicated in both branches, so a change must be made to both.
        Logger.debug("XSDK", "consume");

        // On the ready path the consume starts immediately; otherwise the consume waits for the
        // connection callback.
        if (billingClient.b()) {
            ConsumeParams consumeParams =
                    ConsumeParams.b()
                            .b(purchase.d())
                            .a();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    Logger.debug("XSDK", "onConsumeResponse:" + billingResult.b() + "----msg:" + billingResult.a() + "----s:" + s);
                    if (billingResult.b() == 0) {
                        Logger.debug("XSDK", "消费凭据 success order token:" + purchase.d());
                        // Verification starts only after a successful consume, and it uses the
                        // shared payOrder, not an order tied to this purchase. For purchases
                        // restored at startConnection, payOrder is null unless startPay has
                        // already run in this process.
                        PayManager.getInstance().verifyPurchase(payOrder, purchase);
                    } else {
                        Logger.debug("XSDK", "消费凭据 failed");
                        // Any failed consume is reported with -1, not with the value from b().
                        PayManager.getInstance().onPayError(-1, "consume failed");
                    }
                }
            });
        } else {
            // A null setup result, or a b() value other than 0, leaves the purchase unconsumed
            // with no report.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null) {
                        if (billingResult.b() == 0) {
                            ConsumeParams consumeParams =
                                    ConsumeParams.b()
                                            .b(purchase.d())
                                            .a();

                            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String s) {
                                    Logger.debug("XSDK", "onConsumeResponse:" + billingResult.b() + "----msg:" + billingResult.a() + "----s:" + s);
                                    if (billingResult.b() == 0) {
                                        Logger.debug("XSDK", "消费凭据 success order token:" + purchase.d());
                                        PayManager.getInstance().verifyPurchase(payOrder, purchase);
                                    } else {
                                        Logger.debug("XSDK", "消费凭据 failed");
                                        PayManager.getInstance().onPayError(-1, "consume failed");
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void b() {
                    // Only logs; nothing reconnects here.
                    Logger.debug("XSDK", "consume onBillingServiceDisconnected");
                }
            });
        }
    }


    /**
     * Lazy creation with no locking.
     */
    public static BillingHelper getInstance() {
        if (instance == null) {
            instance = new BillingHelper();
        }
        return instance;
    }


    private BillingHelper() {
    }

    /**
     * 查询最后一次支付记录
     */
    private void restoreLastOrder() {
        // Only delegates to queryPurchaseHistory.
        Logger.debug("XSDK", "getLastOrder");
        queryPurchaseHistory();
    }

    /**
     * 查询本地记录并验证
     */
    private void verifyLocalOrders() {
        Logger.debug("XSDK", "getLocalOrder");

        // Stored orders come from AccountStore for the SDK context. Each one is sent to
        // verifyOrder, which removes it after any HTTP success.
        List<GoogleSkuInfo> localOrder = AccountStore.getInstance().loadLocalOrders(
                SdkManager.getInstance().getContext());

        if (localOrder != null && localOrder.size() > 0) {
            for (int i = 0; i < localOrder.size(); i++) {
                GoogleSkuInfo purchase = localOrder.get(i);
                PayManager.getInstance().verifyOrder(purchase);
            }
        } else {
            Logger.debug("XSDK", "getLocalOrder no order need async");
        }
    }

    /**
     * 查询最后一次订单记录并消费掉
     */
    private void queryPurchaseHistory() {
        Logger.debug("XSDK", "queryHistory");
        // Guarded because this can run before startConnection has built the client.
        if (null != billingClient) {
            billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
                    // Only purchases for which f() is true are consumed. Everything else in the
                    // result, and the whole list when b() is not 0, is left as is.
                    if (billingResult.b() == 0 && purchasesList != null) {
                        for (Purchase purchase : purchasesList) {
                            if (purchase.f()) {
                                consumePurchase(purchase);
                            }
                        }
                    }
                }
            });
        }

    }




    //============================================ 对接接口 ======================================//

    public void startConnection() {

        // A new client is built on every call and replaces the field, so any later call works
        // against the latest client.
        billingClient = BillingClient.newBuilder(SdkManager.getInstance().getContext())
                .setListener(purchaseListener)
                .b()
                .a();

        if (billingClient.b()) {
            Logger.debug("XSDK", "startConnection  ready");
            restoreLastOrder();
            verifyLocalOrders();
        } else {
            // On a successful setup both restore steps run. On failure it only logs and does not
            // retry.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.b() == 0) {
                        Logger.debug("XSDK", "onBillingSetupFinished:connect success");
                        // The BillingClient is ready. You can query purchases here.
                        restoreLastOrder();
                        verifyLocalOrders();

                    } else {
                        Logger.debug("XSDK", "onBillingSetupFinished:" + billingResult.b() + "---" + billingResult.a());
                    }
                }

                @Override
                public void b() {
                    Logger.debug("XSDK", "onBillingServiceDisconnected");
                }
            });
        }
    }


    public void startPay(final PayOrder order) {
        // Stored unverified orders are resent before every new purchase starts, not only at
        // connection time.
        verifyLocalOrders();
        // Overwrites the shared order. Any purchase consumed afterwards, including a restored one,
        // is verified with this order.
        payOrder = order;
        Logger.debug("XSDK", "startPay:" + order.toString());

        if (billingClient.b()) {
            Logger.debug("XSDK", "findSkuList--->:" + order.getProductId());

            List<QueryProductDetailsParams.Product> skus = new ArrayList<>();

            // Queries exactly one product of type "inapp". Its id is the one createOrder copied
            // from the server response.
            skus.add(QueryProductDetailsParams.Product.a().b(order.getProductId()).c("inapp").a());

            QueryProductDetailsParams p = QueryProductDetailsParams.a().setProductList(skus).a();
            billingClient.queryProductDetailsAsync(p, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
                    // The list is logged and walked whatever value b() holds.
                    Logger.debug("XSDK", "findSkuList--->:" + skuDetailsList.size());
                    SdkManager.getInstance().dismissLoadingDialog();
                    // Only a product whose b() equals the order's product id launches the flow. If
                    // none matches, the loading dialog is closed and the caller gets no failure
                    // callback.
                    for (ProductDetails item : skuDetailsList) {
                        if (item.b().equals(order.getProductId())) {

                            List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                            params.add(BillingFlowParams.ProductDetailsParams.a().setProductDetails(item).a());
                            // Passes the current user's id to the builder's b() and the server
                            // order id to c().
                            BillingFlowParams params2 = BillingFlowParams.a()
                                    .setProductDetailsParamsList(params)
                                    .b(AccountStore.getInstance().getCurrentUser().getId())
                                    .c(order.getOrderId())
                                    .a();
                            SdkManager.getInstance().dismissLoadingDialog();

                            billingClient.launchBillingFlow(SdkManager.getInstance().getActivity(), params2);
                            Logger.debug("XSDK", "start pay to google pay");
                        }
                    }
                }
            });
        } else {

            // startPay is called again whatever the setup result. That re-runs verifyLocalOrders
            // and, while the client is still not ready, starts another connection.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    startPay(order);
                }

                @Override
                public void b() {
                    Logger.debug("XSDK", "consume onBillingServiceDisconnected");
                    // The loading dialog is closed, but no failure is reported to the caller.
                    SdkManager.getInstance().dismissLoadingDialog();
                }
            });

        }
    }
}
