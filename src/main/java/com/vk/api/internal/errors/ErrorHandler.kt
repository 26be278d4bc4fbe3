/*
 * Implementations look only at the raw body text; createError builds the exception for a body that
 * hasError accepts.
 */
package com.vk.api.internal.errors

/**
 * Finds an error of its own in the body of an answer, before the API's usual error check.
 */
interface ErrorHandler {
    fun hasError(response: String): Boolean

    fun createError(response: String): Exception
}
