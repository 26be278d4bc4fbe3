/*
 * Extends the host bridge with the players and screen openers that the messenger's own screens
 * call.
 */
package com.vk.im.ui.bridges

import android.content.Context
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer

/** The bridge as the messenger's screens use it: the players, and the host app's screens they open. */
interface ImUiBridge : ImBridge {
    fun audioPlayer(): AudioPlayer

    fun audioMsgPlayer(): AudioMsgPlayer

    fun getFwdDialog(): FwdDialog

    fun im(): Im

    fun users(): Users

    /**
     * create starts a fresh builder: set the dialog and the messages' local ids, then open.
     */
    interface FwdDialog {
        fun create(): Builder

        /** A dialog's chat with local messages to forward. */
        interface Builder {
            fun dialog(dialog: DialogExt): Builder
            fun msgIds(msgLocalIds: List<Int>): Builder
            fun open(context: Context?)
        }
    }

    /**
     * Opens an attach together with the message that holds it, or opens a document on its own.
     */
    interface Im {
        fun openAttach(context: Context, attach: Attach, msg: WithUserContent)
        fun openDoc(context: Context, attach: AttachDoc)
    }

    /**
     * Opens the profile with this id.
     */
    interface Users {
        fun openProfile(context: Context, id: Int)
    }
}
