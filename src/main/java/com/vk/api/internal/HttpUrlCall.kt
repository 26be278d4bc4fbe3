package com.vk.api.internal

/**
 * A plain HTTP GET of a full URL (an upload server, say), not an API method; timeout in milliseconds.
 */
class HttpUrlCall(val url: String, val timeout: Long)
