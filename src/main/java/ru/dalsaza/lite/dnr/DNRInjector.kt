/*
 * Returns the very map it receives, so callers may use either reference, and changes made through
 * one show in the other.
 */
package ru.dalsaza.lite.dnr

/**
 * The app's hook into the messenger's dialog menu: the menu's entries (action to label) go through it before
 * use. It adds no entries of its own, so the menu keeps the entries (and their order) it is given.
 */
object DNRInjector {

    @JvmStatic
    fun <K, V> injectToHashMap(map: LinkedHashMap<K, V>): LinkedHashMap<K, V> = map
}
