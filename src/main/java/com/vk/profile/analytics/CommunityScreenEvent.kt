/*
 * A chained builder: element and action each return this event, so a call chain ends in send,
 * which logs the gid with both values, or null for any never set.
 */
package com.vk.profile.analytics

import com.dalsaza.lite.utils.L

/** A tap on a community's screen: the element tapped and what it did, written to the log. */
class CommunityScreenEvent(private val gid: Int) {
    private var element: String? = null
    private var action: String? = null

    fun element(element: String) = apply { this.element = element }

    fun action(action: String) = apply { this.action = action }

    fun send() = L.d("community_event", gid, element, action)
}
