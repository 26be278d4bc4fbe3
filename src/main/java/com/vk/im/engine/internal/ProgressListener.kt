/*
 * One callback that reports progress as completed out of total units.
 */
package com.vk.im.engine.internal

/** Hears how far a piece of work (an upload, a conversion) is: [completed] of [total] units. */
interface ProgressListener {
    fun onProgress(completed: Int, total: Int)
}
