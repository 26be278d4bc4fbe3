/*
 * Static, do-nothing lifecycle callbacks for any BasePresenter: each hook ignores its arguments
 * and returns at once.
 */
package com.vk.d;

import android.content.Intent;

/**
 * No-op default implementations of the BasePresenter callbacks.
 */
public final class BasePresenterLifecycle {

    public static <T> void onCreate(BasePresenter<T> presenter) {

    }

    /**
     * The presenter, request code, result code and Intent are all ignored; nothing is read or
     * stored.
     */
    public static <T> void onActivityResult(BasePresenter<T> presenter, int requestCode, int resultCode, Intent data) {

    }


    public static <T> void onStart(BasePresenter<T> presenter) {

    }

    public static <T> void onResume(BasePresenter<T> presenter) {

    }

    public static <T> void onPause(BasePresenter<T> presenter) {

    }

    public static <T> void onDestroy(BasePresenter<T> presenter) {

    }

    /**
     * Always reports false, whatever presenter is passed, since nothing here tracks attachment.
     */
    public static <T> boolean isAttached(BasePresenter<T> presenter) {
        return false;
    }
}
