/*
 * Implemented by callers that need to act once a link has opened.
 */
package com.vk.common.links

/** Told when a link has been opened. */
interface OpenCallback {
    fun onSuccess()
}
