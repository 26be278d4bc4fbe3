/*
 * A list whose cursor is fixed at construction; items are added afterwards.
 */
package com.dalsaza.lite.data

/** A page of a list and where the next one starts (null or empty: no more pages). */
class VKFromList<T>(private val nextFrom: String?) : ArrayList<T>() {
    fun getNextFrom(): String? = nextFrom
}
