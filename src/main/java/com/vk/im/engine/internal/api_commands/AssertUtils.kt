/*
 * Argument checks for commands; DEFAULT is the object itself, exposed as a field for Java callers.
 */
package com.vk.im.engine.internal.api_commands

/** Argument checks of the commands: a check that fails throws IllegalArgumentException naming the argument. */
object AssertUtils {
    @JvmField
    val DEFAULT = AssertUtils

    @JvmStatic
    fun assertArg(name: String, value: Any?, valid: Boolean) {
        // For example, name "peerId" and value 0 give "Illegal peerId value: 0".
        if (!valid) throw IllegalArgumentException("Illegal $name value: $value")
    }

    fun notValidPeerId(name: String, value: Int, valid: Boolean) = assertArg(name, value, valid)
}
