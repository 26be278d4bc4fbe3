/*
 * Lets a presenter receive its fragment's lifecycle calls; each default forwards to the matching
 * static method in BasePresenterLifecycle, passing this presenter.
 */
package com.vk.d;

import android.content.Intent;

/**
 * A screen presenter's lifecycle, forwarded from its fragment. The defaults do nothing (see
 * {@link BasePresenterLifecycle}).
 */
public interface BasePresenter<T> {

    /**
     * An override replaces the forwarding, so call BasePresenter.super.onCreate() to keep it; the
     * same holds for every hook.
     */
    default void onCreate() {
        BasePresenterLifecycle.onCreate(this);
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
        BasePresenterLifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    default void onStart() {
        BasePresenterLifecycle.onStart(this);
    }

    default void onResume() {
        BasePresenterLifecycle.onResume(this);
    }

    default void onPause() {
        BasePresenterLifecycle.onPause(this);
    }

    default void onDestroy() {
        BasePresenterLifecycle.onDestroy(this);
    }

    default boolean isAttached() {
        return BasePresenterLifecycle.isAttached(this);
    }
}
