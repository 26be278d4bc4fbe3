/*
 * Converts a JSONArray into lists, maps or arrays by walking indices 0 until length(). All but
 * toIntArray accept a null array and return null for it.
 */
package com.vk.core.extensions

import org.json.JSONArray
import org.json.JSONObject

inline fun <T> JSONArray?.parseList(parser: (JSONObject) -> T): ArrayList<T>? = this?.run {
    ArrayList<T>(length()).also { list ->
        for (index in 0 until length()) {
            // Elements that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            optJSONObject(index)?.let { parser(it).run(list::add) }
        }
    }
}

inline fun <K, T> JSONArray?.parseMap(
    parser: (JSONObject) -> T,
    keyProvider: (T) -> K
): HashMap<K, T>? = this?.run {
    HashMap<K, T>().apply {
        for (index in 0 until length()) {
            optJSONObject(index)?.let {
                parser(it).let {
                    // A later item with an equal key replaces the earlier one.
                    put(keyProvider(it), it)
                }
            }
        }
    }
}

fun JSONArray?.toStringArray(): Array<String>? = this?.let { array ->
    Array(array.length(), array::getString)
}

fun JSONArray?.toIntegerList(): ArrayList<Int>? = this?.let { array ->
    ArrayList<Int>(array.length()).apply {
        for (index in 0 until array.length()) {
            // getInt throws a JSONException for an element that can't be read as an int.
            add(array.getInt(index))
        }
    }
}

fun JSONArray?.toStringList(): ArrayList<String>? = this?.let { array ->
    ArrayList<String>().apply {
        for (index in 0 until array.length()) {
            // Null entries are skipped, and other values become their toString form, so 5 becomes
            // "5".
            if (!array.isNull(index)) add(array[index].toString())
        }
    }
}

fun JSONArray.toIntArray(): IntArray = IntArray(length()) { getInt(it) }
