/*
 * Builds the action dialog for one comment. Chained setters record the screen's context, then
 * createDialog adds only the items allowed for that context and the current account. Two lists
 * grow in step, holding each row's label and its action id in the same order. The click handler
 * turns the clicked row index into that id before calling the caller's listener. Unset values stay
 * at source type 0, false and id 0, and are read only when createDialog runs.
 */
package com.vk.wall

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.dalsaza.lite.NewsComment
import com.dalsaza.lite.R
import com.dalsaza.lite.VKAlertDialog
import com.dalsaza.lite.auth.VKAccountManager
import com.dalsaza.lite.data.Groups

class CommentActionsMenuBuilder(private val comment: NewsComment) {
    private var sourceType: Int = 0
    private var canPin: Boolean = false
    private var canHide: Boolean = false
    private var ownerId: Int = 0
    private var ownerView: Boolean = false
    private var canFavorite: Boolean = false
    private var authorId: Int = 0

    fun setSourceType(type: Int): CommentActionsMenuBuilder {
        this.sourceType = type
        return this
    }

    fun setCanPin(canPin: Boolean): CommentActionsMenuBuilder {
        this.canPin = canPin
        return this
    }

    fun setCanHide(canHide: Boolean): CommentActionsMenuBuilder {
        this.canHide = canHide
        return this
    }

    fun setOwnerId(ownerId: Int): CommentActionsMenuBuilder {
        this.ownerId = ownerId
        return this
    }

    fun setOwnerView(ownerView: Boolean): CommentActionsMenuBuilder {
        this.ownerView = ownerView
        return this
    }

    fun setCanFavorite(canFavorite: Boolean): CommentActionsMenuBuilder {
        this.canFavorite = canFavorite
        return this
    }

    fun setAuthorId(authorId: Int): CommentActionsMenuBuilder {
        this.authorId = authorId
        return this
    }

    /**
     * The caller receives action ids, not row indexes: 2 pin, 3 copy, 4 report, 10 favorite, 6
     * replies, 7 delete, 8 edit and 9 write, in that row order.
     */
    fun createDialog(context: Context, clickListener: DialogInterface.OnClickListener): AlertDialog {
        val id = ArrayList<Int>()
        val items = ArrayList<String>()

        // Pin needs both canPin and canHide.
        if (canPin && canHide) {
            id.add(2)
            items.add(context.getString(R.string.comment_pin))
        }

        if (comment.deleted || comment.isNotCopyable() || comment.isTextHidden()) {
            // these comments get no copy item
        } else if (!comment.text.isNullOrBlank())
        {
            id.add(3)
            items.add(context.getString(R.string.comment_copy))
        }

        // Report appears for source types 0, 1 and 2. Favorite further needs type 0, a positive
        // current uid, a comment that is not deleted and canFavorite.
        if (sourceType == 0 || sourceType == 1 || sourceType == 2) {
            id.add(4)
            items.add(context.getString(R.string.comment_report))
        }

        if (sourceType == 0 && VKAccountManager.getCurrent().uid > 0 && !comment.deleted && canFavorite) {
            id.add(10)
            items.add(context.getString(R.string.fave_add))
        }

        // replyCount serves both as the plural quantity and as the format argument; for example, 3
        // picks the form for three with 3 inserted.
        if (!comment.deleted && comment.replyCount > 0) {
            id.add(6)
            items.add(context.resources.getQuantityString(
                    R.plurals.comment_replies_button, comment.replyCount, comment.replyCount))
        }

        // Delete is hidden only when every clause holds: the comment cannot be deleted, neither
        // its author nor the owner is the current user, the owner-view clause holds, and the
        // comment is by a user or by a group with admin level below 2. For example, a comment by
        // uid -5 where group 5 has level 2 fails the last clause, so delete shows.
        val showDelete = !(!comment.canDelete && comment.uid != VKAccountManager.getCurrent().uid &&
                ownerId != VKAccountManager.getCurrent().uid && (authorId != VKAccountManager.getCurrent().uid ||
                ownerId != VKAccountManager.getCurrent().uid) && (ownerView == false || comment.uid == 101 ||
                comment.uid == ownerId) && (comment.uid >= 0 || Groups.getAdminLevel(-comment.uid) < 2))

        if (!comment.deleted && showDelete) {
            items.add(context.getString(R.string.comment_delete))
            id.add(7)

            // Edit appears only alongside delete, for the user's own comment or a group comment
            // with admin level above 1, and only if canEdit().
            val showEdit = comment.uid == VKAccountManager.getCurrent().uid ||
                    (comment.uid < 0 && Groups.getAdminLevel(-comment.uid) > 1)
            if (showEdit && comment.canEdit()) {
                items.add(context.getString(R.string.edit))
                id.add(8)
            }
        }

        // Write never appears together with delete. It needs a signed-in user (uid above 0) who is
        // not the author; in owner view the author must also differ from 101 and ownerId.
        var showWrite = !showDelete && !comment.deleted && comment.uid != VKAccountManager.getCurrent().uid && VKAccountManager.getCurrent().uid > 0
        if (showWrite && ownerView) {
            showWrite = comment.uid != 101 && comment.uid != ownerId
        }
        if (showWrite) {
            items.add(context.getString(R.string.comment_write_to_community))
            id.add(9)
        }

        val builder = VKAlertDialog.Builder(context)
        val arr = items.toTypedArray<CharSequence>()
        // maps the clicked row to its action id
        return builder.setItems(arr, DialogInterface.OnClickListener { dialog, which ->
            clickListener.onClick(dialog, id[which])
        }).create()
    }
}
