/*
 * A RecyclerView adapter for the chat settings screen turns a Dialog and its member list into a
 * flat list of rows. update() stores the dialog, members and profiles and rebuilds that list from
 * shared marker objects plus DialogMember entries. getItemViewType maps each entry to a view type,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder first gives the holder its
 * edge position and the editable flag, then its own data. The other setters change state read at
 * bind time and then redraw every row.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.core.extensions.addAllIfNeed
import com.vk.core.extensions.addIfNeed
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.components.chat_settings.vc.VhBase.Position
import com.vk.im.ui.utils.SoftKeyboardUtils

/**
 * Адаптер для настроек чата
 */
class Adapter(context: Context) : RecyclerView.Adapter<VhBase>() {
    /**
     * Marker objects are plain Any instances, so equality and hashCode are identity-based. They
     * live in the companion and are shared by every adapter instance.
     */
    companion object {
        private const val VIEW_TYPE_TITLE = 1
        private const val VIEW_TYPE_NOTIFICATIONS = 2
        private const val VIEW_TYPE_ATTACHES = 3
        private const val VIEW_TYPE_MEMBERS_COUNT = 4
        private const val VIEW_TYPE_MEMBERS_INVITE = 5
        private const val VIEW_TYPE_MEMBERS_ITEM = 6
        private const val VIEW_TYPE_RETURN = 7
        private const val VIEW_TYPE_LEAVE = 8
        private const val VIEW_TYPE_INVITE_LINK = 9
        private const val VIEW_TYPE_LOADER = 10
        private const val VIEW_TYPE_OWNER = 11
        private const val VIEW_TYPE_PINNED_MSGS = 12

        // Обычные элементы
        private val titleItem = Any()
        private val notificationsItem = Any()
        private val attachesItem = Any()

        private val inviteLinkItem = Any()
        private val pinnedItem = Any()

        private val membersCountItem = Any()
        private val membersInviteItem = Any()

        private val returnItem = Any()
        private val leaveItem = Any()
        private val loadingItem = Any()
        private val ownerItem = Any()
    }

    private val inflater = LayoutInflater.from(context)

    /**
     * Starts empty and is replaced by update(); updateNotifications() changes this same instance
     * in place.
     */
    private var dialog = Dialog()
    private var membersList = DialogMembersList()
    private var profilesInfo = ProfilesInfo()

    private var chatTitle: String? = null
    private var editable = false

    private var callback: AdapterCallback? = null

    /**
     * Rebuilt only in update(), so the adapter shows no rows until update() is called.
     */
    private var items: List<Any> = emptyList()

    init {
        // Stable ids come from getItemId: member rows use memberId, marker rows use their identity
        // hashCode.
        setHasStableIds(true)
    }

    private fun buildItems(dialog: Dialog, membersList: DialogMembersList): List<Any> {
        // Without chatSettings the list is empty and no rows are shown.
        val myMember = dialog.chatSettings ?: return emptyList()

        // Capacity covers every member plus room for the fixed marker rows.
        val list = ArrayList<Any>(membersList.size() + 20)

        list.add(titleItem)
        list.addIfNeed(notificationsItem, myMember.isMember)
        list.add(attachesItem)
        list.addIfNeed(inviteLinkItem, myMember.isOwner || myMember.canSeeInviteLink())
        list.addIfNeed(pinnedItem, dialog.pinnedMsg != null)
        list.addIfNeed(ownerItem, myMember.isOwner)
        list.addIfNeed(leaveItem, myMember.canLeave())
        list.addIfNeed(returnItem, myMember.canReturn())

        // When members are hidden, the count row, invite row, member rows and loader are all left
        // out.
        if (!dialog.hasHiddenMembers()) {
            list.addIfNeed(membersCountItem, myMember.isMember)
            list.addIfNeed(membersInviteItem, myMember.canInviteMembers())

            val myMemberUpdated = dialog.chatSettings
            // With no members loaded yet while the user is a member, one loader row is shown; for
            // example size 0 and isMember true adds loadingItem. Otherwise member rows are added
            // under the isMember condition.
            if (membersList.size() == 0 && myMemberUpdated?.isMember == true) {
                list.add(loadingItem)
            } else {
                list.addAllIfNeed(membersList.members, myMember.isMember)
            }
        }

        return list
    }

    // Номер визуальной группы, к которой относится элемент
    @Suppress("MoveVariableDeclarationIntoWhen")
    private fun spanCountFor(position: Int): Int {
        // Maps a row's view type to its visual group: 1 for header rows, 2 for member rows, 3 for
        // action rows. Any other type throws.
        val vt = getItemViewType(position)
        return when (vt) {
            VIEW_TYPE_TITLE,
                VIEW_TYPE_INVITE_LINK,
                VIEW_TYPE_NOTIFICATIONS,
                VIEW_TYPE_ATTACHES,
                VIEW_TYPE_PINNED_MSGS -> 1
            VIEW_TYPE_MEMBERS_COUNT,
                VIEW_TYPE_MEMBERS_ITEM,
                VIEW_TYPE_MEMBERS_INVITE,
                VIEW_TYPE_LOADER -> 2
            VIEW_TYPE_LEAVE,
                VIEW_TYPE_RETURN,
                VIEW_TYPE_OWNER -> 3
            else -> throw UnsupportedOperationException("Unknown viewType: ${getItemViewType(position)}")
        }
    }

    /**
     * Returns TOP when isSameGroup accepts the two values and SINGLE otherwise.
     */
    private fun resolveEdgePosition(vpos: Int, viewPos: Int) = if (isSameGroup(vpos, viewPos)) Position.TOP else Position.SINGLE

    /**
     * Both flags are computed from vt1. The result is true when vt1 equals one of the three member
     * view type constants or when vt1 equals vt2.
     */
    private fun isSameGroup(vt1: Int, vt2: Int): Boolean {
        val group1 = vt1 == VIEW_TYPE_MEMBERS_ITEM || vt1 == VIEW_TYPE_MEMBERS_COUNT || vt1 == VIEW_TYPE_MEMBERS_INVITE
        val group2 = vt1 == VIEW_TYPE_MEMBERS_ITEM || vt1 == VIEW_TYPE_MEMBERS_COUNT || vt1 == VIEW_TYPE_MEMBERS_INVITE
        return (group1 && group2) || vt1 == vt2
    }

    /**
     * Row 0 looks only at the next row, the last row is always BOTTOM, and other rows compare both
     * neighbours. Example: group values 1, 2, 2 at positions 0 to 2 with more rows after. Position
     * 1 gets isSameGroup(1, 2) false, then resolveEdgePosition(2, 2), which gives TOP.
     */
    private fun getPosition(position: Int): Position = when(position) {
        0 -> {
            resolveEdgePosition(spanCountFor(position + 1), spanCountFor(position))
        }
        // This branch is tested after 0, so a single-row list takes the first branch.
        itemCount - 1 -> Position.BOTTOM
        else -> {
            val vp = spanCountFor(position - 1)
            val vpos = spanCountFor(position)
            val vn = spanCountFor(position + 1)
            when {
                isSameGroup(vp, vpos) -> if (isSameGroup(vn, vpos)) Position.MIDDLE else Position.BOTTOM
                else -> resolveEdgePosition(vn, vpos)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * A member keeps the same id across rebuilds because it is keyed by memberId, not by object
     * identity.
     */
    override fun getItemId(position: Int): Long {
        val item = items[position]
        val vt = getItemViewType(position)
        return if (vt == VIEW_TYPE_MEMBERS_ITEM) {
            (item as DialogMember).memberId.toLong()
        } else {
            item.hashCode().toLong()
        }
    }

    @Suppress("MoveVariableDeclarationIntoWhen")
    override fun getItemViewType(position: Int): Int {
        // DialogMember is checked first. Each remaining item is matched to a marker by identity,
        // and anything else throws.
        val item = items[position]
        return when {
            item is DialogMember -> VIEW_TYPE_MEMBERS_ITEM
            item == titleItem -> VIEW_TYPE_TITLE
            item == notificationsItem -> VIEW_TYPE_NOTIFICATIONS
            item == attachesItem -> VIEW_TYPE_ATTACHES
            item == inviteLinkItem -> VIEW_TYPE_INVITE_LINK
            item == pinnedItem -> VIEW_TYPE_PINNED_MSGS
            item == ownerItem -> VIEW_TYPE_OWNER
            item == membersCountItem -> VIEW_TYPE_MEMBERS_COUNT
            item == membersInviteItem -> VIEW_TYPE_MEMBERS_INVITE
            item == returnItem -> VIEW_TYPE_RETURN
            item == leaveItem -> VIEW_TYPE_LEAVE
            item == loadingItem -> VIEW_TYPE_LOADER
            else -> throw UnsupportedOperationException("Unknown item: $item")
        }
    }

    /**
     * Each view type creates its own holder class, and an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhBase {
        return when (viewType) {
            VIEW_TYPE_TITLE -> VhTitleAvatar.creator.create(inflater, parent)
            VIEW_TYPE_NOTIFICATIONS -> VhNotifications.creator.create(inflater, parent)
            VIEW_TYPE_ATTACHES -> VhAttaches.creator.create(inflater, parent)
            VIEW_TYPE_MEMBERS_ITEM -> VhMembersItem.creator.create(inflater, parent)
            VIEW_TYPE_MEMBERS_COUNT -> VhMembersCount.creator.create(inflater, parent)
            VIEW_TYPE_MEMBERS_INVITE -> VhMembersInvite.creator.create(inflater, parent)
            VIEW_TYPE_LEAVE -> VhLeave.creator.create(inflater, parent)
            VIEW_TYPE_RETURN -> VhReturn.creator.create(inflater, parent)
            VIEW_TYPE_INVITE_LINK -> VhInviteLink.creator.create(inflater, parent)
            VIEW_TYPE_PINNED_MSGS -> VhPinned.creator.create(inflater, parent)
            VIEW_TYPE_LOADER -> VhLoading.creator.create(inflater, parent)
            VIEW_TYPE_OWNER -> VhOwner.creator.create(inflater, parent)
            else -> throw UnsupportedOperationException("Unknown viewType = $viewType")
        }
    }

    /**
     * Replaces all data, rebuilds the rows and rebinds everything. Member and profile data are
     * read again at bind time.
     */
    fun update(dialog: Dialog, membersList: DialogMembersList, profilesInfo: ProfilesInfo) {
        this.dialog = dialog
        this.membersList = membersList
        this.profilesInfo = profilesInfo
        this.items = buildItems(dialog, membersList)

        notifyDataSetChanged()
    }

    /**
     * Holders receive the callback only while binding, so a full rebind is needed to hand it out.
     */
    fun setCallback(callback: AdapterCallback?) {
        this.callback = callback
        notifyDataSetChanged()
    }

    /**
     * Acts only on the title row. It hides the soft keyboard for whatever view inside that row
     * holds focus.
     */
    private fun hideKeyboard(vh: VhBase) {
        if (vh.itemViewType == VIEW_TYPE_TITLE) {
            val view = vh.itemView.findFocus()
            SoftKeyboardUtils.hideKeyboard(view)
        }
    }

    @Suppress("LiftReturnOrAssignment")
    override fun onBindViewHolder(vh: VhBase, position: Int) {
        // The common bind sets the edge decoration and editable state; the type-specific bind
        // below then supplies the row data.
        vh.bind(getPosition(position), editable)
        if (vh is VhTitleAvatar) {
            vh.bind(dialog, chatTitle, profilesInfo, callback)
        } else if (vh is VhNotifications) {
            vh.bind(dialog, callback)
        } else if (vh is VhAttaches) {
            vh.bind(callback)
        } else if (vh is VhInviteLink) {
            vh.bind(callback, dialog)
        } else if (vh is VhPinned) {
            vh.bind(callback, dialog)
        } else if (vh is VhMembersCount) {
            vh.bind(dialog)
        } else if (vh is VhMembersInvite) {
            vh.bind(callback)
        } else if (vh is VhMembersItem) {
            // The cast holds because VhMembersItem is created only for VIEW_TYPE_MEMBERS_ITEM,
            // which getItemViewType gives only to DialogMember entries.
            vh.bind(items[position] as DialogMember, profilesInfo, callback)
        } else if (vh is VhReturn) {
            vh.bind(callback, dialog)
        } else if (vh is VhLeave) {
            vh.bind(callback, dialog)
        } else if (vh is VhOwner) {
            vh.bind(callback)
        } else if (vh is VhLoading) {
            vh.bind()
        }
    }

    /**
     * Runs when a row scrolls off or is removed, so a title being edited does not leave the
     * keyboard open.
     */
    override fun onViewDetachedFromWindow(holder: VhBase) {
        hideKeyboard(holder)
    }

    /**
     * The title is read only when the title row is bound, so every row is redrawn.
     */
    fun setChatTitle(chatTitle: String?) {
        this.chatTitle = chatTitle
        notifyDataSetChanged()
    }

    /**
     * Enabling sets notificationsDisabledUntil to 0 and turns sound on. Disabling stores the given
     * time and turns sound off.
     */
    fun updateNotifications(enabled: Boolean, notificationsDisabledUntil: Long) {
        if (enabled) {
            dialog.notificationsDisabledUntil = 0
            dialog.notificationsIsUseSound = true
        } else {
            dialog.notificationsDisabledUntil = notificationsDisabledUntil
            dialog.notificationsIsUseSound = false
        }

        notifyDataSetChanged()
    }

    /**
     * Every holder gets this flag through its common bind, so all rows are rebound.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }
}
