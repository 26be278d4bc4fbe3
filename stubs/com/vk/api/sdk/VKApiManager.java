package com.vk.api.sdk;

import com.vk.api.sdk.okhttp.OkHttpExecutor;

/**
 * Stands in for the maker's API SDK (com.vk.api.sdk): holds the settings and the HTTP executor that the
 * calls of the app run on.
 */
public class VKApiManager {
    private final VKApiConfig config;
    private final OkHttpExecutor executor;

    public VKApiManager(VKApiConfig config, OkHttpExecutor executor) {
        this.config = config;
        this.executor = executor;
    }

    public VKApiConfig getConfig() {
        return config;
    }

    public OkHttpExecutor getExecutor() {
        return executor;
    }
}
