/*
 * Loads a page of a dialog's history from the requested source: the cache, the network, or the
 * cache unless the cached page is incomplete or dirty. Network loads go through the refresh
 * helper, which fetches and saves. The page is then read back from the cache, so callers get the
 * same kind of result whichever path ran.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgHistory

class MsgHistoryGetCmd(private val args: MsgHistoryGetArgs) : BaseImEngineCmd<MsgHistory>() {

    override fun execute(env: ImEnvironment): MsgHistory {
        return loadBySource(env)
    }

    fun loadBySource(env: ImEnvironment): MsgHistory {
        return when (args.source) {
            Source.CACHE -> loadFromCache(env)
            Source.ACTUAL -> loadActual(env)
            Source.NETWORK -> loadFromNetwork(env)
        }
    }

    private fun loadActual(env: ImEnvironment): MsgHistory {
        val isExternalLoadingMode =
                args.mode == MsgHistoryGetMode.SINCE_VK_ID || args.mode == MsgHistoryGetMode.AROUND_VK_ID

        // Try load from cache
        val cached = loadFromCache(env)
        val isHistoryOverrun = when (args.direction) {
            // Overrun means the cache gave fewer than limit messages while more history exists
            // that way. For example, with limit 20, 12 cached messages and hasHistoryBefore true,
            // the page goes to the network.
            Direction.BEFORE -> cached.size() < args.limit && cached.hasHistoryBefore
            Direction.AFTER -> cached.size() < args.limit && cached.hasHistoryAfter
        }
        val isDirty = cached.isDirty()

        // Return result from cache if possible
        if (!isHistoryOverrun && !isDirty) {
            if (isExternalLoadingMode) {
                // The anchor message must already be cached, otherwise load from network
                return if (cached.containsVkId(args.msgVkId)) {
                    cached
                } else {
                    loadFromNetwork(env)
                }
            } else {
                return cached
            }
        }

        // Load actual history from network
        return loadFromNetwork(env)
    }

    private fun loadFromCache(env: ImEnvironment) = MsgHistoryGetCmdCacheHelper.loadHistory(env, args)

    /**
     * Saving and then rereading from the cache means the returned page is built the same way as a
     * pure cache load.
     */
    private fun loadFromNetwork(env: ImEnvironment): MsgHistory {
        val result = MsgHistoryGetCmdRefreshHelper.fetch(env, args)
        MsgHistoryGetCmdRefreshHelper.saveResult(env, result)
        return loadFromCache(env)
    }

    /**
     * Equality and hash depend only on args, so two commands with equal args are treated as the
     * same request.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgHistoryGetCmd) return false

        if (args != other.args) return false

        return true
    }

    override fun hashCode(): Int {
        return args.hashCode()
    }

    override fun toString(): String {
        return "MsgHistoryGetCmd(args=$args)"
    }

}
