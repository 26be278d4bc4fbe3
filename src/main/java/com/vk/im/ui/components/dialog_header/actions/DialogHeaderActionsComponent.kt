/*
 * A header component that shows a delete label and deletes the messages picked in the chat.
 * setDialog stores the dialog id and loads two things from the cache into response: the dialog and
 * the delete-for-everyone flag. setMsgs stores the selection. A tap on the label submits
 * MsgDeleteCmd for that selection, then tells onDeleted on success or shows the error.
 */
package com.vk.im.ui.components.dialog_header.actions

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagGetCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgDeleteCmd
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.R
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.dialog_header.actions.a.Response
import com.vk.im.ui.components.plus
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The header's action on the messages picked in a chat: delete them (for everyone too, when the user chose so);
 * the dialog and that choice come from the cache.
 */
class DialogHeaderActionsComponent(private val context: Context, private val imEngine: ImEngine) : Component() {

    /**
     * Stays 0 until setDialog runs. Deletes and cache loads use whatever value is here at submit
     * time.
     */
    private var dialogId = 0
    private var msgs: List<Msg> = emptyList()
    /**
     * Null until the cache load succeeds. A delete started before then, or after a failed load,
     * sends false as the delete-for-everyone flag.
     */
    private var response: Response? = null
    /** Told when the picked messages are deleted. */
    var onDeleted: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View =
        TextView(context).apply {
            setText(R.string.vkim_msg_delete)
            setTextColor(0xFFE64646.toInt())
            gravity = Gravity.CENTER
            setPadding(Screen.dp(16), 0, Screen.dp(16), 0)
            setOnClickListener { startMsgDelete() }
        }

    fun setDialog(dialogId: Int) {
        this.dialogId = dialogId
        updateAllByCache()
    }

    fun setMsgs(msgs: List<Msg>) {
        this.msgs = msgs
    }

    fun updateAllByCache() {
        // The id is copied before submitting, so the command reads the dialog current at submit
        // time, not one set by a later setDialog.
        val id = dialogId
        imEngine.submitWithCancel(object : BaseImEngineCmd<Response>() {
            // Runs two cache reads in one command, the dialog by id and the stored
            // delete-for-everyone flag. The pair is stored in response on the main thread.
            override fun onExecute(env: ImEnvironment) = Response(env.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(id))),
                env.submitCommandDirect(this, DialogsDeleteForAllFlagGetCmd()))
        }).observeOn(AndroidSchedulers.mainThread()).subscribe({ response = it }, DialogHeaderActionsComponentUpdateAllByCacheClosure2(this)) + this
    }

    fun startMsgDelete() {
        // An empty selection sends nothing.
        if (msgs.isEmpty()) return
        // Local ids go into a set, so a message listed twice is sent once.
        val ids = IntArraySet().also { set -> msgs.forEach { set.add(it.localId) } }
        imEngine.submitWithCancel(MsgDeleteCmd(dialogId, ids, response?.deleteForAllFlag ?: false, initiator = this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onDeleted?.invoke() }, DialogHeaderActionsComponentStartMsgDeleteClosure2(this)) + this
    }

    /**
     * A failed delete reaches the user as a toast, while a failed cache load is only logged.
     */
    fun onMsgDeleteError(e: Throwable) = NotifyIdUtils.showError(e)

    fun onUpdateAllByCacheError(e: Throwable) = logger.error(e)

    private companion object {
        val logger = ImLoggerFactory.create(DialogHeaderActionsComponent::class.java)!!
    }
}
