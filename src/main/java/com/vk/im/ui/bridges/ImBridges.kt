/*
 * Access from Java: getImBridge returns this object, and getBridge returns the shared bridge.
 */
package com.vk.im.ui.bridges

/** The messenger's bridge to the host app, as the host's own screens reach it. */
object ImBridges {
    @JvmStatic
    fun getImBridge(): ImBridges = this

    fun getBridge(): ImBridge = imBridge
}
