/*
 * A members-count row built on a padded TextView made in code; binding fills in the pluralized
 * count, and z() asks the item's presenter to open the members list.
 */
package com.vk.profile.adapter.items

import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.CommunityPresenter
import me.grishka.appkit.views.UsableRecyclerView

/** The row of a community's members count; a tap opens its members. */
class MembersInfoItem(private val count: Int, private val presenter: CommunityPresenter) : BaseInfoItem() {
    override val viewType = 3

    override fun createViewHolder(group: ViewGroup): RecyclerHolder<MembersInfoItem> = Holder(TextView(group.context))

    /**
     * The TextView itself is the holder's item view.
     */
    private class Holder(private val text: TextView) : RecyclerHolder<MembersInfoItem>(text), UsableRecyclerView.c {
        init {
            text.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        }

        override fun bind(item: MembersInfoItem) {
            // The count picks the plural form and is also the number shown.
            text.text = getResources().getQuantityString(R.plurals.community_members, item.count, item.count)
        }

        // Reads the presenter from the bound item, so each row opens the members of its own
        // community.
        override fun z() = item.presenter.openMembersList()
    }
}
