/*
 * Adds three raw HTTP operations to the SDK's OkHttp executor: a GET that returns the body, a
 * multipart file upload with byte progress, and a HEAD ping. Each one builds an OkHttp request and
 * runs it synchronously on a client that carries the call's timeout. The response is closed once
 * its body or status has been read.
 */
package com.vk.api.internal.okhttp

import android.net.Uri
import com.vk.api.internal.HttpPostCall
import com.vk.api.internal.PingCall
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.internal.ProgressListener
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.IOException
import com.vk.api.sdk.VKApiConfig
import com.vk.api.sdk.okhttp.OkHttpExecutor
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * The executor of the app's API manager: API methods as the SDK's executor runs them, plus raw URL calls
 * and pings.
 */
class InternalOkHttpExecutor(config: VKApiConfig) : OkHttpExecutor(config) {

    /** GETs the call's URL within its timeout; the body of the answer, or null when it has none. */
    fun executeUrlCall(urlCall: OkHttpUrlCall): String? {
        val request = Request.Builder().url(urlCall.call.url).get().build()
        // use closes the response even if reading the body throws.
        withTimeout(urlCall.call.timeout).newCall(request).execute().use { response ->
            return response.body?.string()
        }
    }

    /** POSTs the call's files as multipart form data within its timeout, telling [progress] the bytes sent of all; the answer's body. */
    fun executePost(call: HttpPostCall, progress: ProgressListener?): String {
        // Every file is read fully into memory first, so the total is known before any byte is
        // sent.
        val files = call.files.map { (field, file) -> Triple(field, file.second, readFile(file.first)) }
        val total = files.sumOf { it.third.size }
        // One counter is shared by all parts, so progress runs from 0 to the total over the whole
        // form rather than starting again for each file.
        var sent = 0
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
        files.forEach { (field, name, bytes) ->
            form.addFormDataPart(field, name, object : RequestBody() {
                override fun contentType() = "application/octet-stream".toMediaType()
                override fun contentLength() = bytes.size.toLong()
                override fun writeTo(sink: BufferedSink) {
                    // Writes in CHUNK-sized pieces. A 10000-byte file followed by a 5000-byte file
                    // reports 8192, 10000 and then 15000 of 15000.
                    for (offset in bytes.indices step CHUNK) {
                        val count = minOf(CHUNK, bytes.size - offset)
                        sink.write(bytes, offset, count)
                        sent += count
                        progress?.onProgress(sent, total)
                    }
                }
            })
        }
        val request = Request.Builder().url(call.url).post(form.build()).build()
        withTimeout(call.timeout).newCall(request).execute().use { response ->
            return response.body?.string() ?: throw IOException("Empty answer of " + call.url)
        }
    }

    /**
     * A Uri with no scheme or a file scheme is read from its path. Any other Uri goes through the
     * app's content resolver, and a null stream becomes an IOException.
     */
    private fun readFile(uri: Uri): ByteArray =
        if (uri.scheme == null || uri.scheme == "file") File(uri.path!!).readBytes()
        else AppContextHolder.context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("Cannot read $uri")

    /** True when the server at the call's URL answers with a success status. */
    fun ping(call: PingCall): Boolean {
        // HEAD asks for headers only. isSuccessful means a status from 200 to 299, and a failed
        // connection throws rather than returning false.
        val request = Request.Builder().url(call.url).head().build()
        withTimeout(call.timeout).newCall(request).execute().use { response ->
            return response.isSuccessful
        }
    }

    /**
     * A positive timeout builds a derived client with that call timeout in milliseconds, sharing
     * the base client's pool; zero or less uses the base client as it is.
     */
    private fun withTimeout(timeout: Long) =
        if (timeout > 0) client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build() else client

    private companion object {
        /**
         * Bytes per write, and so per progress report, in executePost.
         */
        const val CHUNK = 8192
    }
}
