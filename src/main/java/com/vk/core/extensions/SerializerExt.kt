/*
 * Reads and writes a SparseArray as a size followed by key and value pairs, with size -1 standing
 * for null. The reader expects the exact order the writer produces.
 */
package com.vk.core.extensions

import android.util.SparseArray
import com.vk.core.serialize.Serializer

fun <T : Serializer.StreamParcelable> Serializer.readSparseArray(classLoader: ClassLoader): SparseArray<T>? {
    val size = readInt()
    // Any negative size, not only -1, reads as null.
    if (size < 0) return null
    return SparseArray<T>(size).apply {
        for (i in 0 until size) {
            put(readInt(), readParcelable(classLoader))
        }
    }
}

fun <T : Serializer.StreamParcelable> Serializer.writeSparseArray(array: SparseArray<T>?) {
    if (array == null) writeInt(-1)
    else {
        val size = array.size()
        writeInt(size)
        for (i in 0 until size) {
            writeInt(array.keyAt(i))
            writeParcelable(array.valueAt(i))
        }
    }
}
