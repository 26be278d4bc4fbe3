/*
 * Drives the dialogs list view. It creates DialogsListVc, subscribes to engine events, and reloads
 * the first limit dialogs through DialogsListLoadCmd whenever something changes. Only one load
 * runs at a time: a new one disposes the previous, so the view gets only the newest result. Typing
 * state is kept here per dialog, and opened or chosen dialogs go to the host callback.
 */
package com.vk.im.ui.components.dialogs_list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.internal.jobs.dialogs.DialogNotificationChangeJob
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.common.DialogsFilterChangeSource
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc
import com.vk.im.ui.components.plus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The dialogs list over the engine: loads its pages ([PAGE] more each time the end comes near), follows the
 * engine's events, and hands a tapped dialog to [callback]: to open it ([Mode.GROUP]) or as the one chosen
 * ([Mode.CONTACTS], e.g. where to forward messages).
 */
class DialogsListPresenter(private val engine: ImEngine, private val mode: Mode, private val callback: Callback) : Component() {

    enum class Mode { GROUP, CONTACTS }

    interface Callback {
        fun onDialogOpen(dialog: Dialog, profiles: ProfilesSimpleInfo)

        fun onDialogChoose(dialog: Dialog, profiles: ProfilesSimpleInfo)
    }

    private var vc: DialogsListVc? = null
    private var filter = DialogsFilter.ALL
    /**
     * Grows by PAGE on each loadMore and returns to PAGE on invalidate or a filter change. Every
     * load asks for the first limit dialogs.
     */
    private var limit = PAGE
    /**
     * Set from the last successful load; loadMore does nothing while it is false.
     */
    private var hasMore = false
    private var loading: Disposable? = null
    private var openedDialogId = 0
    /**
     * Typing members per dialog, handed whole to the view on every change. A dialog whose last
     * typing member stopped keeps an empty list.
     */
    private val composing = HashMap<Int, List<MsgComposing>>()

    fun getMode(): Mode = mode

    /** The dialog last opened from this list. */
    fun currentDialogId(): Int = openedDialogId

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc = DialogsListVc()
        this.vc = vc
        val view = vc.createView(inflater, parent)
        vc.setCallback(OnViewControllerCallbackImpl(this))
        // The event subscription is attached to this component through plus, and the first load
        // starts right after the view exists.
        engine.observeEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(EventConsumer(this)) + this
        reload()
        return view
    }

    override fun onStart() {
        vc?.start()
    }

    override fun onStop() {
        vc?.stop()
    }

    override fun onDestroyView() {
        // Disposing the load keeps a late result from reaching the view, and later callbacks see
        // vc as null.
        loading?.dispose()
        vc?.setCallback(null)
        vc?.destroy()
        vc = null
    }

    private fun load(cause: Any?, source: Source) {
        loading?.dispose()
        loading = engine.submitSingle(this, DialogsListLoadCmd(filter, limit, source))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ info ->
                hasMore = info.hasMore
                // With no cause given, the view is told the update came from a plain load.
                vc?.updateList(cause ?: "Load", info)
            }, { vc?.handleError(it) })
    }

    private fun isLoading(): Boolean = loading?.isDisposed == false

    fun reload() = reload(null)

    /** The list again, from the server (the cache when that fails to answer). */
    fun reload(cause: Any?) = load(cause, Source.ACTUAL)

    /** Pulled down: the list again from the server. */
    fun refresh() = load("Refresh", Source.NETWORK)

    fun loadMore(dataState: Any?) {
        if (hasMore && !isLoading()) {
            // The whole list is reloaded with the larger limit rather than appended: with limit 20
            // and more available, the next load asks for 40.
            limit += PAGE
            load(dataState, Source.ACTUAL)
        }
    }

    fun onImEngineInvalidate() {
        // Drops back to the first page and shows the initial progress before reloading.
        limit = PAGE
        vc?.showInitialProgress()
        reload()
    }

    /**
     * Message, order, dialog and profile changes all reload the current page from the cache. The
     * given objects only travel to the view as the cause.
     */
    fun updateMsgs(cause: Any?, msgLocalIds: Collection<Int>) = load(cause, Source.CACHE)

    fun updateOrder(cause: Any?, srcOrder: Long, destOrder: Long, animate: Boolean) = load(cause, Source.CACHE)

    fun updateDialogs(dialogs: EntityIntMap<Dialog>) = load(dialogs, Source.CACHE)

    fun updateProfiles(profiles: ProfilesInfo) = load(profiles, Source.CACHE)

    fun onTypingBegin(dialogId: Int, member: Member) {
        // The member's old entry is removed before appending, so each member appears once and
        // moves to the end: [A, B] with A typing again becomes [B, A].
        composing[dialogId] = composing[dialogId].orEmpty().filter { it.member != member } + MsgComposing(member, ComposingType.TEXT)
        vc?.updateComposing(composing)
    }

    fun onTypingEnd(dialogId: Int, member: Member) {
        composing[dialogId] = composing[dialogId].orEmpty().filter { it.member != member }
        vc?.updateComposing(composing)
    }

    fun changeFilter(filter: DialogsFilter, source: DialogsFilterChangeSource) {
        this.filter = filter
        limit = PAGE
        vc?.showInitialProgress()
        // The change source becomes the cause the view receives with the new list.
        reload(source)
    }

    /** Nothing follows the list's scroll here. */
    fun onScrollingStarted() {}

    fun onScrolledToTop() {}

    fun onScrolledToBottom() {}

    fun handleDialogClick(dialog: Dialog) {
        // A tap shows the dialog's menu, the same as a long press or an explicit actions request.
        vc?.showDialogMenu(dialog)
    }

    fun handleDialogLongClick(dialog: Dialog) {
        vc?.showDialogMenu(dialog)
    }

    fun requestDialogActions(dialog: Dialog) {
        vc?.showDialogMenu(dialog)
    }

    /** The app pins no dialogs: the list keeps its order by the newest message. */
    fun changeDialogPin(dialog: Dialog, isChecked: Boolean) {}

    /** Notifications of the dialog off for good, or on: in the cache at once, on the server by a job. */
    fun changeDialogMute(dialog: Dialog, isChecked: Boolean) {
        // -1 when muting and 0 when unmuting; the same value goes to the cache and to the job.
        val until = if (isChecked) -1L else 0L
        engine.submitSingle(this, object : com.vk.im.engine.commands.BaseImEngineCmd<Unit>() {
            override fun onExecute(env: com.vk.im.engine.ImEnvironment) {
                // Only a dialog already in storage is updated, but the job is submitted either
                // way.
                env.storageManager.dialogs.get(dialog.id)?.let {
                    it.notificationsDisabledUntil = until
                    env.storageManager.dialogs.put(it)
                }
                env.jobManager.submit(DialogNotificationChangeJob(dialog.id, until, true))
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe({ load("Mute", Source.CACHE) }, { vc?.handleError(it) }) + this
    }

    /**
     * Selecting opens the dialog with an empty profiles set.
     */
    fun selectDialog(dialog: Dialog) = openDialog(dialog, ProfilesSimpleInfo())

    fun changeDialogState(dialog: Dialog, isSelected: Boolean) {
        // Deselecting does nothing.
        if (isSelected) selectDialog(dialog)
    }

    fun openDialog(dialog: Dialog, profiles: ProfilesSimpleInfo) {
        // The id is recorded before the callback runs, so the host already sees it through
        // currentDialogId.
        openedDialogId = dialog.id
        callback.onDialogOpen(dialog, profiles)
    }

    /**
     * Choosing does not change the id that currentDialogId returns.
     */
    fun chooseDialog(dialog: Dialog, profiles: ProfilesSimpleInfo) = callback.onDialogChoose(dialog, profiles)

    companion object {
        // Page size, which is also the starting limit.
        const val PAGE = 20
    }
}
