/*
 * Keeps values by int id in a SparseArray beside a set of ids marked stale. put stores a value and
 * clears that id's stale mark. An id can be marked stale with no value stored at all.
 */
package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntArraySet

/** Values by int id, with the ids whose values are missing or stale. */
class EntityIntMap<V> @JvmOverloads constructor(capacity: Int = 10) {
    val cached: SparseArray<V> = SparseArray(capacity)
    val expired: IntArraySet = IntArraySet()

    fun put(id: Int, value: V) {
        cached.put(id, value)
        // Clearing the mark here keeps a freshly put value from reading as stale.
        expired.remove(id)
    }

    fun get(id: Int): V? = cached.get(id)

    /**
     * indexOfKey tells a stored null value apart from no entry, which get cannot.
     */
    fun contains(id: Int): Boolean = cached.indexOfKey(id) >= 0

    fun size(): Int = cached.size()

    /**
     * In SparseArray order, which is ascending id.
     */
    fun values(): List<V> = (0 until cached.size()).map { cached.valueAt(it) }

    /** The value of [id] with its staleness; an id that was neither found nor marked stale is not there. */
    fun getValue(id: Int): EntityValue<V> {
        // An id found only in expired passes, and gets a null value flagged stale.
        if (!contains(id) && !expired.contains(id)) throw NoSuchElementException("No entry for $id")
        return EntityValue(cached.get(id), expired.contains(id))
    }

    /** True when no value is known for [id]. */
    fun isMissing(id: Int): Boolean = !contains(id)

    fun find(id: Int): V? = get(id)

    override fun toString(): String = "EntityIntMap(cached=$cached, expired=$expired)"
}
