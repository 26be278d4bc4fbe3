/*
 * Wraps a value that may be null; get returns it unchanged.
 */
package com.vk.core.util

/** A value that may be missing (null). */
class Optional<T>(val value: T?) {
    fun get(): T? = value
}
