/*
 * Fetches mention suggestions for a dialog and query, shows them in a DialogMentionVc and reports
 * each one to an optional callback. setDialogQuery checks its input and calls updateQuery, which
 * asks the cache first. If that result has expired members or profiles, an actual request follows.
 * Results are delivered on the main thread. Every request is held in one CompositeDisposable, so a
 * new query or a reset cancels pending ones. The dialog, query and last suggestion live in State,
 * which outlives the view, so createView can redraw without a new request.
 */
package com.vk.im.ui.components.dialog_mention

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.vk.core.extensions.addTo
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetMentionSuggestionCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Suggestion
import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.dialog_mention.vc.DialogMentionVc
import com.vk.im.ui.components.dialog_mention.vc.DialogMentionVcCallback

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

class DialogMentionComponent(
    private val imEngine: ImEngine
) : Component() {
    companion object {
        private val L: ImLogger = ImLoggerFactory.create(DialogMentionComponent::class.java)!!

        private const val changerTag = "a"
    }

    /**
     * Replaced with a fresh instance by reset rather than cleared field by field.
     */
    private var state = State()
    /**
     * Declared var because reset swaps in a new container after disposing the old one.
     */
    private var disposables = CompositeDisposable()

    private var view: DialogMentionVc? = null
    private var callback: DialogMentionComponentCallback? = null

    private fun handleSuggestion(suggestion: Suggestion) {
        state.suggestion = suggestion

        val view = view
        view?.showSuggestion(suggestion)

        val callback = callback
        callback?.onSuggestionChanged(suggestion)

        val needMembersUpdate = suggestion.members.expired || suggestion.profiles.isExpired()
        if (needMembersUpdate) {
            doRequestByActual()
        }
    }

    private fun onRequestByActualError(e: Throwable) {
        L.error(e)

        val view = view ?: return
        view.showError(e)
    }

    private fun showCachedSuggestion(suggestion: Suggestion) {
        state.suggestion = suggestion

        val view = view
        view?.showSuggestion(suggestion)

        val callback = callback
        callback?.onSuggestionChanged(suggestion)

        // A cached result may be stale. If either members or profiles are marked expired, an
        // actual request is added to the same disposables, so a later query change cancels it too.
        val needMembersUpdate = suggestion.members.expired || suggestion.profiles.isExpired()
        if (needMembersUpdate) {
            doRequestByActual()
        }
    }

    private fun onRequestByCacheError(e: Throwable) {
        L.error(e)

        val view = view ?: return
        view.showError(e)
    }

    //region Logic

    private fun updateQuery(dialogId: Int, query: String) {
        // A new dialog drops the old state and blanks the view. Within the same dialog, the last
        // suggestion stays on screen while the new request runs.
        if (state.dialogId != dialogId) {
            reset()
        }
        // clear cancels requests for the previous query but leaves the container usable, so a late
        // result for an old query cannot overwrite the new one.
        disposables.clear()

        state.dialogId = dialogId
        state.query = query

        doRequestByCache()
    }

    private fun doRequestByCache() {
        val cmd = DialogGetMentionSuggestionCmd(
            state.dialogId,
            state.query,
            Source.CACHE,
            false,
            changerTag
        )
        imEngine.submitWithCancel(cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showCachedSuggestion, this::onRequestByCacheError)
            .addTo(disposables)
    }

    private fun doRequestByActual() {
        val cmd = DialogGetMentionSuggestionCmd(
            state.dialogId,
            state.query,
            Source.ACTUAL,
            true,
            changerTag
        )
        imEngine.submitWithCancel(cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleSuggestion, this::onRequestByActualError)
            .addTo(disposables)
    }

    private fun reset() {
        disposables.dispose()
        state = State()
        // A disposed CompositeDisposable immediately disposes anything added later, so future
        // requests need a new one.
        disposables = CompositeDisposable()

        val view = view
        // An empty Suggestion clears whatever list the view was showing.
        view?.showSuggestion(Suggestion())
    }

    //endregion

    //region Public api

    fun setDialogQuery(dialogId: Int, query: String?) {
        val enabled = imEngine.isEnabled()
        // A dialogId of 0, the State default, or a null query counts as no target. For example,
        // setDialogQuery(5, null) resets instead of querying.
        val valid = dialogId != 0 && query != null
        if (enabled && valid) {
            updateQuery(dialogId, query = query!!)
        } else {
            reset()
        }
    }

    //endregion

    //region Callback

    fun setCallback(callback: DialogMentionComponentCallback?) {
        this.callback = callback
    }

    fun getCallback(): DialogMentionComponentCallback? {
        return callback
    }

    //endregion

    //region Lifecycle

    override fun createView(inflater: LayoutInflater, parent: ViewGroup, container: ViewStub?, savedInstanceState: Bundle?): View {
        val view = DialogMentionVc(inflater, parent)
        view.setCallback(MemberClickListener())

        this.view = view
        // Shows the suggestion kept in state, so a recreated view gets its data without a new
        // request.
        view.showSuggestion(state.suggestion)

        return view.getView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val view = view
        // The callback is detached before destroy so that clicks no longer reach this component.
        view?.setCallback(null)
        view?.destroy()
        this.view = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels all requests and resets state when the component itself goes away.
        reset()
    }

    //endregion

    //region Listeners

    private inner class MemberClickListener : DialogMentionVcCallback {
        override fun onMemberClick(member: Member) {
            val callback = callback
            if (callback == null) return
            val suggestion = state.suggestion
            // Passes the profiles of the latest suggestion along with the clicked member.
            callback.onMemberClick(member, suggestion.profiles)
        }
    }

    //endregion
}
