/*
 * Describes an API method call assembled with its Builder. build copies the builder's fields, so
 * changing the builder afterwards doesn't affect calls already built.
 */
package com.vk.api.internal

/**
 * A call of an API method built by its Builder: name, parameters, the API version to send (the manager's
 * when none) and whether the call may wait for the network.
 */
class MethodCall private constructor(builder: Builder) {
    val method: String = builder.method
    /**
     * A copy that keeps insertion order; a name set twice keeps its last value.
     */
    val params: Map<String, String> = LinkedHashMap(builder.params)
    val version: String? = builder.version
    val isAwaitNetwork: Boolean = builder.awaitNetwork
    /** A call that failed on the network may be sent again. */
    val allowRetry: Boolean = builder.allowRetry

    class Builder {
        internal var method = ""
        internal val params = LinkedHashMap<String, String>()
        internal var version: String? = null
        internal var awaitNetwork = false
        /**
         * Both flags default to false, so a plain call neither waits for the network nor is
         * retried.
         */
        internal var allowRetry = false

        fun method(method: String) = apply { this.method = method }

        fun param(name: String, value: String) = apply { params[name] = value }

        /**
         * Ints are stored as decimal text, so every parameter value is a String.
         */
        fun param(name: String, value: Int) = apply { params[name] = value.toString() }

        fun version(version: String) = apply { this.version = version }

        fun awaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }

        fun allowRetry(allow: Boolean) = apply { allowRetry = allow }

        fun build() = MethodCall(this)
    }
}
