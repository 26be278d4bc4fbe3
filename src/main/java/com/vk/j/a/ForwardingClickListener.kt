/*
 * Passes action clicks to the adapter's current listener, if set.
 */
package com.vk.j.a

class ForwardingClickListener(private val actionAdapter: ActionAdapter) : ActionClickListener {
    override fun onActionClick(action: Action) {
        actionAdapter.listener?.onActionClick(action)
    }
}
