/*
 * Receives the job manager's messages at three levels, plus throwables.
 */
package com.vk.instantjobs

interface InstantJobLogger {
    fun logVerbose(msg: String)
    fun logDebug(msg: String)
    fun logErrorMessage(msg: String)
    fun logError(msg: String, throwable: Throwable)
    fun logException(throwable: Throwable)
}
