/*
 * Process-wide singleton holding the manager that ApiRequest reads at construction and at execute,
 * a fallback version, and the host lookup.
 */
package com.vk.api.base

import com.vk.api.internal.ApiManager

/**
 * The API manager that the app's requests run on, set up by the Application at start, and the API host
 * setting it points at.
 */
object ApiConfig {
    /** The system property that names the API host (scheme, host, port), e.g. http://127.0.0.1:8080. */
    const val HOST_SETTING = "lite.api.host"

    /** The app's normal API host, used when the setting is not given. */
    const val DEFAULT_HOST = "https://api.dalsaza.lite"

    /**
     * Used when there is no manager, or when its config has no version.
     */
    const val VERSION = "5.93"

    /**
     * Null until assigned, and until then ApiRequest.execute throws a VKApiException instead of
     * sending anything.
     */
    @JvmStatic
    var apiManager: ApiManager? = null

    @JvmStatic
    fun host(): String = System.getProperty(HOST_SETTING) ?: DEFAULT_HOST
}
