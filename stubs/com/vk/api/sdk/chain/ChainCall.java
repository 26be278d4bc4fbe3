package com.vk.api.sdk.chain;

import com.vk.api.sdk.VKApiManager;

/** Stands in for the maker's API SDK (com.vk.api.sdk.chain): one step of a call, run by {@link #call}. */
public abstract class ChainCall<T> {
    protected final VKApiManager manager;

    public ChainCall(VKApiManager manager) {
        this.manager = manager;
    }

    public abstract T call(ChainArgs args) throws Exception;
}
