/*
 * Shows a compact strip of chat-invite member avatars, at most four slots, with the last slot
 * turned into a "+N" counter when the chat has more members than fit. Item count comes from the
 * loaded members list, while the overflow decision and the counter use the model's total
 * membersCount. setModel swaps the whole model and rebinds everything. Stable ids come from member
 * user ids, and onCreateViewHolder picks the avatar or counter layout by the view type chosen in
 * getItemViewType.
 */
package com.vk.im.ui.components.chat_invite.accept.vc

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import com.vk.im.ui.components.chat_invite.accept.Model
import com.vk.im.ui.views.avatars.AvatarView

class ChatInviteAdapter(context: Context, private var model: Model) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val MAX_VISIBLE_ITEMS = 4
    }

    private val inflater = LayoutInflater.from(context)

    init {
        setHasStableIds(true)
    }

    /**
     * Called for every position, including the overflow slot, which takes the id of the member at
     * that position.
     */
    override fun getItemId(position: Int): Long {
        return (model.info.members[position] as User).getId().toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> (holder as UserViewHolder).bind(model.info.members[position])
            // The counter replaces the fourth slot, so it counts everyone beyond the three avatars
            // shown; with 10 members it reads "+7".
            1 -> (holder as OverflowViewHolder).bindCount(model.info.membersCount - (MAX_VISIBLE_ITEMS - 1))
            else -> Unit
        }
    }

    fun setModel(value: Model) {
        model = value
        notifyDataSetChanged()
    }

    /**
     * Clamps the loaded list to MAX_VISIBLE_ITEMS, so 2 members give 2 items and 9 give 4.
     */
    override fun getItemCount(): Int {
        val membersCount = model.info.members.size
        return if (membersCount <= MAX_VISIBLE_ITEMS) {
            membersCount
        } else {
            MAX_VISIBLE_ITEMS
        }
    }

    /**
     * Number of real avatars drawn: 3 when the total exceeds four, because one slot holds the
     * counter, otherwise the full total.
     */
    fun getVisibleCount(): Int {
        return if (model.info.membersCount > MAX_VISIBLE_ITEMS) {
            MAX_VISIBLE_ITEMS - 1
        } else {
            model.info.membersCount
        }
    }

    /**
     * Type 0 is an avatar and type 1 is the counter; the counter only appears at the last position
     * when the total is over four.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            model.info.membersCount <= MAX_VISIBLE_ITEMS -> 0
            position == itemCount - 1 -> 1
            else -> 0
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = inflater.inflate(R.layout.vkim_chat_invite_user_vh, group, false)
                UserViewHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.vkim_chat_invite_user_other_vh, group, false)
                OverflowViewHolder(view)
            }
        }
    }

    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val avatarView = view.findViewById(R.id.vkim_avatar) as AvatarView

        fun bind(profile: Profile) {
            avatarView.bind(profile)
        }

    }

    class OverflowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The counter layout's root view must itself be a TextView for this cast.
         */
        private val textView = itemView as TextView

        fun bindCount(count: Int) {
            textView.text = StringBuilder().append('+').append(count).toString()
        }

    }

}
