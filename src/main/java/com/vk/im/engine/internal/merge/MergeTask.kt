/*
 * Runs a merge as an engine command: execute and process both go to merge, so a subclass writes
 * only merge.
 */
package com.vk.im.engine.internal.merge

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd

/** Work that merges data (from the server, the long poll, a command) into the cache. */
abstract class MergeTask<T> : BaseImEngineCmd<T>() {
    override fun execute(env: ImEnvironment): T = merge(env)

    abstract fun merge(env: ImEnvironment): T

    fun process(env: ImEnvironment): T = execute(env)
}
