/*
 * Runs a PingCall as a chain step, returning the Boolean from the manager's executor.
 */
package com.vk.api.internal.chain

import com.vk.api.internal.PingCall
import com.vk.api.internal.okhttp.InternalOkHttpExecutor
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.chain.ChainArgs
import com.vk.api.sdk.chain.ChainCall

class PingChainCall(manager: VKApiManager, private val call: PingCall) : ChainCall<Boolean>(manager) {
    override fun call(args: ChainArgs) = execute(args)

    fun execute(args: ChainArgs): Boolean {
        // The executor must be an InternalOkHttpExecutor; any other type makes this cast throw
        // ClassCastException.
        return (manager.executor as InternalOkHttpExecutor).ping(call)
    }
}
