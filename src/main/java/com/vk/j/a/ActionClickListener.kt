/*
 * Receives the action whose row was tapped.
 */
package com.vk.j.a

interface ActionClickListener {
    fun onActionClick(action: Action)
}
