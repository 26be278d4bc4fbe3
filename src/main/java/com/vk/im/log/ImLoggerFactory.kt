/*
 * Builds a new logger on each call, tagged with the class's simple name.
 */
package com.vk.im.log

/** Makes the messenger's loggers, one tag a class. */
object ImLoggerFactory {

    @JvmStatic
    fun create(cls: Class<*>): ImLogger? = ImLogger(cls.simpleName)
}
