/*
 * A function object that builds a new TimeoutLock(400L) on every invocation.
 */
package com.vk.core.extensions

import com.vk.core.util.TimeoutLock

internal object ViewGroupExtViewExtClickLockClosure2 : () -> TimeoutLock {

    override fun invoke(): TimeoutLock {
        return createClickLock()
    }

    fun createClickLock() = TimeoutLock(400L)
}
