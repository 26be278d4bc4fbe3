/*
 * Defines the command type the engine runs, and a base whose execute forwards to onExecute.
 */
package com.vk.im.engine.commands

import com.vk.im.engine.ImEnvironment

/** A command that the engine runs against its environment. */
interface ImEngineCmd<T> {
    fun execute(env: ImEnvironment): T
}

/** Base of the commands: they override execute or onExecute. */
abstract class BaseImEngineCmd<T> : ImEngineCmd<T> {
    override fun execute(env: ImEnvironment): T = onExecute(env)

    /**
     * A subclass that overrides neither method throws UnsupportedOperationException naming its
     * class.
     */
    open fun onExecute(env: ImEnvironment): T = throw UnsupportedOperationException("${javaClass.simpleName} has no body")
}
