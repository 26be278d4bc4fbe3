package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntArraySet

/** Values by int id, with the ids whose values are missing or stale. */
class EntityIntMap<V> @JvmOverloads constructor(capacity: Int = 10) {
    val cached: SparseArray<V> = SparseArray(capacity)
    val expired: IntArraySet = IntArraySet()

    fun put(id: Int, value: V) {
        cached.put(id, value)
        expired.remove(id)
    }

    fun get(id: Int): V? = cached.get(id)

    fun contains(id: Int): Boolean = cached.indexOfKey(id) >= 0

    fun size(): Int = cached.size()

    override fun toString(): String = "EntityIntMap(cached=$cached, expired=$expired)"
}
