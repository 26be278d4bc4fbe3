/*
 * Completes each purchase asynchronously: purchase reads the current Answer, then posts to the
 * main looper a callback that gets the Answer's product, or null when no Answer is set.
 */
package com.dalsaza.lite.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The app store's billing. Stand-in: the store cannot be had, so every purchase answers unpaid (nothing bought),
 * on the main thread, unless an answer was set (setAnswerForTest).
 */
public final class Billing {
    /** What a purchase ended with: the product bought, or null when nothing was paid. */
    public interface Callback {
        void onResult(Purchase$Product purchased);
    }

    /** What the store sells for a product asked for. */
    public interface Answer {
        Purchase$Product answer(Purchase$Product asked);
    }

    private static volatile Answer answer;

    private Billing() {
    }

    public static void setAnswerForTest(Answer testAnswer) {
        answer = testAnswer;
    }

    public static void purchase(Activity activity, final Purchase$Product product, final Callback callback) {
        // The Answer is read once here, so one set after the call does not change this purchase's
        // result.
        final Answer store = answer;
        // The callback is always posted, so it runs after purchase returns, even when purchase is
        // called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(store != null ? store.answer(product) : null);
            }
        });
    }
}
