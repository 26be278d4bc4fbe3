package com.vk.api.sdk.internal;

import com.vk.api.sdk.VKApiManager;
import com.vk.api.sdk.exceptions.VKApiException;

import java.io.IOException;

/**
 * Stands in for the maker's API SDK (com.vk.api.sdk.internal): a command that makes its API calls on a manager,
 * in {@link #a}; {@link #execute} runs it.
 */
public abstract class ApiCommand<T> {
    protected abstract T a(VKApiManager manager) throws InterruptedException, IOException, VKApiException;

    public final T execute(VKApiManager manager) throws InterruptedException, IOException, VKApiException {
        return a(manager);
    }
}
