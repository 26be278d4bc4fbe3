/*
 * Collection helpers usable from Kotlin and Java: replacing content by clearing then adding,
 * adding or removing under a flag, membership tests and conversions. Several extensions only hand
 * on to CollectionExt.setAll, addIf or removeIf.
 */
package com.vk.core.extensions

object CollectionExt {

    /** True when the collection holds at least one of [items]. */
    @JvmStatic
    fun <T> containsAny(c: Collection<T>, items: Collection<T>): Boolean = items.any { it in c }

    @JvmStatic
    fun <T> setAll(c: MutableCollection<T>, items: Collection<T>) {
        // Clearing comes first, so when [items] is [c] itself, c ends up empty because addAll then
        // has nothing to add.
        c.clear()
        c.addAll(items)
    }
}

fun <T> MutableCollection<T>.setAll(items: Collection<T>) = CollectionExt.setAll(this, items)

/** Keeps only the entries whose key is in [keys]. */
fun <K, V> MutableMap<K, V>.retainKeys(keys: Collection<K>) {
    // Removing through the map's key view drops those entries from the map itself; an empty [keys]
    // empties the map.
    this.keys.retainAll(keys)
}

/** Replaces the content with [items]. */
fun <T> MutableCollection<T>.replaceAll(items: Collection<T>) = CollectionExt.setAll(this, items)

/** Adds [element] only when [condition] holds. */
fun <T> MutableCollection<T>.addIf(element: T, condition: Boolean) {
    if (condition) add(element)
}

/** The items as one string, [separator] between each two. */
fun <T> Collection<T>.toArrayPart(separator: String): String = joinToString(separator)

/** Takes [element] out when [condition] holds. */
fun <T> MutableCollection<T>.removeIf(element: T, condition: Boolean) {
    if (condition) remove(element)
}

fun <T> Collection<T>.toArrayList(): ArrayList<T> = ArrayList(this)

fun <T> MutableCollection<T>.removeWhen(element: T, condition: Boolean) = removeIf(element, condition)

fun <T> MutableCollection<T>.addIfNeed(element: T, condition: Boolean) = addIf(element, condition)

fun <T> MutableCollection<T>.addAllIfNeed(elements: Collection<T>, condition: Boolean) {
    if (condition) addAll(elements)
}
