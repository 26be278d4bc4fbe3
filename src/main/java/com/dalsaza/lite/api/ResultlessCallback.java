/*
 * Adapts the typed ApiCallback to answers with nothing to read: the Boolean result is dropped and
 * passed on as the argument-free onSuccess that subclasses implement.
 */
package com.dalsaza.lite.api;

import android.content.Context;

import com.vk.api.base.ApiCallback;

/** The callback of a request whose answer carries nothing to read (ResultlessAPIRequest): it only succeeds or fails. */
public abstract class ResultlessCallback implements ApiCallback<Boolean> {
    protected final Context context;

    public ResultlessCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess();

    @Override
    public void onSuccess(Boolean result) {
        onSuccess();
    }
}
