// Stand-in for Google Play Billing: client with in-memory, device-wide owned purchases, written
// from its callers. Purchases are unpaid (user canceled) unless a test calls setTestPurchasesPaid(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BillingClient {
    private static final Random RANDOM = new Random();
    private static final List<Purchase> ownedPurchases = new ArrayList<Purchase>();
    private static boolean testPurchasesPaid = false;
    private static String lastPackageName = "";

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Map<String, ProductDetails> queriedProducts = new LinkedHashMap<String, ProductDetails>();
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context != null ? context.getPackageName() : "";
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Enable pending purchases. */
        public Builder b() {
            return this;
        }

        /** Build. */
        public BillingClient a() {
            BillingClient client = new BillingClient(context, listener);
            synchronized (BillingClient.class) {
                lastPackageName = client.packageName;
            }
            return client;
        }
    }

    /** Is ready. */
    public boolean b() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Reports success at once on the calling thread and never fails, whereas the Play library
        // connects to the store service asynchronously and can report errors.
        stateListener.onBillingSetupFinished(new BillingResult(0, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> result = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = queriedProducts.get(product.productId);
            // Any product id gets details here, made and cached on first query, whereas the Play
            // library returns only products that exist for the app.
            if (details == null) {
                details = new ProductDetails(product.productId, product.productType);
                queriedProducts.put(product.productId, details);
            }
            result.add(details);
        }
        responseListener.onProductDetailsResponse(new BillingResult(0, ""), result);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList.isEmpty() || params.productDetailsParamsList.get(0).productDetails == null) {
            BillingResult error = new BillingResult(5, "No product details in the flow params");
            notifyListener(error, null);
            return error;
        }
        boolean paid;
        synchronized (BillingClient.class) {
            paid = testPurchasesPaid;
        }
        // The listener runs before this returns, and a cancel is also the return value, whereas in
        // the Play library the flow opens store UI and the outcome arrives later through the
        // listener.
        if (!paid) {
            BillingResult canceled = new BillingResult(1, "User canceled");
            notifyListener(canceled, null);
            return canceled;
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        Purchase purchase = newPurchase(packageName, productId, params.obfuscatedAccountId, params.obfuscatedProfileId);
        synchronized (BillingClient.class) {
            ownedPurchases.add(purchase);
        }
        BillingResult ok = new BillingResult(0, "");
        List<Purchase> list = new ArrayList<Purchase>();
        list.add(purchase);
        notifyListener(ok, list);
        return ok;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase consumed = null;
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.purchaseToken.equals(params.purchaseToken)) {
                    consumed = purchase;
                    break;
                }
            }
            if (consumed != null) {
                ownedPurchases.remove(consumed);
            }
        }
        if (consumed != null) {
            responseListener.onConsumeResponse(new BillingResult(0, ""), params.purchaseToken);
        } else {
            responseListener.onConsumeResponse(new BillingResult(8, "Item not owned"), params.purchaseToken);
        }
    }

    /**
     * productType is ignored here, so owned purchases of every type come back, whereas the Play
     * library returns only the requested type.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> list;
        synchronized (BillingClient.class) {
            list = new ArrayList<Purchase>(ownedPurchases);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), list);
    }

    private void notifyListener(BillingResult result, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(result, purchases);
        }
    }

    private static Purchase newPurchase(String packageName, String productId, String accountId, String profileId) {
        String orderId = "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        byte[] sig = new byte[64];
        // Random bytes, so the signature never verifies against the purchase JSON, unlike a
        // signature from the Play store.
        RANDOM.nextBytes(sig);
        String signature = Base64.encodeToString(sig, Base64.NO_WRAP);
        return new Purchase(orderId, packageName, productId, System.currentTimeMillis(), token,
                accountId, profileId, signature);
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    // ---- test hooks ----

    /** When true, launchBillingFlow completes the payment instead of reporting user canceled. */
    public static synchronized void setTestPurchasesPaid(boolean paid) {
        testPurchasesPaid = paid;
    }

    /** Records an owned, unconsumed purchase as if it had been bought earlier. */
    public static Purchase addOwnedPurchase(String productId, String accountId, String profileId) {
        String packageName;
        synchronized (BillingClient.class) {
            packageName = lastPackageName;
        }
        Purchase purchase = newPurchase(packageName, productId, accountId, profileId);
        synchronized (BillingClient.class) {
            ownedPurchases.add(purchase);
        }
        return purchase;
    }

    /** Clears all owned purchases and sets purchases back to unpaid. */
    public static synchronized void reset() {
        ownedPurchases.clear();
        testPurchasesPaid = false;
        lastPackageName = "";
    }
}
