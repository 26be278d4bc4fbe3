/*
 * Wires the new-chat screen together. It owns the Model, hands it to NewChatVC and acts as that
 * controller's callback, so title edits and picks land in the model and then redraw. Users load
 * once the view is made. create is meant for after that, and destroying the view stops a create
 * that is still running.
 */
package com.vk.im.ui.components.new_chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.plus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** Makes a chat: the user names it and picks whom to invite; [create] makes it on the server and hands its dialog id on. */
class NewChatComponent(context: Context, private val imEngine: ImEngine, private val onCreated: (dialogId: Int) -> Unit) : Component(), VcCallback {

    private val model = Model()
    private val vc = NewChatVC(context, model)
    /**
     * The running create request; while it is set and not disposed, a create is in flight.
     */
    private var creating: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        // Set before createView, so the view controller has its callback from the start.
        vc.setCallback(this)
        val view = vc.createView(inflater, parent)
        vc.showLoading()
        // Results are observed on the main thread because they touch views.
        imEngine.submitWithCancel(LoadUsersCmd(USERS_LIMIT)).observeOn(AndroidSchedulers.mainThread()).subscribe({
            model.users = it
            vc.showContent()
        }, {
            // On failure the screen still leaves loading, with an empty user list, and then shows
            // the error.
            vc.showContent()
            vc.notifyError(it)
        }) + this
        return view
    }

    override fun onDestroyView() {
        // Disposing stops a create that is still running, so its result does not reach views that
        // are gone.
        creating?.dispose()
        vc.destroy()
    }

    override fun onTitleChanged(title: String) {
        model.title = title
    }

    override fun onUserClick(user: User) {
        // Toggles the pick: remove fails only when the id was absent, and then the id is added.
        // Tapping user 7 twice leaves 7 unpicked.
        if (!model.selected.remove(user.id)) model.selected.add(user.id)
        vc.showContent()
    }

    /** Makes the chat of the picked users (a cancelable progress shows meanwhile); a chat with no title is named by its members. */
    fun create() {
        // Nothing is created with no picks, and a second call while one runs is ignored.
        if (model.selected.isEmpty() || creating?.isDisposed == false) return
        // A blank title such as "  " becomes the picked users' first names, in the order of the
        // users list, for example "Kate, Leo".
        val title = model.title.ifBlank { model.users.filter { it.id in model.selected }.joinToString(", ") { it.firstName } }
        // Closing the popup disposes the request, and the check above then no longer counts it as
        // running.
        vc.showPopupWithCancel(R.string.vkim_new_chat_creating) { creating?.dispose() }
        creating = imEngine.submitWithCancel(CreateChatCmd(model.selected, title)).observeOn(AndroidSchedulers.mainThread()).subscribe({
            vc.dismissPopup()
            // The popup closes before the new dialog id is handed on.
            onCreated(it)
        }, {
            vc.dismissPopup()
            vc.notifyError(it)
        })
    }

    private companion object {
        const val USERS_LIMIT = 50
    }
}
