/*
 * Holds the actions and a listener; click passes the tapped action to a ForwardingClickListener
 * built over this adapter.
 */
package com.vk.j.a

/** Holds the actions shown and the listener that hears their clicks. */
class ActionAdapter(val actions: List<Action>) {

    var listener: ActionClickListener? = null

    /** What a tap on the row at [position] does. */
    fun click(position: Int) {
        ForwardingClickListener(this).onActionClick(actions[position])
    }
}
