/*
 * Builds throwables whose stack trace starts at a chosen caller.
 */
package com.vk.instantjobs.utils

object ThrowableUtils {

    /**
     * A throwable that records where it was made: [depth] frames at the top of its stack (this
     * helper and its callers inside the manager) are dropped, so the trace starts at the caller.
     */
    fun create(msg: String?, cause: Throwable?, depth: Int): Throwable {
        val t = Throwable(msg, cause)
        val stack = t.stackTrace
        // Drops depth + 1 frames, the first of which is create's own, clamped to the stack's size.
        // Example: depth 2 on a 10-frame stack leaves 7 frames.
        val drop = (depth + 1).coerceIn(0, stack.size)
        t.stackTrace = stack.copyOfRange(drop, stack.size)
        return t
    }
}
