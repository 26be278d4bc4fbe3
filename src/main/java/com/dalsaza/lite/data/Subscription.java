/*
 * An immutable product whose two values are fixed at construction; MUSIC holds the id string to
 * pass for the music subscription.
 */
package com.dalsaza.lite.data;

/**
 * A subscription of the app store (the music one): its product id, and whether the user may pay for it in the app
 * (the server may forbid it, e.g. for a subscription paid elsewhere).
 */
public class Subscription implements Purchase$Product {
    public static final String MUSIC = "music_subscription";
    private final String productId;
    private final boolean inAppAllowed;

    public Subscription(String productId, boolean inAppAllowed) {
        this.productId = productId;
        this.inAppAllowed = inAppAllowed;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    /**
     * Returns only the value given to the constructor; nothing here checks it before a purchase.
     */
    public boolean isInAppAllowed() {
        return inAppAllowed;
    }
}
