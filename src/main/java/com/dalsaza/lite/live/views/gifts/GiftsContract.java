/*
 * Lets gift cells report the tapped gift to the live screen's presenter.
 */
package com.dalsaza.lite.live.views.gifts;

import com.dalsaza.lite.api.models.CatalogedGift;

/** The gifts of a live video: a gift tapped is the one chosen. */
public interface GiftsContract {
    interface Presenter {
        void onGiftClick(CatalogedGift gift);
    }
}
