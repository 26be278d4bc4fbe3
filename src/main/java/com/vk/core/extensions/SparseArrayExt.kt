/*
 * SparseArray and SparseIntArray helpers: indexed assignment through put, key tests through
 * indexOfKey, the values listed in key order, and copying one SparseIntArray into another.
 */
package com.vk.core.extensions

import android.util.SparseArray

object SparseArrayExt {

    @JvmStatic
    operator fun <T> set(array: SparseArray<T>, key: Int, value: T) = array.put(key, value)

    /**
     * valueAt walks indices 0 until size, which SparseArray keeps in ascending key order; keys 5
     * then 2 give the value of 2 first.
     */
    @JvmStatic
    fun <T> values(array: SparseArray<T>): List<T> = List(array.size()) { array.valueAt(it) }

    @JvmStatic
    fun <T> toValueList(array: SparseArray<T>): List<T> = values(array)
}

operator fun <T> SparseArray<T>.set(key: Int, value: T) = put(key, value)

fun <T> SparseArray<T>.values(): List<T> = SparseArrayExt.values(this)

/**
 * indexOfKey is negative only for an absent key, so a key stored with a null value still counts as
 * present.
 */
fun <T> SparseArray<T>.containsKey(key: Int) = indexOfKey(key) >= 0

fun <T> SparseArray<T>.notContainsKey(key: Int) = !containsKey(key)

/** True when no value is stored under [key]. */
fun <T> SparseArray<T>.notContains(key: Int) = !containsKey(key)

/** Puts every key and value of [other]. */
fun android.util.SparseIntArray.putAll(other: android.util.SparseIntArray) {
    // Keys already present here take [other]'s values.
    for (i in 0 until other.size()) put(other.keyAt(i), other.valueAt(i))
}

operator fun android.util.SparseIntArray.set(key: Int, value: Int) = put(key, value)

operator fun <T> SparseArray<T>.contains(key: Int) = containsKey(key)
