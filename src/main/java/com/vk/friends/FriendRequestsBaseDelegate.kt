/*
 * Base of the friend-requests sections. Each subclass decides when its header shows, how the
 * header binds, and which moved rows count as newly flagged, while the shared adapter stays
 * reachable through getAdapter.
 */
package com.vk.friends

import android.support.v7.widget.RecyclerView
import com.dalsaza.lite.RequestUserProfile

/** A section of the friend requests list: whether its header shows, and how. */
abstract class FriendRequestsBaseDelegate(private val adapter: FriendRequestsAdapter) {

    fun getAdapter() = adapter

    /** Whether the row moving from [oldIndex] to [newIndex] is newly marked seen. */
    abstract fun isNewlyFlagged(oldProfile: RequestUserProfile?, newProfile: RequestUserProfile?, oldIndex: Int, newIndex: Int): Boolean

    abstract fun bindHeader(holder: RecyclerView.ViewHolder?, position: Int)

    /** Whether the section shows nothing, so neither does its header. */
    abstract fun isEmpty(profile: RequestUserProfile?): Boolean
}
