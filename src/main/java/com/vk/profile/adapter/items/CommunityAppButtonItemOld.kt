/*
 * One app-button row; the item itself goes to AppButtonHolder along with the inflated
 * community_app_button layout.
 */
package com.vk.profile.adapter.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.profile.adapter.BaseInfoItem

/** The row of a community's app: its icon and title; a tap opens the app. */
class CommunityAppButtonItemOld(val groupId: Int, val appId: Int, val title: String, val icon: String?) : BaseInfoItem() {
    override val viewType = 4

    /**
     * The parent only supplies layout params; the view is not attached here, since RecyclerView
     * adds it itself.
     */
    override fun createViewHolder(group: ViewGroup): RecyclerHolder<CommunityAppButtonItemOld> =
            AppButtonHolder(this, LayoutInflater.from(group.context).inflate(R.layout.community_app_button, group, false))
}
