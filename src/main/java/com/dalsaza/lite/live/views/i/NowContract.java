/*
 * Defines the single callback that the now list sends its presenter when its expanded flag is
 * toggled.
 */
package com.dalsaza.lite.live.views.i;

/** Who watches a live video now: the list under its player, short until the view is expanded. */
public interface NowContract {
    interface Presenter {
        /** The view was expanded or collapsed: the list shows everyone, or the first few. */
        void onExpandedChanged();
    }
}
