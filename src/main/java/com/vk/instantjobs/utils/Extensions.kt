/*
 * Internal helpers for reading cursor columns by name, running raw queries without arguments,
 * chaining exception causes and moving matching items out of a list.
 */
package com.vk.instantjobs.utils

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

internal fun Cursor.getIntColumn(column: String): Int {
    return getInt(getColumnIndexOrThrow(column))
}

internal fun SQLiteDatabase.rawQuery(sql: String): Cursor {
    return rawQuery(sql, null)
}

/**
 * Walks to the deepest cause and sets newCause there if that slot is empty, then returns the
 * receiver. A cause pointing at itself stops the walk, and nothing is attached in that case.
 */
internal infix fun Throwable.attachCause(newCause: Throwable): Throwable {
    try {
        var curr: Throwable? = this
        while (curr?.cause != null && curr?.cause != curr) {
            curr = curr?.cause
        }
        val lastCause = curr?.cause
        if (lastCause == null && curr != null) {
            curr.initCause(newCause)
        }
    } catch (ignored: IllegalStateException) {
        // The cause can only be set once.
    }
    return this
}

/**
 * Removes matching elements in place and returns them in their original order, e.g. [1,2,3,4] with
 * isEven leaves [1,3] and returns [2,4].
 */
internal fun <T> MutableList<T>.extractMatching(predicate: (T) -> Boolean): List<T> {
    return mutableListOf<T>().let { res ->
        val iterator = iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (predicate(item)) {
                res += item
                iterator.remove()
            }
        }
        res
    }
}

internal fun Cursor.getLongColumn(column: String): Long {
    return getLong(getColumnIndexOrThrow(column))
}

internal fun Cursor.getStringColumn(column: String): String {
    return getString(getColumnIndexOrThrow(column))
}
