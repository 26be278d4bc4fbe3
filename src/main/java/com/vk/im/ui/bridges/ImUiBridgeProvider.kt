/*
 * The cast throws ClassCastException if the host's bridge is not an ImUiBridge.
 */
package com.vk.im.ui.bridges

/** The bridge that the host app set in [imBridge], as the messenger's screens use it. */
object ImUiBridgeProvider {
    @JvmStatic
    fun get(): ImUiBridge = imBridge as ImUiBridge
}
