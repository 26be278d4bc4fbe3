/*
 * Names the places a command may take its data from.
 */
package com.vk.im.engine.models

/** Where a command reads its data: the cache, the network, or the cache unless it is stale. */
enum class Source {
    CACHE,
    ACTUAL,
    NETWORK
}
