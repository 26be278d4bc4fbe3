/*
 * Defines the row holders of the chat settings list. Each holder inflates its layout through a
 * Creator in its companion and is filled by a bind call with the data it needs. VhTitleAvatar's
 * data bind reads the enabled state set by bind(position, editable), so that call has to come
 * first. Text rows share VhText.bindText, which sets or clears the tap listener, and every tap
 * goes to the AdapterCallback passed in.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.R
import com.vk.im.ui.views.avatars.AvatarView

/** A row of the chat settings: where it stands in its group (its background), and whether the chat is being edited. */
abstract class VhBase(view: View) : RecyclerView.ViewHolder(view) {
    /** A group's first row (or its only one) stands apart from the group above. */
    enum class Position { TOP, MIDDLE, BOTTOM, SINGLE }

    /**
     * Read once from the inflated layout, so repeated binds add the gap to the same base and never
     * stack it.
     */
    private val paddingTop = view.paddingTop

    fun interface Creator<T : VhBase> {
        fun create(inflater: LayoutInflater, parent: ViewGroup): T
    }

    open fun bind(position: Position, editable: Boolean) {
        // For example, with a layout top padding of 8 px, a TOP or SINGLE row gets 8 plus
        // Screen.dp(12), and the same holder rebound as MIDDLE goes back to 8.
        val groupGap = if (position == Position.TOP || position == Position.SINGLE) Screen.dp(12) else 0
        itemView.setPadding(itemView.paddingLeft, paddingTop + groupGap, itemView.paddingRight, itemView.paddingBottom)
    }
}

/** A row of one line of text; a tap runs [click] with the callback. */
abstract class VhText(view: View) : VhBase(view) {
    protected val text: TextView = view.findViewById(R.id.vkim_text)

    protected fun bindText(label: CharSequence, callback: AdapterCallback?, click: ((AdapterCallback) -> Unit)?) {
        text.text = label
        // Holders are reused, so a row without a click or a callback gets null here, which clears
        // any listener from its last use.
        itemView.setOnClickListener(if (click == null || callback == null) null else View.OnClickListener { click(callback) })
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): View = inflater.inflate(R.layout.vkim_chat_settings_row, parent, false)
    }
}

/** The chat's avatar and title; the title is an input while the chat is edited. */
class VhTitleAvatar(view: View) : VhBase(view) {
    private val avatar: AvatarView = view.findViewById(R.id.vkim_avatar)
    private val title: EditText = view.findViewById(R.id.vkim_title)
    private var callback: AdapterCallback? = null

    init {
        title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only an enabled title reports changes, so text set while not editing never
                // reaches the callback.
                if (title.isEnabled) callback?.onTitleChanged(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    override fun bind(position: Position, editable: Boolean) {
        super.bind(position, editable)
        // Enabling the input is the only thing edit mode changes in this row.
        title.isEnabled = editable
    }

    fun bind(dialog: Dialog, chatTitle: String?, profiles: ProfilesInfo, callback: AdapterCallback?) {
        // The callback is detached while setText runs, so filling the field does not echo back as
        // a user edit; it is restored afterwards.
        this.callback = null
        avatar.bind(dialog.title, dialog.id)
        // While editing with the draft "Trip", the field shows "Trip", and with no draft the chat
        // title; when not editing, it always shows the chat title.
        title.setText(if (title.isEnabled) chatTitle ?: dialog.title else dialog.title)
        this.callback = callback
    }

    companion object {
        val creator = Creator { inflater, parent -> VhTitleAvatar(inflater.inflate(R.layout.vkim_chat_settings_title, parent, false)) }
    }
}

class VhNotifications(view: View) : VhText(view) {
    fun bind(dialog: Dialog, callback: AdapterCallback?) {
        // Judged at bind time, so a mute that runs out still shows as off until the row is bound
        // again.
        val off = dialog.isNotificationsDisabled(System.currentTimeMillis())
        bindText(itemView.context.getString(if (off) R.string.vkim_chat_settings_notifications_off else R.string.vkim_chat_settings_notifications_on), callback) { it.onNotificationsClick() }
    }

    companion object {
        val creator = Creator { inflater, parent -> VhNotifications(inflate(inflater, parent)) }
    }
}

class VhAttaches(view: View) : VhText(view) {
    fun bind(callback: AdapterCallback?) = bindText(itemView.context.getString(R.string.vkim_chat_settings_attaches), callback) { it.onAttachesClick() }

    companion object {
        val creator = Creator { inflater, parent -> VhAttaches(inflate(inflater, parent)) }
    }
}

class VhInviteLink(view: View) : VhText(view) {
    fun bind(callback: AdapterCallback?, dialog: Dialog) = bindText(itemView.context.getString(R.string.vkim_chat_settings_invite_link), callback) { it.onInviteLinkClick() }

    companion object {
        val creator = Creator { inflater, parent -> VhInviteLink(inflate(inflater, parent)) }
    }
}

/** The chat's pinned message, as a line of text. */
class VhPinned(view: View) : VhText(view) {
    /**
     * Passing no click makes the row untappable; a chat without a pinned message fills the string
     * with empty text.
     */
    fun bind(callback: AdapterCallback?, dialog: Dialog) =
        bindText(itemView.context.getString(R.string.vkim_chat_settings_pinned, dialog.pinnedMsg?.text ?: ""), callback, null)

    companion object {
        val creator = Creator { inflater, parent -> VhPinned(inflate(inflater, parent)) }
    }
}

class VhMembersCount(view: View) : VhText(view) {
    fun bind(dialog: Dialog) {
        val count = dialog.chatSettings.membersCount
        // count picks the plural form and is also the number formatted into it.
        bindText(itemView.resources.getQuantityString(R.plurals.vkim_chat_members, count, count), null, null)
    }

    companion object {
        val creator = Creator { inflater, parent -> VhMembersCount(inflate(inflater, parent)) }
    }
}

class VhMembersInvite(view: View) : VhText(view) {
    fun bind(callback: AdapterCallback?) = bindText(itemView.context.getString(R.string.vkim_chat_settings_invite), callback) { it.onMembersInviteClick() }

    companion object {
        val creator = Creator { inflater, parent -> VhMembersInvite(inflate(inflater, parent)) }
    }
}

/** A member: avatar and name (a tap opens the profile), and removal where the user may remove them. */
class VhMembersItem(view: View) : VhBase(view) {
    private val avatar: AvatarView = view.findViewById(R.id.vkim_avatar)
    private val name: TextView = view.findViewById(R.id.vkim_text)
    private val remove: View = view.findViewById(R.id.vkim_remove)

    fun bind(member: DialogMember, profiles: ProfilesInfo, callback: AdapterCallback?) {
        // Members without a loaded profile, such as the non-user members that LoadChatCmd fetches
        // none for, show their id as the name; the avatar gets the same label.
        val label = profiles.findProfile(member.memberId)?.name ?: member.memberId.toString()
        name.text = label
        avatar.bind(label, member.memberId)
        // Listeners are set on every bind, so a reused row acts on its current member.
        itemView.setOnClickListener { callback?.onMemberClick(member) }
        // The remove listener is set for every member, but the button shows only when canKick is
        // set, and a gone view takes no taps.
        remove.visibility = if (member.canKick) View.VISIBLE else View.GONE
        remove.setOnClickListener { callback?.onMemberRemoveClick(member) }
    }

    companion object {
        val creator = Creator { inflater, parent -> VhMembersItem(inflater.inflate(R.layout.vkim_chat_settings_member, parent, false)) }
    }
}

class VhLeave(view: View) : VhText(view) {
    fun bind(callback: AdapterCallback?, dialog: Dialog) = bindText(itemView.context.getString(
        if (dialog.isChannel) R.string.vkim_msg_header_menu_leave_channel else R.string.vkim_msg_header_menu_leave_chat), callback) { it.onLeaveClick() }

    companion object {
        val creator = Creator { inflater, parent -> VhLeave(inflate(inflater, parent)) }
    }
}

class VhReturn(view: View) : VhText(view) {
    /**
     * A return tap goes to onLeaveClick as well; ChatSettingsComponent tells leaving from
     * returning by the chat's settings.
     */
    fun bind(callback: AdapterCallback?, dialog: Dialog) = bindText(itemView.context.getString(R.string.vkim_dialogs_list_option_return), callback) { it.onLeaveClick() }

    companion object {
        val creator = Creator { inflater, parent -> VhReturn(inflate(inflater, parent)) }
    }
}

/** The owner edits the chat (its title). */
class VhOwner(view: View) : VhText(view) {
    /**
     * ChatSettingsVc turns onOwnerClick into onEditClick, so this row and the bar button both
     * start editing.
     */
    fun bind(callback: AdapterCallback?) = bindText(itemView.context.getString(R.string.vkim_chat_settings_edit), callback) { it.onOwnerClick() }

    companion object {
        val creator = Creator { inflater, parent -> VhOwner(inflate(inflater, parent)) }
    }
}

class VhLoading(view: View) : VhBase(view) {
    /**
     * Shows only its layout; there is nothing to fill.
     */
    fun bind() {}

    companion object {
        val creator = Creator { inflater, parent -> VhLoading(inflater.inflate(R.layout.vkim_chat_settings_loading, parent, false)) }
    }
}
