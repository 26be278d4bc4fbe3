/*
 * Matches rows by class and view type alone, and never reports equal contents, so each matched row
 * is rebound on every update rather than kept as it was.
 */
package com.vk.profile.data

import com.vk.lists.DiffCallback
import com.vk.profile.adapter.BaseInfoItem

/** Rows of a community's info list are the same row when of one kind; each is shown anew. */
class CommunityHeaderItemsDiffCallback : DiffCallback<BaseInfoItem>() {
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
            oldList[oldPosition].javaClass == newList[newPosition].javaClass && oldList[oldPosition].viewType == newList[newPosition].viewType

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = false
}
