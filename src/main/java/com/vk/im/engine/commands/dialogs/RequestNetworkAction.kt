/*
 * Marks the network as requested on the environment each time it is invoked.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment

private class RequestNetworkAction(private val env: ImEnvironment) : () -> Unit {

    override fun invoke() {
        requestNetwork()
    }

    fun requestNetwork() {
        env.setNetworkRequested(true)
    }

}
