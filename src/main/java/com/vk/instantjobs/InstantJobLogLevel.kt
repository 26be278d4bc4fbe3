/*
 * Orders the logging levels, from VERBOSE lowest to NONE highest.
 */
package com.vk.instantjobs

/** A message is logged when its level is at or above the manager's minimum level. */
enum class InstantJobLogLevel(val level: Int) {
    VERBOSE(0),
    DEBUG(1),
    ERROR(2),
    NONE(3)
}
