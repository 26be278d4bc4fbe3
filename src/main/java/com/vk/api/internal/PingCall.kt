package com.vk.api.internal

/**
 * A check that a server answers at url; timeout in milliseconds.
 */
class PingCall(val url: String, val timeout: Long)
