/*
 * Keeps one unsent draft per dialog in a map shared by every DraftsHelper, so a draft saved by one
 * helper is found by any later helper for the same dialog id. save and load act on the helper's
 * current dialog id, which setDialogId switches; the context is not kept.
 */
package com.dalsaza.lite.fragments.messages.chat.vc

import android.content.Context
import com.dalsaza.lite.fragments.messages.chat.vc.DraftsHelper.Draft
import com.vk.dto.common.Attachment
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.messages.MsgFromUser

/** The unsent [Draft] of each dialog, kept while the app runs. */
class DraftsHelper(context: Context, private var dialogId: Int) {

    class Draft(
        val body: String,
        val attaches: List<Attachment>,
        val replyMessage: MsgFromUser?,
        val replyMessageMembers: ProfilesSimpleInfo?
    ) {
        /**
         * Whitespace-only text with no attaches and no reply counts as empty; reply members alone
         * never make a draft non-empty.
         */
        fun isEmpty(): Boolean = body.isBlank() && attaches.isEmpty() && replyMessage == null
    }

    fun setDialogId(dialogId: Int) {
        this.dialogId = dialogId
    }

    /** Keeps [draft] as the dialog's (an empty one drops it); true when a draft was kept. */
    fun save(draft: Draft): Boolean {
        if (draft.isEmpty()) {
            drafts.remove(dialogId)
            return false
        }
        drafts[dialogId] = draft
        return true
    }

    fun load(): Draft? = drafts[dialogId]

    private companion object {
        /**
         * Lives in the companion, so it outlives each helper but not the process.
         */
        val drafts = HashMap<Int, Draft>()
    }
}
