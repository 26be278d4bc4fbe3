/*
 * Builder for a community screen log entry: each setter returns this tracker for chaining, and
 * send logs the uid with element, action and value, any unset one as null.
 */
package com.vk.profile.tracking

import com.dalsaza.lite.utils.L

/** An action on a community's screen (its element, action and value), written to the log. */
class CommunityScreenTracker(private val uid: Int) {
    private var element: String? = null
    private var action: String? = null
    private var value: String? = null

    fun setElement(element: String?) = apply { this.element = element }

    fun setAction(action: String?) = apply { this.action = action }

    fun setValue(value: String?) = apply { this.value = value }

    fun send() = L.d("community_screen", uid, element, action, value)
}
