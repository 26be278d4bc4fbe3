/*
 * Keeps objects in a process-wide map under random UUID keys and stores only the key in a Bundle.
 * restore removes the entry as it returns it, so a second restore gives null, and an object of the
 * wrong type throws ClassCastException.
 */
package com.vk.core.util

import android.os.Bundle
import java.util.UUID

/** Keeps objects for a screen made again while the app runs: the bundle holds only the key to each. */
object AppStateCache {
    private val states = HashMap<String, Any>()

    fun save(bundle: Bundle, key: String, state: Any) = synchronized(states) {
        val id = UUID.randomUUID().toString()
        states[id] = state
        bundle.putString(key, id)
    }

    /** The object kept under [key] of [bundle], once; null when none is (e.g. after the app was restarted). */
    fun <T> restore(bundle: Bundle, key: String, type: Class<T>): T? = synchronized(states) {
        states.remove(bundle.getString(key) ?: return null)?.let { type.cast(it) }
    }
}
