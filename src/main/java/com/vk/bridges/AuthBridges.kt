package com.vk.bridges

/** The signed-in account's services. Money transfers are a payment service, which this app has not: none is allowed. */
class AuthBridges {
    fun isMoneyTransferAllowed(peerId: Int): Boolean = false

    fun isMoneyTransferEnabled(): Boolean = false

    companion object {
        private val instance = AuthBridges()

        @JvmStatic
        fun get(): AuthBridges = instance
    }
}
