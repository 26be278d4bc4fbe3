package com.vk.api.sdk;

import com.vk.api.internal.MethodCall;
import com.vk.api.sdk.exceptions.VKApiException;
import com.vk.api.sdk.internal.VKErrorUtils;
import com.vk.api.sdk.okhttp.OkHttpExecutor;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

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

    /**
     * Sends a method call with the version and access token, raises the API's error as a
     * VKApiExecutionException, and parses the answer (null without a parser).
     */
    public <T> T execute(MethodCall call, VKApiResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        Map<String, String> params = new LinkedHashMap<>(call.getParams());
        params.put("v", call.getVersion() != null ? call.getVersion() : config.version);
        if (config.accessToken != null) {
            params.put("access_token", config.accessToken);
        }
        // Sent once: the SDK's own manager runs a call through chain calls that can retry it, for
        // instance on too many requests, and hand validation errors to a handler.
        String response = executor.execute(call.getMethod(), params);
        if (response == null) {
            throw new VKApiException("Response returned null instead of valid string response");
        }
        if (VKErrorUtils.hasSimpleError(response)) {
            throw VKErrorUtils.parseSimpleError(response, call.getMethod());
        }
        return parser == null ? null : parser.parse(response);
    }

    public <T> T b(MethodCall call, VKApiResponseParser<T> parser)
            throws InterruptedException, IOException, VKApiException {
        return execute(call, parser);
    }
}
