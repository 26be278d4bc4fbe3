/*
 * Hands out increasing local ids from an atomic counter: built with 41, it gives 42, then 43, even
 * across threads.
 */
package com.vk.im.engine.internal

import java.util.concurrent.atomic.AtomicInteger

/** Local ids of stored entities: each call gives the next one, above every id stored before. */
class LocalIdGenerator(lastUsed: Int) {
    private val last = AtomicInteger(lastUsed)

    fun generate(): Int = last.incrementAndGet()
}
