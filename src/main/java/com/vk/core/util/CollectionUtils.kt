/*
 * True only for a non-null collection that holds at least one element.
 */
package com.vk.core.util

object CollectionUtils {
    @JvmStatic
    fun isNotEmpty(collection: Collection<*>?) = collection != null && collection.isNotEmpty()
}
