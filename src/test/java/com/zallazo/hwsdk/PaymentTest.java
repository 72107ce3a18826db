/*
 * Tests the purchase flow against the stub server's order map and the BillingClient and tracker
 * test doubles, starting from either the page's pay call or the user centre's coin purchase. A pay
 * call creates an order on the server and runs a purchase whose outcome BillingClient decides. It
 * reports back to the page as sdkResult, with '10' after a paid purchase and '11' after a failure.
 * Paid purchases are consumed, verified on the server and logged to AppsFlyer and Firebase. A
 * purchase the server cannot verify stays in AccountStore's local order list and is retried when
 * billing next connects, while validation, network and login checks stop a pay call before any
 * order exists.
 */
package com.zallazo.hwsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jszl.and.tw.R;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.GoogleSkuInfo;
import app.session.AccountStore;
import app.session.SdkManager;
import stubserver.StubServer;
import xsdk.pay.google.PayManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The shared pay request; checksBeforePaying blanks its product fields by text replacement, so
     * the "key":" spelling with no spaces must stay as written.
     */
    private static final String PAY = "{\"price\":600,\"payNotifyUrl\":\"http://127.0.0.1/notify\",\"orderID\":\"cp-1\","
            + "\"productId\":\"gem_60\",\"productName\":\"60 gems\",\"productDesc\":\"A pile of gems\",\"roleId\":\"r1\","
            + "\"roleName\":\"Mage\",\"roleLevel\":\"12\",\"serverId\":\"7\",\"serverName\":\"S7\",\"extension\":\"\"}";
    @Rule
    public final GameHarness game = new GameHarness();

    /**
     * Fails the test unless exactly one order exists, then returns that order's field map.
     */
    private Map<String, String> onlyOrder() {
        assertEquals(1, game.server.orders.size());
        return game.server.orders.values().iterator().next();
    }

    @Test
    public void unpaidPurchaseReportsFailureToThePage() {
        game.startAndLogin();
        game.bridge().pay(PAY);
        game.waitForUrl("javascript:sdkResult('11'");
        Map<String, String> order = onlyOrder();
        assertEquals("cp-1", order.get("cpOrderId"));
        // Without setTestPurchasesPaid the purchase is not paid, so the order stays created and
        // the page gets code '11'.
        assertEquals("created", order.get("status"));
        GameHarness.settle(100);
        // After the settle the latest dialog must no longer be showing once the failure is
        // reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paidPurchaseIsConsumedVerifiedAndTracked() {
        game.startAndLogin();
        BillingClient.setTestPurchasesPaid(true);
        game.bridge().pay(PAY);
        game.waitForUrl("javascript:sdkResult('10'");
        Map<String, String> order = onlyOrder();
        assertEquals("paid", order.get("status"));
        // An empty local list shows the purchase was verified and not kept for a retry.
        assertTrue(AccountStore.getInstance().loadLocalOrders(game.activity).isEmpty());
        assertEquals("af_purchase", AppsFlyerLib.getLoggedEvents().get(AppsFlyerLib.getLoggedEvents().size() - 1).name);
        assertEquals("purchase", FirebaseAnalytics.getLoggedEvents().get(FirebaseAnalytics.getLoggedEvents().size() - 1).name);
    }

    @Test
    public void checksBeforePaying() throws Exception {
        game.startAndLogin();
        String[] missing = {"productId", "productName", "productDesc"};
        for (int i = 0; i < missing.length; i++) {
            // Replacing "productId":" with "productId":"","x":" empties the field and moves its
            // value to an unused key, e.g. "productId":"gem_60" becomes
            // "productId":"","x":"gem_60", so the JSON stays valid.
            game.bridge().pay(PAY.replace("\"" + missing[i] + "\":\"", "\"" + missing[i] + "\":\"\",\"x\":\""));
            // The sdkResult('11') count is cumulative, so pass i waits for exactly i + 1 failures.
            waitForFailures(i + 1);
        }
        assertTrue(game.server.orders.isEmpty());

        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next pay call stop at the network check with a toast,
        // before any order is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.bridge().pay(PAY);
        assertEquals(game.activity.getString(R.string.x_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(game.server.orders.isEmpty());
    }

    /**
     * Waits until the page has received exactly count failure results; an extra failure would make
     * the condition false again.
     */
    private void waitForFailures(final int count) {
        GameHarness.waitFor("pay failure " + count, new Callable<Boolean>() {
            public Boolean call() {
                return game.urls("javascript:sdkResult('11'").size() == count;
            }
        });
    }

    @Test
    public void payingWithoutAUserStartsLogin() {
        game.startAndLogin();
        game.bridge().logout();
        game.started(LoginActivity.class);
        SdkManager.getInstance().setOperating(false); // the login screen was closed
        // With no user, pay shows the login tip and opens the login screen instead of creating an
        // order.
        game.bridge().pay(PAY);
        assertEquals(game.activity.getString(R.string.x_pay_login_tip), ShadowToast.getTextOfLatestToast());
        assertNotNull(game.started(LoginActivity.class));
        assertTrue(game.server.orders.isEmpty());
    }

    /** An unpaid purchase leaves a created order on the server; returns its id. */
    private String createdOrder() {
        game.startAndLogin();
        game.bridge().pay(PAY);
        game.waitForUrl("javascript:sdkResult('11'");
        return onlyOrder().get("orderId");
    }

    /**
     * Polls the stub server's copy of the order until its status equals the given value.
     */
    private void waitForStatus(final String orderId, final String status) {
        GameHarness.waitFor("order " + status, new Callable<Boolean>() {
            public Boolean call() {
                return status.equals(game.server.orders.get(orderId).get("status"));
            }
        });
    }

    @Test
    public void ownedPurchaseIsConsumedAndVerifiedWhenBillingConnects() {
        String orderId = createdOrder();
        // Puts a purchase for the created order, with the current user's id, into the billing
        // double; startBilling must find it, have the server mark the order paid and clear it from
        // local storage.
        BillingClient.addOwnedPurchase("gem_60", AccountStore.getInstance().getCurrentUser().getId(), orderId);
        PayManager.getInstance().startBilling();
        waitForStatus(orderId, "paid");
        waitForNoStoredPurchase();
    }

    private void waitForNoStoredPurchase() {
        GameHarness.waitFor("no stored purchase", new Callable<Boolean>() {
            public Boolean call() {
                return AccountStore.getInstance().loadLocalOrders(game.activity).isEmpty();
            }
        });
    }

    @Test
    public void purchaseNotVerifiedIsKeptAndVerifiedOnTheNextConnection() throws Exception {
        String orderId = createdOrder();
        BillingClient.addOwnedPurchase("gem_60", AccountStore.getInstance().getCurrentUser().getId(), orderId);
        // The stopped server's maps stay readable, so its orders can be copied into the new one
        // later.
        StubServer down = game.server;
        down.stop();
        PayManager.getInstance().startBilling();
        // With the server down verification fails; after the settle the purchase must still be
        // stored locally under the same order id.
        GameHarness.settle(500);
        List<GoogleSkuInfo> stored = AccountStore.getInstance().loadLocalOrders(game.activity);
        assertEquals(1, stored.size());
        assertEquals(orderId, stored.get(0).getOrderId());

        // The new server takes the old port, so the app reaches it at the same base URL, and the
        // same app id and key; the copied orders let it find the created order when billing
        // retries.
        game.server = StubServer.start(new URL(down.getBaseUrl()).getPort(), game.appId, game.appKey);
        game.server.orders.putAll(down.orders);
        PayManager.getInstance().startBilling();
        waitForStatus(orderId, "paid");
        waitForNoStoredPurchase();
    }

    @Test
    public void userCentreBuysCoins() throws Exception {
        game.startAndLogin();
        BillingClient.setTestPurchasesPaid(true);
        Intent intent = new Intent(game.activity, UserCenterActivity.class).putExtra("title", "User Center")
                .putExtra("url", game.server.getBaseUrl() + "/xsuc/account-center/");
        // The user centre is opened directly at the stub server's account-center page with paid
        // test purchases, and its "platform" bridge buys coins.
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        WebView web = centre.findViewById(R.id.x_u_webaccount);
        ((UserCenterActivity.WebBridge) shadowOf(web).getJavascriptInterface("platform")).payForCoin("0,coins_100,0.99,100");
        // Success shows only as the pay-success toast, so the test polls for it before reading the
        // order.
        GameHarness.waitFor("coins paid", new Callable<Boolean>() {
            public Boolean call() {
                return centre.getString(R.string.x_pay_suc).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Map<String, String> order = onlyOrder();
        // The order's name and description are built from the coin string passed to payForCoin.
        assertEquals("100 coins", order.get("productName"));
        assertEquals("Buy 100 coins", order.get("productDesc"));
        assertEquals("paid", order.get("status"));
    }
}
