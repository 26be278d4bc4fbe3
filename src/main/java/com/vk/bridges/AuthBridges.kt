/*
 * One shared instance, returned by get(), answers both checks with false for any peer id. Anything
 * gated on them stays off.
 */
package com.vk.bridges

/** Stand-in for the signed-in account's services: money transfers are a payment service that cannot be had, so none is allowed. */
class AuthBridges {
    fun isMoneyTransferAllowed(peerId: Int): Boolean = false

    fun isMoneyTransferEnabled(): Boolean = false

    companion object {
        private val instance = AuthBridges()

        @JvmStatic
        fun get(): AuthBridges = instance
    }
}
