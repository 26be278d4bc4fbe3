/*
 * Connects a live-screen view with its presenter in both directions.
 */
package com.dalsaza.lite.live.base;

/** A view of the live screen that its presenter drives. */
public interface BaseView<P> {
    void setPresenter(P presenter);

    P getPresenter();
}
