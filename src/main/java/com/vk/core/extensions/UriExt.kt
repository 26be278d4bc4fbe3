/*
 * Static access to a Uri's query parameters for Java callers.
 */
package com.vk.core.extensions

import android.net.Uri

object UriExt {

    /** The decoded value of a query parameter of the URI, or null where it has none. */
    @JvmStatic
    fun getQueryParam(uri: Uri, key: String): String? = uri.getQueryParameter(key)
}
