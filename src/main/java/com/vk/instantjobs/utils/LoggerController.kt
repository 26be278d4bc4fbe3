/*
 * Wraps an InstantJobLogger and forwards a call only when that call's fixed level value is at
 * least minLevel's. The verbose and debug methods use their own levels, while all three error
 * methods share ERROR. So if minLevel's value lies above DEBUG's but not above ERROR's, only the
 * error methods reach the wrapped logger.
 */
package com.vk.instantjobs.utils

import com.vk.instantjobs.InstantJobLogLevel
import com.vk.instantjobs.InstantJobLogger

internal class LoggerController(
        private val logger: InstantJobLogger,
        private val minLevel: InstantJobLogLevel
) : InstantJobLogger {

    override fun logVerbose(msg: String) {
        if (InstantJobLogLevel.VERBOSE.level >= minLevel.level) {
            logger.logVerbose(msg)
        }
    }

    override fun logDebug(msg: String) {
        if (InstantJobLogLevel.DEBUG.level >= minLevel.level) {
            logger.logDebug(msg)
        }
    }

    override fun logErrorMessage(msg: String) {
        if (InstantJobLogLevel.ERROR.level >= minLevel.level) {
            logger.logErrorMessage(msg)
        }
    }

    override fun logError(msg: String, throwable: Throwable) {
        if (InstantJobLogLevel.ERROR.level >= minLevel.level) {
            logger.logError(msg, throwable)
        }
    }

    override fun logException(throwable: Throwable) {
        if (InstantJobLogLevel.ERROR.level >= minLevel.level) {
            logger.logException(throwable)
        }
    }

}
