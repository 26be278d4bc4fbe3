package com.vk.api.sdk;

/**
 * Stands in for the maker's API SDK (com.vk.api.sdk, not served by any registry): the settings an API
 * manager runs with. {@code host} is the base URL of the API (scheme, host and port), e.g.
 * {@code http://127.0.0.1:8080}; methods are posted to {@code host + "/method/" + name}.
 */
public class VKApiConfig {
    public final String host;
    public final String accessToken;
    public final String version;

    public VKApiConfig(String host, String accessToken, String version) {
        this.host = host;
        this.accessToken = accessToken;
        this.version = version;
    }
}
