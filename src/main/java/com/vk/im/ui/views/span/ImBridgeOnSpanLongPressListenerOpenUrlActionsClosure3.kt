/*
 * No-argument function object that calls release on the held listener when invoked.
 */
package com.vk.im.ui.views.span

internal class ImBridgeOnSpanLongPressListenerOpenUrlActionsClosure3(val listener: ImBridgeOnSpanLongPressListener) : () -> Unit {

    override fun invoke() {
        listener.release()
    }
}
