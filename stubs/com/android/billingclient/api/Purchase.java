// Stand-in for a Play billing purchase, read under the app's short names:
// b() purchase time (ms since epoch), e() sku id. PurchasesResult.a() is the purchase list.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String sku;
    private final long purchaseTime;

    Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    /** The purchase time in milliseconds since the epoch. */
    public long b() {
        return purchaseTime;
    }

    /** The sku id. */
    public String e() {
        return sku;
    }

    /** The answer of queryPurchases. */
    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        /** The purchase list. */
        public List<Purchase> a() {
            return purchases;
        }
    }
}
