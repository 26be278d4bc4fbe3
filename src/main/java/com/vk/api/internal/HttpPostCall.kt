/*
 * Describes one multipart upload and can be built only through its Builder. The executor reads the
 * URL, files and timeout; ApiManager reads the retry settings.
 */
package com.vk.api.internal

import android.net.Uri

/**
 * A multipart POST of files to a full URL (an upload server): each file under its form field with the name it
 * is sent as; on a failed attempt it is sent again up to retryCount times when retryOnError; timeout in ms.
 */
class HttpPostCall private constructor(builder: Builder) {
    val url: String = builder.url
    /**
     * Copied from the builder, so later builder calls don't change a built call. Insertion order
     * becomes the order of the form parts.
     */
    val files: Map<String, Pair<Uri, String>> = LinkedHashMap(builder.files)
    val retryOnError: Boolean = builder.retryOnError
    val timeout: Long = builder.timeout
    val retryCount: Int = builder.retryCount

    class Builder {
        internal var url = ""
        internal val files = LinkedHashMap<String, Pair<Uri, String>>()
        internal var retryOnError = false
        /**
         * A timeout of 0 keeps the client's own timeout, because the executor applies only
         * positive values.
         */
        internal var timeout = 0L
        internal var retryCount = 0

        fun url(url: String) = apply { this.url = url }

        /**
         * Reusing a field name replaces the earlier file.
         */
        fun file(field: String, file: Uri, fileName: String) = apply { files[field] = file to fileName }

        fun retryOnError(retry: Boolean) = apply { retryOnError = retry }

        fun timeout(timeout: Long) = apply { this.timeout = timeout }

        fun retryCount(count: Int) = apply { retryCount = count }

        fun build() = HttpPostCall(this)
    }
}
