/*
 * Holds two owner flags, false by default; the class is open for subclasses.
 */
package com.vk.dto.common

/** The marks an owner carries beside its name: verified, and trending. */
open class VerifyInfo(val verified: Boolean = false, val trending: Boolean = false) {
    fun isVerified() = verified
}
