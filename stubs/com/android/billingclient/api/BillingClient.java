// Stand-in for the Play billing client (1.x, int response codes, 0 = OK). It connects and
// answers unpaid: no purchases, no history, and a purchase flow that ends cancelled. The
// store's catalogue and any purchase come only from the static calls that tests make.
// a(String) is isFeatureSupported and b(String) is queryPurchases, under the app's short names.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int FEATURE_NOT_SUPPORTED = -2;

    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    private static final List<Purchase> PURCHASES = new ArrayList<>();
    private static final List<Purchase> HISTORY = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK on the main looper and never calls onBillingServiceDisconnected. The
        // real client binds to the Play Store service, which can fail or disconnect.
        post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (listener != null) {
            // No purchase screen opens: when a listener was set, the flow always ends as
            // cancelled. The real client shows the Play purchase screen.
            post(() -> listener.onPurchasesUpdated(USER_CANCELED, null));
        }
        return OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = CATALOGUE.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        post(() -> responseListener.onSkuDetailsResponse(OK, found));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<Purchase> history;
        synchronized (BillingClient.class) {
            history = new ArrayList<>(HISTORY);
        }
        post(() -> responseListener.onPurchaseHistoryResponse(OK, history));
    }

    /** isFeatureSupported: OK for "subscriptions". */
    public int a(String feature) {
        return "subscriptions".equals(feature) ? OK : FEATURE_NOT_SUPPORTED;
    }

    /** queryPurchases: the currently recorded purchases. */
    public Purchase.PurchasesResult b(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(OK, new ArrayList<>(PURCHASES));
        }
    }

    /** For tests: the store lists a product. */
    public static synchronized void listProduct(String sku, String title, String description, String price) {
        CATALOGUE.put(sku, new SkuDetails(sku, title, description, price));
    }

    /** For tests: records a current purchase. */
    public static synchronized void recordPurchase(String sku, long purchaseTimeMillis) {
        PURCHASES.add(new Purchase(sku, purchaseTimeMillis));
    }

    /** For tests: records a purchase in the history. */
    public static synchronized void recordPurchaseHistory(String sku, long purchaseTimeMillis) {
        HISTORY.add(new Purchase(sku, purchaseTimeMillis));
    }

    /** For tests: forgets all current purchases and history. */
    public static synchronized void clearPurchases() {
        PURCHASES.clear();
        HISTORY.clear();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a missing listener, whereas the real builder throws IllegalArgumentException.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
