// Stand-in for a Play billing product listing, read under the app's short names:
// a() description, b() price, c() sku id, d() title.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    SkuDetails(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    /** The description. */
    public String a() {
        return description;
    }

    /** The price. */
    public String b() {
        return price;
    }

    /** The sku id. */
    public String c() {
        return sku;
    }

    /** The title. */
    public String d() {
        return title;
    }
}
