/*
 * The common type of store items; Billing answers with one of these.
 */
package com.dalsaza.lite.data;

/** Something the app store sells: its product id. */
public interface Purchase$Product {
    String getProductId();
}
