/*
 * Drives the message list of one open conversation: while observing a dialog it listens to engine
 * events, keeps the loaded history, highlight, edit target and read marker in a StateHistory, and
 * pushes that state to a MsgListVc whenever a view exists. Loading runs through two
 * UiQueueTaskExecutors: the primary queue reads and updates the list from the cache, and the
 * network queue refreshes history and participants from the server. Those tasks report back
 * through onHistoryRefreshed, onTaskDone and notifyLoadFailed, which in turn call notifyAndReload.
 * switchDialog or switchDialogAndMsg must start observing before any queue-based call, because the
 * executors are created only there. User actions such as send, edit, delete, pin and mark-as-read
 * become engine commands, and the Disposables they return decide which progress indicators show.
 */
package com.vk.im.ui.components.msg_list

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast

import com.vk.analytics.eventtracking.VkTracker
import com.vk.audio.AudioMsgTrack
import com.vk.core.extensions.removeIf
import com.vk.core.extensions.toArrayList
import com.vk.core.util.toast
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.ImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsDeleteForAllFlagSetCmd
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgAttachCmd
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgDetachCmd
import com.vk.im.engine.commands.etc.AttachCancelUploadCmd
import com.vk.im.engine.commands.etc.NotifyContentVisibleViaBgCmd
import com.vk.im.engine.commands.messages.MsgDeleteCmd
import com.vk.im.engine.commands.messages.MsgEditViaBgCmd
import com.vk.im.engine.commands.messages.MsgMarkAsReadViaBgCmd
import com.vk.im.engine.commands.messages.MsgSendRetryViaBgCmd
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.internal.causation.CauseProducer2
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachCall
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.MsgPermissionHelper
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.R
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.addTo
import com.vk.im.ui.components.disposeOnDestroy
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.common.MsgActionHelper
import com.vk.im.ui.components.msg_list.tasks.AddMsgFromSendEventTask
import com.vk.im.ui.components.msg_list.tasks.LoadHistoryViaCacheTask
import com.vk.im.ui.components.msg_list.tasks.LoadInitCmd
import com.vk.im.ui.components.msg_list.tasks.LoadInitModel
import com.vk.im.ui.components.msg_list.tasks.RefreshHistoryViaNetworkTask
import com.vk.im.ui.components.msg_list.tasks.RefreshParticipantsViaNetworkTask
import com.vk.im.ui.components.msg_list.tasks.UpdateAllViaCacheTask
import com.vk.im.ui.components.msg_list.tasks.UpdateAttachTask
import com.vk.im.ui.components.msg_list.tasks.UpdateMsgViaCacheTask1
import com.vk.im.ui.components.msg_list.tasks.UpdateStickerCmd
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.msg_list.ScrollParams
import com.vk.im.ui.formatters.MsgToTextLoader
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer
import com.vk.im.ui.media.audiomsg.AudioMsgPlayerListener
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audio.AudioPlayerListener
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.reporters.MsgActionReporter
import com.vk.im.ui.reporters.ShareType
import com.vk.im.ui.utils.ui_queue_task.UiQueueTaskExecutor
import com.vk.im.ui.views.span.ImBridgeOnSpanClickListener
import com.vk.im.ui.views.span.ImBridgeOnSpanLongPressListener

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Lives longer than its view: onCreateView and onDestroyView can run many times while one dialog
 * is observed, so every render method first checks whether viewController is present.
 */
class MsgListComponent(config: MsgListComponentConfig) : Component() {

    private val config = config

    /**
     * Passed as the initiator of the engine commands this component submits.
     */
    private val componentTag = "MsgListComponent"

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that builds the
     * component; it is used only for the highlight auto-hide timer.
     */
    private val handler = Handler()
    /**
     * markMsgsVisible feeds this subject, and the pipeline built in startObserving batches what it
     * receives; emissions made while nothing is subscribed are dropped.
     */
    private val visibleMsgsSubject = PublishSubject.create<Msg>()

    /**
     * Both queues are lateinit and are created in startObserving, so any method that submits to
     * them before the first successful start throws UninitializedPropertyAccessException.
     */
    private lateinit var primaryQueueExecutor: UiQueueTaskExecutor
    private lateinit var networkQueueExecutor: UiQueueTaskExecutor

    /**
     * Each of these four holds the running operation of its kind; isActive treats non-null and not
     * disposed as "in progress", which drives the progress views and the re-entry guards.
     */
    private var pinnedMsgAttachDisposable: Disposable? = null
    private var pinnedMsgDetachDisposable: Disposable? = null
    private var msgDeleteDisposable: Disposable? = null
    private var msgDeleteForAllDisposable: Disposable? = null

    /**
     * Holds the visible-messages batching subscription and the copyMsgText loads; stopObserving
     * clears it, which disposes them all.
     */
    private val disposables = CompositeDisposable()

    /**
     * Taken from the engine when observing starts and reset to an empty Member when it stops;
     * renderState hands it to the view.
     */
    private var currentMember = Member()

    private val context: Context = config.launcher.getContext()
    private val activityLauncher = config.launcher

    private val imEngine: ImEngine = config.imEngine
    private val imBridge = config.imBridge
    private val audioPlayer = config.audioPlayer
    private val audioMsgPlayer = config.audioMsgPlayer

    /**
     * Subscription to engine events, delivered on the main scheduler; it exists only between
     * startObserving and stopObserving.
     */
    private var dialogUpdatesDisposable: Disposable? = null

    /**
     * Registered with the player only while observing, so the view's playing indicator stops
     * following the player once observing ends.
     */
    private val audioPlayerListener = object : AudioPlayerListener {
        override fun onStateChanged(player: AudioPlayer) {
            refreshAudioTrack()
        }
    }

    private val audioMsgPlayerListener = object : AudioMsgPlayerListener {
        override fun onStateChanged(player: AudioMsgPlayer) {
            refreshAudioMsgTrack()
        }
    }

    private var viewController: MsgListVc? = null

    /**
     * One instance is reused: startObserving re-attaches it, while stopObserving and onDestroyView
     * detach it so the view no longer calls back.
     */
    private val viewControllerCallback = OnViewControllerCallbackImpl(this)

    /**
     * stateDialogId 0 means no dialog. startMsgId encodes the open target for loadHistoryInit: -1
     * for the default position, -2 for the newest messages, and otherwise a specific message id.
     */
    private var isObserving = false
    private var stateDialogId = 0
    private var startMsgId = -1

    private val stateHistory = StateHistory(config.dialog)

    /**
     * Messages are matched by localId, not by instance, so a newer copy of an already selected
     * message counts as selected.
     */
    private val selectedMsgs = ArrayList<Msg>()

    private var audioMsgCursor = 0L

    private var isAutoScrollEnabled = true

    /**
     * Text selection and copying are both driven by the same allowSelection setting.
     */
    private val isHeaderEnabled = config.showHeaders
    private val isTextSelectable = config.allowSelection
    private val isCopyable = config.allowSelection

    /**
     * Cached here so that a view created later still gets the padding set while no view existed.
     */
    private var listPaddingTop = 0
    private var listPaddingBottom = 0

    /**
     * Read by getMsgActions on each long click, so a change applies to the next action menu.
     */
    private var isReplyAllowed = true
    private var isForwardAllowed = true

    private var callback: MsgListComponentCallback? = null

    /**
     * Wall-clock start of a history load, used by logLoadSpace to log the elapsed milliseconds.
     */
    private var loadStartMillis = 0L

    fun getConfig() = config

    fun getContext() = context

    fun getImEngine() = imEngine

    fun getImBridge() = imBridge

    fun getComponentTag() = componentTag

    fun getViewController() = viewController

    fun isObserving() = isObserving

    fun getStateDialogId() = stateDialogId

    fun getStateHistory() = stateHistory

    fun getCallback() = callback

    fun setCallback(callback: MsgListComponentCallback?) {
        this.callback = callback
    }

    /**
     * Pushes every piece of state to the view in a fixed order and does nothing without a view;
     * renderState also consumes the pending scroll params, so calling this twice restores the
     * scroll position only once.
     */
    fun renderAll() {
        if (viewController != null) {
            renderSelectedMsgs()
            renderState()
            renderScrollOffsets()
            renderAudioTrack()
            renderAudioMsgTrack()
            renderProgressStates()
            renderInputState()
        }
    }

    /**
     * Only messages that exist in the current history, come from a user and are sent reach the
     * callback; taps on other entries are ignored.
     */
    fun onMsgClick(msgId: Int) {
        val msg = stateHistory.findMsgById(msgId)
        if (msg is MsgFromUser && msg.isSent()) {
            callback?.onMsgClick(msg)
        }
    }

    fun hasSelectedMsgs() = selectedMsgs.isNotEmpty()

    fun isSelected(msg: Msg) = selectedMsgs.any { it.localId == msg.localId }

    /**
     * Adding the same localId twice is a no-op. The callback gets a copy of the list, so it cannot
     * change the selection through it.
     */
    fun selectMsg(msg: Msg) {
        if (!isSelected(msg)) {
            selectedMsgs += msg
            renderSelectedMsgs()
            callback?.onMsgSelectionChanged(ArrayList(selectedMsgs))
        }
    }

    fun deselectMsg(msg: Msg) {
        if (isSelected(msg)) {
            // removeAll drops every entry with that localId, not only the first match.
            selectedMsgs.removeAll { it.localId == msg.localId }
            renderSelectedMsgs()
            callback?.onMsgSelectionChanged(ArrayList(selectedMsgs))
        }
    }

    /**
     * Fires the callback only if something was selected, so clearing an empty selection notifies
     * nobody.
     */
    fun clearSelection() {
        if (selectedMsgs.isNotEmpty()) {
            selectedMsgs.clear()
            renderSelectedMsgs()
            callback?.onMsgSelectionChanged(ArrayList(0))
        }
    }

    /**
     * Builds a fresh view controller, applies the cached flags and padding, then renderAll replays
     * the current state (selection, entries, saved scroll, players, progress) into it.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc = MsgListVc(inflater, parent, isTextSelectable, isCopyable)
        this.viewController = vc

        vc.setCallback(viewControllerCallback)
        vc.setLoadingVisible(false)
        vc.setEmptyText(context.getString(R.string.vkim_msg_list_empty))
        vc.setHeaderEnabled(isHeaderEnabled)
        vc.setOnSpanClickListener(ImBridgeOnSpanClickListener)
        vc.setOnSpanLongPressListener(ImBridgeOnSpanLongPressListener)
        vc.setListPaddingTop(listPaddingTop)
        vc.setListPaddingBottom(listPaddingBottom)
        renderAll()

        return viewController!!.getRootView()
    }

    override fun onStart() {
        super.onStart()
        viewController?.onStart()
    }

    override fun onStop() {
        super.onStop()
        viewController?.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Keeps the list's scroll position before the view goes away; the next renderState applies
        // it to the new view and then discards it.
        stateHistory.scrollParams = viewController?.getScrollParams()
        viewController?.setCallback(null)
        viewController?.destroy()
        viewController = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops observing only if observing has started, since stopObserving needs the executors
        // that startObserving creates.
        if (isObserving) {
            stopObserving()
        }
    }

    /** A network task ended: the profiles it brought are shown, and the list may refresh again. */
    fun onTaskDone(caller: Any?) {
        // Resets the pending counter before notifyAndReload so that it can queue the next network
        // refresh; the profile list is pushed to the view again, together with an empty change
        // list.
        stateHistory.pendingCount = 0
        viewController?.setProfiles(stateHistory.profilesInfo.toSimpleInfo())
        viewController?.onProfilesChanged(emptyList())
        notifyAndReload(caller)
    }

    /** A network task failed: no refresh follows until the next change. */
    fun notifyLoadFailed(cause: Any?) {
        stateHistory.pendingCount = 0
    }

    /** A page of history came from the server into the cache: it is read from there into the list. */
    fun onHistoryRefreshed(caller: Any?, since: Weight, direction: Direction, loaded: Boolean) {
        stateHistory.pendingCount = 0
        loadHistoryFromCache(caller, since, direction, false)
    }

    /** An attach's upload went on ([progress] of [total]): its row's ring shows it. */
    fun updateUploadProgress(attachLocalId: Int, progress: Int, total: Int) {
        viewController?.updateUploadProgress(attachLocalId, progress, total)
    }

    /**
     * Reports the upload as complete by passing 1 of 1.
     */
    fun onAttachUploadDone(attachLocalId: Int) = updateUploadProgress(attachLocalId, 1, 1)

    /**
     * Leaves the init or loading state, then lets notifyAndReload decide whether a network refresh
     * or participant reload follows; setIdleState does the same.
     */
    fun setLoadingFinished(caller: Any?) {
        stateHistory.state = StateHistory.State.NONE
        notifyAndReload(caller)
    }

    fun setIdleState(caller: Any?) {
        stateHistory.state = StateHistory.State.NONE
        notifyAndReload(caller)
    }

    /**
     * Always tells the callback whether history exists, then returns while loads are pending. With
     * history it queues a network refresh; without history it reloads participants only when the
     * profile info has expired. For example, after an init load that returned no messages and
     * expired profiles, only the participant task is queued.
     */
    fun notifyAndReload(caller: Any?) {
        callback?.onQuit(stateHistory.hasData())
        if (stateHistory.hasPendingLoads()) {
            return
        }

        if (stateHistory.hasData()) {
            refreshHistoryViaNetwork(caller)
        } else if (stateHistory.profilesInfo.isExpired()) {
            refreshParticipantsViaNetwork(caller)
        }
    }

    /**
     * Runs the reload decision first and then pushes highlight, entries and dialog. scrollToNewest
     * wins over scrollParams, and an exception from the view is logged to the tracker with the
     * dialog, state and queue details instead of being thrown.
     */
    fun notifyStateChanged(caller: Any, scrollToNewest: Boolean = false, scrollParams: ScrollParams? = null) {
        notifyAndReload(caller)
        try {
            val vc = viewController
            if (vc != null) {
                vc.setHighlightMsgId(stateHistory.highlightMsgId)
                vc.setEntries(caller, stateHistory.adapterEntries)
                vc.setDialog(stateHistory.dialogValue.cached)
                if (scrollToNewest) {
                    loadNewerMsgs(caller)
                } else if (scrollParams != null) {
                    vc.applyScrollParams(scrollParams)
                }
            }
        } catch (e: Exception) {
            // Diagnostic text assembled from the current state; it reads primaryQueueExecutor,
            // which exists only after observing has started.
            val message = "\n                Unable to MsgList#notifyStateChanged.\n                HasCredentials: " +
                    imEngine.hasCredentials() +
                    ".\n                IsObserving: " + isObserving +
                    ".\n                DialogId: = " + stateDialogId +
                    ".\n                Dialogs: " + stateHistory.dialogValue +
                    ".\n                State: " + stateHistory.state +
                    ".\n                PendingTasks: " + primaryQueueExecutor.getPendingTasks() +
                    ".\n                ComponentIsViewCreated = " + isAttached() +
                    ".\n                "
            VkTracker.logException(RuntimeException(message, e))
        }
    }

    fun setForwardAllowed(isForwardAllowed: Boolean) {
        this.isForwardAllowed = isForwardAllowed
    }

    fun setReplyAllowed(isReplyAllowed: Boolean) {
        this.isReplyAllowed = isReplyAllowed
    }

    /**
     * Returns early on an unchanged value, so the view is touched only on a real change.
     */
    fun setAutoScrollEnabled(isEnable: Boolean) {
        if (isAutoScrollEnabled == isEnable) {
            return
        }

        isAutoScrollEnabled = isEnable
        renderInputState()
    }

    fun setListPaddingTop(listPaddingTop: Int) {
        this.listPaddingTop = listPaddingTop
        viewController?.setListPaddingTop(listPaddingTop)
    }

    fun setListPaddingBottom(listPaddingBottom: Int) {
        this.listPaddingBottom = listPaddingBottom
        viewController?.setListPaddingBottom(listPaddingBottom)
    }

    /**
     * Stored on the config and read by sendMsg: a new message carries all three values, while an
     * edit carries only ref and refSource.
     */
    fun setReferrer(ref: String, refSource: String, entryPoint: String) {
        config.refId = ref
        config.refSource = refSource
        config.entryPoint = entryPoint
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewController?.onConfigurationChanged()
    }

    /**
     * Throws if a dialog is already observed. Without engine credentials it returns before setting
     * isObserving, so the component stays idle and the executors stay uncreated.
     */
    private fun startObserving(dialogId: Int, startMsgId: Int) {
        if (isObserving) {
            throw IllegalStateException("Already observing dialog #" + this.stateDialogId)
        }

        if (!imEngine.hasCredentials()) {
            return
        }

        // Fresh executors for each observation; stopObserving releases the previous pair.
        primaryQueueExecutor = UiQueueTaskExecutor()
        networkQueueExecutor = UiQueueTaskExecutor()

        dialogUpdatesDisposable = imEngine.observeEvents()
                .observeOn(ImExecutors.getMainScheduler())
                .subscribe(OnEventConsumer(this))

        // Keeps only user messages, gathers them into one-second windows, drops empty windows and
        // sends one visibility command per window; for example three messages shown within the
        // same second go out as one command carrying three messages.
        visibleMsgsSubject
                .filter { it is MsgFromUser }
                .map { it as MsgFromUser }
                .buffer(1, TimeUnit.SECONDS)
                .filter { it.isNotEmpty() }
                .subscribe { visibleMsgs -> imEngine.submit(NotifyContentVisibleViaBgCmd(messages = visibleMsgs)) }
                .addTo(disposables)

        audioPlayer.addListener(audioPlayerListener)
        audioMsgPlayer.addListener(audioMsgPlayerListener)

        isObserving = true
        this.stateDialogId = dialogId
        this.startMsgId = startMsgId
        currentMember = imEngine.currentMember

        stateHistory.reset()

        // The dialog from the config seeds the state only when it is the dialog being opened;
        // otherwise the init load fills it in.
        val dialog = config.dialog
        if (dialog != null && dialog.getId() == dialogId) {
            stateHistory.dialogValue.copyFrom(EntityValue.create(config.dialog))
        }
        // A start message is highlighted only when headers are enabled and the id is positive, so
        // the -1 and -2 markers never highlight anything.
        if (config.showHeaders && startMsgId > 0) {
            stateHistory.highlightMsgId = startMsgId
        }

        // These arrays live in the companion object, so they are shared by every instance; each
        // start and stop wipes them.
        savedScrollOffsets.clear()
        savedScrollPositions.clear()
        clearSelection()
        // Re-attaches the callback that stopObserving detached, in case the view survived the
        // switch.
        viewController?.setCallback(viewControllerCallback)
        renderAll()

        // The initial load runs last, after state, listeners and queues are ready, because its
        // result handler renders into all of them.
        loadHistoryInit(CauseProducer2.create("Init load"))
    }

    /**
     * Keeps the current dialog and start message, so a start message set by loadNewerMsgs or
     * jumpToMsg is used again on restart.
     */
    fun restartObserving() {
        if (isObserving) {
            val dialogId = this.stateDialogId
            val startMsgId = this.startMsgId

            stopObserving()
            startObserving(dialogId, startMsgId)
        }
    }

    /**
     * Only reached while observing, so the executors exist. Running operations are cancelled and
     * subscriptions disposed before the queues are released, then all state is reset and the
     * callback is told there is no data.
     */
    private fun stopObserving() {
        viewController?.setCallback(null)
        audioMsgPlayer.removeListener(audioMsgPlayerListener)
        audioPlayer.removeListener(audioPlayerListener)
        // Also cancels any pending auto-hide and pushes the cleared highlight to the view.
        clearHighlight()

        cancelMsgDelete()
        cancelMsgDeleteForAll()
        dialogUpdatesDisposable?.dispose()
        dialogUpdatesDisposable = null

        disposables.clear()
        primaryQueueExecutor.release()
        networkQueueExecutor.release()

        clearSelection()
        stateDialogId = 0
        startMsgId = 0
        currentMember = Member()
        stateHistory.reset()
        savedScrollOffsets.clear()
        savedScrollPositions.clear()
        callback?.onQuit(false)

        isObserving = false
        renderAll()
    }

    /**
     * Sends only the localIds to the view, sized up front to the selection count.
     */
    private fun renderSelectedMsgs() {
        val vc = viewController ?: return

        val ids = IntArraySet()
        ids.ensureCapacity(selectedMsgs.size)

        for (msg in selectedMsgs) {
            ids.add(msg.localId)
        }

        vc.setSelectedMsgs(ids)
    }

    /**
     * During an init load the entries are cleared so older rows do not show. Otherwise the saved
     * scroll params are applied, and they are discarded in either case, even when there is no
     * view.
     */
    private fun renderState() {
        val vc = viewController
        if (vc != null) {
            vc.setCurrentMember(currentMember)
            vc.setHighlightMsgId(stateHistory.highlightMsgId)
            vc.setDialog(stateHistory.dialogValue.cached)
            vc.setProfiles(stateHistory.profilesInfo.toSimpleInfo())

            if (stateHistory.isInitLoading()) {
                vc.setEntries(null, null)
            } else {
                vc.setEntries(null, stateHistory.adapterEntries)
                vc.applyScrollParams(stateHistory.scrollParams)
            }
        }

        stateHistory.scrollParams = null
    }

    private fun renderScrollOffsets() {
        viewController?.setScrollStates(savedScrollOffsets, savedScrollPositions)
    }

    private fun renderAudioTrack() {
        viewController?.setPlayingAudioTrack(audioPlayer.getCurrentTrack())
    }

    private fun renderAudioMsgTrack() {
        viewController?.setPlayingAudioMsgTrack(audioMsgPlayer.getCurrentTrack())
    }

    fun pauseAudio() {
        audioPlayer.pause()
    }

    fun pauseAudioMsg() {
        audioMsgPlayer.pause()
    }

    fun setAudioVolume(volume: Float) {
        audioPlayer.setVolume(volume)
    }

    fun setAudioMsgVolume(volume: Float) {
        audioMsgPlayer.setVolume(volume)
    }

    /**
     * Replays the progress of operations still running onto a newly created view; the
     * pinned-message indicators get false as their argument.
     */
    private fun renderProgressStates() {
        if (isPinnedMsgAttachInProgress()) {
            viewController?.showPinnedMsgAttachProgress(false)
        }

        if (isPinnedMsgDetachInProgress()) {
            viewController?.showPinnedMsgDetachProgress(false)
        }

        if (isMsgDeleteInProgress()) {
            viewController?.showDeleteProgress()
        }

        if (isMsgDeleteForAllInProgress()) {
            viewController?.showDeleteForAllProgress()
        }
    }

    /**
     * Always leaves input unlocked; only the auto-scroll flag varies.
     */
    private fun renderInputState() {
        val vc = viewController ?: return

        vc.setAutoScrollEnabled(isAutoScrollEnabled)
        vc.setInputLocked(false)
    }

    private fun isActive(disposable: Disposable?): Boolean {
        return disposable != null && !disposable.isDisposed
    }

    //region Pinned Msg
    fun isPinnedMsgAttachInProgress() = isActive(pinnedMsgAttachDisposable)

    /**
     * Ignored while not observing or while an attach is already running; the progress is shown
     * before the command is submitted, and both outcomes hide it again.
     */
    fun startPinnedMsgAttach(msg: Msg) {
        if (!isObserving || isPinnedMsgAttachInProgress()) {
            return
        }

        viewController?.showPinnedMsgAttachProgress(true)

        val cmd = DialogsPinnedMsgAttachCmd(stateDialogId, msg.localId, false, componentTag)
        val single = imEngine.submitSingle(this, cmd)
        pinnedMsgAttachDisposable = single.subscribe(::onPinnedMsgAttachSuccess, ::onPinnedMsgAttachError)
    }

    private fun onPinnedMsgAttachSuccess(result: Boolean) {
        viewController?.hidePinnedMsgAttachProgress()
    }

    private fun onPinnedMsgAttachError(e: Throwable) {
        viewController?.hidePinnedMsgAttachProgress()
        logger.error(e)
        viewController?.showError(e)
    }

    /**
     * Nulls the field after disposing it, so isPinnedMsgAttachInProgress reports false at once.
     */
    fun cancelPinnedMsgAttach() {
        pinnedMsgAttachDisposable?.dispose()
        pinnedMsgAttachDisposable = null
    }

    fun isPinnedMsgDetachInProgress() = isActive(pinnedMsgDetachDisposable)

    /**
     * Ignored while not observing or while a pinned-message attach is running; otherwise it shows
     * the detach progress and submits the detach command.
     */
    fun startPinnedMsgDetach() {
        if (!isObserving || isPinnedMsgAttachInProgress()) {
            return
        }

        viewController?.showPinnedMsgDetachProgress(true)

        val cmd = DialogsPinnedMsgDetachCmd(stateDialogId, false, componentTag)
        val single = imEngine.submitSingle(this, cmd)
        pinnedMsgDetachDisposable = single.subscribe(::onPinnedMsgDetachSuccess, ::onPinnedMsgDetachError)
    }

    private fun onPinnedMsgDetachSuccess(result: Boolean) {
        viewController?.hidePinnedMsgDetachProgress()
    }

    private fun onPinnedMsgDetachError(e: Throwable) {
        viewController?.hidePinnedMsgDetachProgress()
        logger.error(e)
        viewController?.showError(e)
    }

    fun cancelPinnedMsgDetach() {
        pinnedMsgDetachDisposable?.dispose()
        pinnedMsgDetachDisposable = null
    }

    //endregion

    private fun clearHighlight() {
        // Cancels only the callbacks posted with handlerToken, that is, a pending auto-hide of the
        // highlight.
        handler.removeCallbacksAndMessages(handlerToken)
        stateHistory.highlightMsgId = -1
        notifyStateChanged(CauseProducer2.create("highlightMsg"))
    }

    private fun applyHighlight(msgLocalId: Int) {
        stateHistory.highlightMsgId = msgLocalId
        notifyStateChanged(CauseProducer2.create("highlightMsg"))
    }

    /**
     * Подсветка сообщения, при autoHide она снимается через 5 секунд
     */
    fun highlightMsg(msgLocalId: Int, autoHide: Boolean) {
        // Asking again for the highlighted id returns here and does not re-arm the timer. A
        // different id cancels any earlier timer first, so only the latest highlight can be
        // cleared automatically.
        if (stateHistory.highlightMsgId == msgLocalId) {
            return
        }

        applyHighlight(msgLocalId)
        handler.removeCallbacksAndMessages(handlerToken)
        if (autoHide) {
            // Uses uptime, so the delay measures time the device is awake, 5000 ms after the call.
            handler.postAtTime({ clearHighlight() }, handlerToken, SystemClock.uptimeMillis() + 5000L)
        }
    }

    //region Msg Delete
    fun isMsgDeleteInProgress() = isActive(msgDeleteDisposable)

    /**
     * Disposes the running delete and nulls the field through hideDeleteProgress, which lets
     * deleteMsg start again.
     */
    fun cancelMsgDelete() {
        msgDeleteDisposable?.dispose()
        hideDeleteProgress()
    }

    /**
     * Updates the local flag and also persists it through an engine command;
     * setDeleteForAllLocally changes only the local flag.
     */
    fun setDeleteForAll(deleteForAll: Boolean) {
        stateHistory.deleteForAll = deleteForAll
        imEngine.submit(DialogsDeleteForAllFlagSetCmd(deleteForAll, componentTag))
    }

    fun setDeleteForAllLocally(deleteForAll: Boolean) {
        stateHistory.deleteForAll = deleteForAll
    }

    private fun showDeleteProgress() {
        viewController?.showDeleteProgress()
    }

    private fun hideDeleteProgress() {
        viewController?.hideDeleteProgress()
        msgDeleteDisposable = null
    }

    fun isMsgDeleteForAllInProgress() = isActive(msgDeleteForAllDisposable)

    fun cancelMsgDeleteForAll() {
        msgDeleteForAllDisposable?.dispose()
        hideDeleteForAllProgress()
    }

    private fun showDeleteForAllProgress() {
        viewController?.showDeleteForAllProgress()
    }

    private fun hideDeleteForAllProgress() {
        viewController?.hideDeleteForAllProgress()
        msgDeleteForAllDisposable = null
    }

    /**
     * After a delete, the whole list is re-read from the cache, with the delete command as the
     * cause.
     */
    private fun onMsgDeleteSuccess(caller: Any?) {
        refreshAllViaCache(caller)
    }

    private fun onMsgDeleteForAllSuccess(caller: Any?) {
        refreshAllViaCache(caller)
    }

    private fun onMsgDeleteError(e: Throwable) {
        logger.error(e)
        viewController?.showError(e)
    }

    private fun onMsgDeleteForAllError(e: Throwable) {
        logger.error(e)
        viewController?.showError(e)
    }

    //endregion

    //region Marks
    /**
     * Запуск замера скорости загрузки истории
     */
    fun markLoadStart() {
        // Uses wall-clock time, so clock changes between start and log affect the logged duration.
        loadStartMillis = System.currentTimeMillis()
    }

    /**
     * Логгирование времени загрузки истории
     */
    fun logLoadSpace() {
        val nowMillis = System.currentTimeMillis()
        logger.info("LoadSpace: " + (nowMillis - loadStartMillis) + "ms")
    }

    /**
     * Ends edit mode by clearing both the edit target and the highlight that startMsgEdit set.
     */
    fun onMsgEditDone() {
        stateHistory.editMsgId = -1
        stateHistory.highlightMsgId = -1

        notifyStateChanged(CauseProducer2.create("Msg edit done"))
    }

    /**
     * True only for a stored scroll position above zero; zero counts as no pending scroll.
     */
    fun hasPendingScroll(): Boolean {
        return stateHistory.scrollPosition > 0
    }

    /**
     * Marks the message as being edited and highlights it, with no auto-hide timer, until
     * onMsgEditDone clears it.
     */
    fun startMsgEdit(msg: MsgFromUser) {
        stateHistory.editMsgId = msg.localId
        stateHistory.highlightMsgId = msg.localId
        notifyStateChanged(CauseProducer2.create("Msg edit"))
    }
    //endregion

    /**
     * Чтобы включить подписку или переключить диалог
     */
    fun switchDialog(dialogId: Int) {
        // -1 asks for the default open position rather than a specific message.
        switchDialogAndMsg(dialogId, -1)
    }

    /**
     * Чтобы включить подписку или переключить диалог
     */
    fun switchDialogAndMsg(dialogId: Int, startMsgId: Int) {
        // Returns only when both the dialog and the start message are unchanged; the same dialog
        // with a new start message is restarted. A zero dialog id only stops observing, which is
        // how the list is switched off.
        val isSameDialog = this.stateDialogId == dialogId
        val isSameLocalVisibleId = this.startMsgId == startMsgId
        if (isSameDialog && isSameLocalVisibleId) {
            return
        }

        if (isObserving) {
            stopObserving()
        }

        if (MsgListIdUtils.isNotZero(dialogId)) {
            startObserving(dialogId, startMsgId)
        }
    }

    /**
     * Запомнить состояние скроллинга к конкретной позиции в диалоге
     */
    fun saveScrollState(dialogId: Int, localVisibleId: Int, offset: Int) {
        // Stored per dialog id and ignored while not observing; because start and stop clear the
        // arrays, a saved state lasts only within the current observation.
        if (!isObserving) {
            return
        }

        savedScrollOffsets.put(dialogId, localVisibleId)
        savedScrollPositions.put(dialogId, offset)

        viewController?.onScrollStateSaved(dialogId)
    }

    /**
     * Убрать запомненное состояние для диалога
     */
    fun removeScrollState(dialogId: Int) {
        if (!isObserving) {
            return
        }

        savedScrollOffsets.delete(dialogId)
        savedScrollPositions.delete(dialogId)

        viewController?.onScrollStateRemoved(dialogId)
    }

    fun findMsgView(msgLocalId: Int): View? {
        return viewController?.findMsgView(msgLocalId)
    }

    /**
     * Подгрузка новых сообщений
     */
    fun loadNewerMsgs(caller: Any?) {
        // Sets the newest-messages marker (-2) before deciding. When newer history exists beyond
        // what is loaded, the list is reloaded at the newest message; otherwise the loaded list
        // just scrolls to its end. The marker stays set, so a later restart also opens at the
        // newest message.
        if (!isObserving || stateHistory.isInitLoading()) {
            return
        }

        val hasHistoryAfter = stateHistory.history.hasHistoryAfter
        startMsgId = -2
        if (hasHistoryAfter) {
            loadHistoryInit(caller)
        } else {
            viewController?.scrollToLast()
        }
    }

    /**
     * Прыжок на сообщение
     */
    fun jumpToMsg(localVisibleId: Int) {
        if (!isObserving || stateHistory.isInitLoading()) {
            return
        }

        // A message already in the loaded history is scrolled to directly; otherwise it becomes
        // the start message and the whole list is reloaded around it.
        if (!isMsgCached(localVisibleId)) {
            startMsgId = localVisibleId
            loadHistoryInit(this)
        } else {
            viewController?.scrollToMsg(localVisibleId)
        }
    }

    fun isMsgCached(msgLocalId: Int): Boolean {
        return stateHistory.history.containsMsg(msgLocalId)
    }

    /**
     * Прыжок в диалоге на самое новое сообщение или к непрочитанному.
     */
    fun loadMsgsAroundFocus(caller: Any?) {
        if (!isObserving || stateHistory.isInitLoading()) {
            return
        }

        // -1 means the first unread message is not in the adapter or there is no view.
        val focusPositionInAdapter = viewController?.findPosition(stateHistory.firstUnreadId) ?: -1
        // Unread and present below the top goes to the newest messages; unread but not loaded
        // jumps to it. Everything else, including no unread or a position of exactly 0, also goes
        // to the newest messages.
        if (stateHistory.hasUnread() && focusPositionInAdapter > 0) {
            loadNewerMsgs(caller)
        } else if (stateHistory.hasUnread() && focusPositionInAdapter < 0) {
            jumpToMsg(stateHistory.firstUnreadId)
        } else {
            loadNewerMsgs(caller)
        }
    }

    /**
     * An empty list queues nothing.
     */
    fun addMsgsFromSend(caller: Any?, msgList: List<Msg>) {
        if (msgList.isNotEmpty()) {
            primaryQueueExecutor.submit(caller, AddMsgFromSendEventTask(this, msgList))
        }
    }

    fun updateSticker(msg: Msg, sticker: Sticker) {
        imEngine.submit(UpdateStickerCmd(msg, sticker, componentTag))
    }

    /**
     * Whitespace-only text counts as empty, so a message needs non-blank text, an attach or a
     * forwarded message.
     */
    private fun isMsgNotEmpty(text: String, attachList: List<Attach>, fwdMsgVkIds: IntSet): Boolean {
        return !text.isBlank() || attachList.isNotEmpty() || fwdMsgVkIds.isNotEmpty()
    }

    /**
     * Tied to the component lifetime. Errors become a generic toast (on the main thread), and the
     * consumer gets success only.
     */
    private fun submitUserCmd(cmd: ImEngineCmd<*>, consumer: Consumer<Any>, onDispose: Action) {
        // Mapped to Any so one consumer type fits every command; the error consumer shows only a
        // toast, so the caller's consumer sees success only.
        imEngine.submitSingle(CauseProducer2.create("User send"), cmd).map { it as Any }.observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(onDispose)
                .subscribe(consumer, Consumer<Throwable> { context.toast(R.string.vkim_error_internal, Toast.LENGTH_SHORT) })
                .disposeOnDestroy(this)
    }

    /**
     * Отправка нового или редактирование существующего сообщения.
     */
    fun sendMsg(msgLocalId: Int, text: String, payload: String, attachList: List<Attach>,
                fwdMsgVkIds: IntSet, linkUrl: Int?, source: MsgSendSource, consumer: Consumer<Any>,
                onDispose: Action) {
        // An empty message returns here without calling the consumer or onDispose.
        if (!isMsgNotEmpty(text, attachList, fwdMsgVkIds)) {
            return
        }

        // A localId of zero or below sends a new message and a positive one edits that message;
        // the edit command carries neither payload, send source nor entry point.
        val cmd: ImEngineCmd<*> = if (msgLocalId <= 0) {
            MsgSendViaBgCmd(stateDialogId, text, source, payload, config.refId, config.refSource, config.entryPoint, attachList, fwdMsgVkIds, linkUrl)
        } else {
            MsgEditViaBgCmd(stateDialogId, msgLocalId, text, config.refId, config.refSource, attachList, fwdMsgVkIds, linkUrl)
        }

        submitUserCmd(cmd, consumer, onDispose)
        // Reported as soon as the command is submitted, not when sending succeeds.
        msgSendReporter.onMsgSend(stateDialogId)
    }

    fun retrySendMsg(msgLocalId: Int) {
        imEngine.submit(MsgSendRetryViaBgCmd(msgLocalId, stateDialogId))
    }

    /**
     * Initialized in declaration order during construction; imEngine is declared above, so it is
     * already set here.
     */
    private val msgSendReporter = imEngine.environment.reporters.msgSendReporter

    fun markMsgAsRead(msg: Msg?) {
        // Only synced messages are considered, and nothing is marked while not observing.
        if (!isObserving || msg == null || !msg.isSynced()) {
            return
        }

        // Falls back to an empty Dialog when none is cached, so the checks below still have a
        // dialog to read.
        val dialog = stateHistory.dialogValue.cached ?: Dialog()
        if (msg.isIncoming() && msg.isUnread(dialog) && msg.isSent() && msg.getVkId() > stateHistory.lastReadMsgId
                && dialog.getPermissions().isReadAllowed()) {
            // The marker moves forward before the command is sent, so later calls for the same or
            // older messages are skipped; for example with a marker of 100, message 105 is marked
            // and sets it to 105, after which 103 is ignored.
            stateHistory.lastReadMsgId = msg.getVkId()
            imEngine.submit(MsgMarkAsReadViaBgCmd(stateDialogId, msg.getVkId(), componentTag))
        }
    }

    /**
     * Удаление сообщения у всех собеседников.
     */
    fun deleteMsgForAll(msgLocalId: Int?) {
        // The guard checks for null rather than isActive, because the success and error paths both
        // null the field through hideDeleteForAllProgress.
        if (!isObserving || msgDeleteForAllDisposable != null) {
            return
        }

        showDeleteForAllProgress()

        val msgIds = IntCollectionUtils.single(msgLocalId)
        val cmd = MsgDeleteCmd(stateDialogId, msgIds, isForAll = true, autoRestore = false, initiator = componentTag)
        val single = imEngine.submitSingle(this, cmd)
        // On success the list is refreshed from the cache before the progress is hidden; on error
        // the progress is hidden before the error is shown.
        msgDeleteForAllDisposable = single.subscribe({
            onMsgDeleteForAllSuccess(cmd)
            hideDeleteForAllProgress()
        }, {
            hideDeleteForAllProgress()
            onMsgDeleteForAllError(it)
        })
    }

    /**
     * Удаление сообщения для себя
     */
    fun deleteMsg(msgLocalId: Int, spam: Boolean) {
        // Same flow as deleteMsgForAll but deletes only for the current user, with the spam flag
        // passed through.
        if (!isObserving || msgDeleteDisposable != null) {
            return
        }

        showDeleteProgress()

        val msgIds = IntCollectionUtils.single(msgLocalId)
        val cmd = MsgDeleteCmd(stateDialogId, msgIds, isSpam = spam, autoRestore = false, initiator = componentTag)
        msgDeleteDisposable = imEngine.submitSingle(this, cmd).subscribe({
            onMsgDeleteSuccess(cmd)
            hideDeleteProgress()
        }, {
            hideDeleteProgress()
            onMsgDeleteError(it)
        })
    }

    fun cancelAttachUpload(attach: Attach) {
        imEngine.submit(AttachCancelUploadCmd(attach))
    }

    fun onDialogsUpdated(dialogs: EntityIntMap<Dialog>) {
        // Updates during the init load are skipped, as are maps that do not contain this dialog;
        // the init result sets the dialog anyway.
        if (stateHistory.isInitLoading() || dialogs.isMissing(stateDialogId)) {
            return
        }

        // The state is updated first, so notifyAndReload and the view both see the new dialog.
        stateHistory.dialogValue.copyFrom(dialogs.getValue(stateDialogId))    // обновление состояния диалога в истории
        notifyAndReload(this)

        viewController?.setDialog(stateHistory.dialogValue.cached)
    }

    fun onProfilesUpdated(profiles: ProfilesInfo) {
        if (stateHistory.isInitLoading()) {
            return
        }

        // When the merge gives an empty result, nothing is reloaded or re-rendered.
        val user = stateHistory.profilesInfo.merge(profiles)
        if (user.isEmpty()) {
            return
        }

        notifyAndReload(this)

        // The view gets the merged result, so it can update just the rows whose profiles changed.
        viewController?.onProfilesChanged(user)
    }

    fun onAttachClick(msg: Msg, holder: WithUserContent, attach: Attach) {
        callback?.onMsgAttachClick(msg, holder, attach)
    }

    fun onNestedMsgClick(nestedMsg: NestedMsg) {
        callback?.onNestedMsgClick(nestedMsg, stateHistory.profilesInfo.copy())
    }

    fun toggleAudioPlayback(holder: WithUserContent, attach: AttachAudio) {
        // Tapping the playing track (matched by id) pauses or resumes it; any other track starts a
        // playlist of the holder's audio attaches, beginning at the tapped one.
        val playerAttach = audioPlayer.getCurrentTrack()
        if (playerAttach != null && playerAttach.id == attach.id) {
            audioPlayer.togglePause()
        } else {
            val audios = holder.getAttaches(AttachAudio::class.java, true)
            audioPlayer.play(audios.map { AudioTrack(it) }, AudioTrack(attach))
        }
    }

    private fun refreshAudioTrack() {
        renderAudioTrack()
    }

    /**
     * Copies the attach's owner, id, duration, waveform, local file and both remote links into a
     * track for the voice message player.
     */
    private fun toAudioMsgTrack(attach: AttachAudioMsg): AudioMsgTrack {
        return AudioMsgTrack(attach.getOwnerId(), attach.id, attach.getDuration(), attach.getWaveForm(),
                attach.getLocalFileUri(), attach.getLinkOgg(), attach.getLinkMp3())
    }

    private fun toAudioMsgTracks(attaches: List<AttachAudioMsg>): List<AudioMsgTrack> {
        return attaches.map { toAudioMsgTrack(it) }
    }

    fun playAudioMsgs(holder: WithUserContent, attach: AttachAudioMsg) {
        if (holder is MsgFromUser) {
            // For a user message, voice messages from nearby messages in the history, within the
            // four-hour window, are queued together; otherwise only the holder's own voice
            // messages play.
            val msgs = stateHistory.findAudioSiblings(attach, historyMaxAgeMillis)
            val attaches = ArrayList<AttachAudioMsg>()
            for (msg in msgs) {
                msg.collectAttaches(AttachAudioMsg::class.java, false, attaches)
            }
            if (attaches.isNotEmpty()) {
                audioMsgPlayer.play(toAudioMsgTracks(attaches), toAudioMsgTrack(attach))
                // attaches can only be non-empty when msgs is non-empty, so last() always has an
                // element here; the cursor takes the time of the last sibling message.
                audioMsgCursor = msgs.last().time
            }
        } else {
            val attaches = holder.getAttaches(AttachAudioMsg::class.java, true)
            if (attaches.isNotEmpty()) {
                audioMsgPlayer.play(toAudioMsgTracks(attaches), toAudioMsgTrack(attach))
                audioMsgCursor = 0
            }
        }
    }

    private fun refreshAudioMsgTrack() {
        renderAudioMsgTrack()
    }

    /**
     * Ignored while not observing, which also keeps the lateinit queue from being touched too
     * early.
     */
    fun updateAttach(caller: Any?, attach: Attach) {
        if (!isObserving) {
            return
        }

        primaryQueueExecutor.submit(caller, UpdateAttachTask(this, attach))
    }

    fun loadHistoryMore(caller: Any?, direction: Direction) {
        logger.debug("loadHistoryMore $direction, isLoadInit - ${stateHistory.isInitLoading()}, isLoadMore - ${stateHistory.isMoreLoading()}, isFull - ${stateHistory.history.isFull()}")

        // No paging during an init or another paging load, or once the history is full.
        if (stateHistory.isInitLoading() || stateHistory.isMoreLoading() || stateHistory.history.isFull()) {
            return
        }

        val isAcceptLoadMore: Boolean
        var isAcceptLoadSpace: Boolean
        val weight: Weight

        // Any direction other than AFTER is treated as paging toward older messages.
        if (direction != Direction.AFTER) {
            isAcceptLoadMore = stateHistory.history.hasHistoryBeforeCached
            isAcceptLoadSpace = stateHistory.history.hasHistoryBefore
            isAcceptLoadSpace = isAcceptLoadSpace and !stateHistory.hasPendingLoads()
            weight = stateHistory.getWeightBefore()
        } else {
            isAcceptLoadMore = stateHistory.history.hasHistoryAfterCached
            isAcceptLoadSpace = stateHistory.history.hasHistoryAfter
            isAcceptLoadSpace = isAcceptLoadSpace and !stateHistory.hasPendingLoads()
            weight = stateHistory.getWeightAfter()
        }
        logger.debug("loadHistoryMore $direction, isAcceptLoadMore - $isAcceptLoadMore, isAcceptLoadSpace - $isAcceptLoadSpace")

        // The cache is tried first; the network is used only when the cache has nothing more in
        // that direction, the server still has more and no load is pending. For example, with no
        // older cached messages but more on the server and no pending load, a network task is
        // queued and the load timer started.
        if (isAcceptLoadMore) {
            loadHistoryFromCache(caller, weight, direction, false)
        } else if (isAcceptLoadSpace) {
            markLoadStart()
            networkQueueExecutor.submit(caller, RefreshHistoryViaNetworkTask(this, weight, direction))
        }
    }

    fun loadHistoryFromCache(caller: Any?, sinceWeight: Weight, direction: Direction, scrollToNewerMsgs: Boolean) {
        primaryQueueExecutor.submit(caller, LoadHistoryViaCacheTask(this, sinceWeight, direction, scrollToNewerMsgs))
    }

    fun loadHistoryInit(caller: Any?) {
        // Cancels every queued cache and network task so that results from the previous position
        // cannot land in the new list, then renders the INIT state, which empties the entries.
        primaryQueueExecutor.cancelAll()
        networkQueueExecutor.cancelAll()
        stateHistory.state = StateHistory.State.INIT
        renderAll()

        // Without credentials the state stays INIT and no load is issued.
        if (imEngine.hasCredentials()) {
            // -2 означает переход к самым новым сообщениям
            val msgId = if (MsgListIdUtils.isNonNegative(startMsgId)) {
                startMsgId
            } else if (-2 == startMsgId) {
                Int.MAX_VALUE
            } else {
                -1
            }
            val cmd = LoadInitCmd(stateDialogId, msgId, config.msgLimit, componentTag)
            imEngine.submitBlocking(caller, cmd, ::onLoadInitSuccess, ::onLoadInitError)
                    .disposeOnDestroy(this)
        }
    }

    private fun onLoadInitSuccess(r: LoadInitModel) {
        // The result must contain the observed dialog; a missing entry throws here.
        val dialog = r.dialogs.get(stateDialogId)!!
        val readTillMsgId = dialog.readTillMsgVkId
        val targetMsgId = r.openAtMsgVkId

        stateHistory.dialogValue.copyFrom(r.dialogs.getValue(stateDialogId))
        stateHistory.history.set(r.history)
        stateHistory.adapterEntries = r.entryList
        stateHistory.updateProfiles(r.profilesInfo)
        stateHistory.deleteForAll = r.deleteForAllChecked
        // Both read markers start at the dialog's read-till id, so markMsgAsRead only sends newer
        // messages.
        stateHistory.readTill = readTillMsgId
        stateHistory.lastReadMsgId = readTillMsgId
        stateHistory.scrollParams = null
        // Leaving INIT happens before rendering, so renderAll shows the loaded entries rather than
        // the empty init list; setIdleState may also queue the first network refresh.
        setIdleState(this)
        renderAll()
        notifyStateChanged(this)
        notifyContentVisible(r.history.list)

        val vc = viewController
        if (vc != null) {
            // Scroll target: an explicit message when the result names one, the bottom for -2, the
            // first unread when the dialog has unread messages, and otherwise the bottom.
            if (MsgListIdUtils.isNonNegative(targetMsgId)) {
                vc.scrollToMsg(targetMsgId)
            } else if (targetMsgId == -2) {
                vc.scrollToBottom()
            } else if (dialog.hasUnread()) {
                vc.scrollToUnread()
            } else {
                vc.scrollToBottom()
            }
        }
    }

    private fun onLoadInitError(e: Throwable) {
        logger.error(e)
        viewController?.showError(e)
        // Returning to idle with an error cause lets notifyAndReload run and the list leave its
        // loading state.
        setIdleState(CauseProducer2.createWithError(this, e))
    }

    private fun refreshHistoryViaNetwork(caller: Any?) {
        // Nothing is queued when the state cannot build load parameters.
        val since = stateHistory.buildLoadParams() ?: return

        networkQueueExecutor.submit(caller, RefreshHistoryViaNetworkTask(this, since.weight, since.direction))
    }

    /**
     * Перечитка сообщений из кэша
     */
    fun refreshAllViaCache(caller: Any?) {
        primaryQueueExecutor.submit(caller, UpdateAllViaCacheTask(this))
    }

    private fun refreshParticipantsViaNetwork(caller: Any?) {
        // Nothing is queued when there are no profile ids to refresh.
        val profileIds = stateHistory.getProfilesIds() ?: return
        networkQueueExecutor.submit(caller, RefreshParticipantsViaNetworkTask(this, profileIds))
    }

    /**
     * updateMsgs and reloadMsgs queue the same task and differ only in the boolean flag they pass;
     * an empty id collection queues nothing.
     */
    fun updateMsgs(caller: Any?, msgIds: IntCollection) {
        if (msgIds.isNotEmpty()) {
            primaryQueueExecutor.submit(caller, UpdateMsgViaCacheTask1(this, msgIds, false))
        }
    }

    fun reloadMsgs(caller: Any?, msgIds: IntCollection) {
        if (msgIds.isNotEmpty()) {
            primaryQueueExecutor.submit(caller, UpdateMsgViaCacheTask1(this, msgIds, true))
        }
    }

    /**
     * Goes through the batched pipeline, which forwards only user messages and only while
     * observing.
     */
    fun markMsgsVisible(msgs: Collection<Msg>) {
        for (msg in msgs) {
            visibleMsgsSubject.onNext(msg)
        }
    }

    /**
     * Sends one command at once with every message given, of any type, without the one-second
     * batching of markMsgsVisible.
     */
    fun notifyContentVisible(msgs: List<Msg>) {
        if (msgs.isNotEmpty()) {
            imEngine.submit(NotifyContentVisibleViaBgCmd(messages = msgs.toArrayList()))
        }
    }

    private fun canEditMsgs(): Boolean {
        return callback?.canEditMsgs() == true
    }

    private fun getMsgActions(msg: Msg): List<MsgAction> {
        val dialog = stateHistory.dialogValue.cached

        val msgs = listOf(msg)
        val isChannel = dialog?.getChatSettings()?.isChannel() ?: false

        // The cast requires the helper to return a mutable list, since actions are removed from it
        // in place.
        val msgActions = MsgActionHelper.getActions(imEngine, dialog, msgs)
                as MutableList<MsgAction>

        // Reply and forward follow the component flags, copy needs a user message, edit needs the
        // callback's consent, and delete and spam are removed in read-only dialogs and in
        // channels.
        msgActions.removeIf(MsgAction.REPLY, !isReplyAllowed)
        msgActions.removeIf(MsgAction.FORWARD, !isForwardAllowed)
        msgActions.removeIf(MsgAction.COPY, msg !is MsgFromUser)
        msgActions.removeIf(MsgAction.EDIT, !canEditMsgs())
        msgActions.removeIf(MsgAction.DELETE, stateHistory.isReadOnly() || isChannel)
        msgActions.removeIf(MsgAction.SPAM, stateHistory.isReadOnly() || isChannel)

        return msgActions
    }

    fun onMsgLongClick(msg: Msg) {
        val msgActions = getMsgActions(msg)
        // "Allowed" here is the edit permission check, computed with the engine's time provider
        // for this single message.
        val isAllowed = isMsgAllowed(msg)
        viewController?.showMsgActions(msg, msgActions, isAllowed, stateHistory.profilesInfo.toSimpleInfo())
    }

    fun showMsgPopup(msg: Msg, callback: () -> Unit) {
        viewController?.showMsgPopup(msg, isMsgAllowed(msg), stateHistory.profilesInfo.toSimpleInfo(), callback)
    }

    fun isMsgAllowed(msg: Msg): Boolean {
        return MsgPermissionHelper.canEdit(imEngine.getTimeProvider(), stateHistory.dialogValue.cached, listOf(msg))
    }

    fun isCopyableMsg(msg: Msg): Boolean {
        // User messages holding a call attach are not copyable.
        return msg is MsgFromUser && !msg.hasAttach(AttachCall::class.java, true)
    }

    fun forwardMsg(msgLocalId: Int, type: ShareType) {
        val msg = stateHistory.findMsgById(msgLocalId)
        // Only sent user messages found in the current history can be forwarded; the share is
        // reported after the forward screen is opened.
        if (msg is MsgFromUser && msg.isSent()) {
            imBridge.getForwarder().openForward(activityLauncher, imBridge.getForwarder().createForwardData(listOf(msg)))
            MsgActionReporter.onShare(type)
        }
    }

    fun copyMsgText(msgLocalId: Int) {
        // The text is built on the IO scheduler and put on the clipboard on the main thread; the
        // subscription joins disposables, so stopObserving cancels an unfinished copy.
        val disposable = MsgToTextLoader.load(context, imEngine, msgLocalId)
                .subscribeOn(ImExecutors.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ text ->
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
                }, { e ->
                    logger.error(e)
                    viewController?.showError(e)
                })

        disposables.add(disposable)
    }


    companion object {
        /**
         * Throws at class initialization if the factory returns null.
         */
        val logger: ImLogger = ImLoggerFactory.create(MsgListComponent::class.java)!!

        /**
         * Four hours, 14,400,000 ms: the window playAudioMsgs passes when collecting neighbouring
         * voice messages.
         */
        private val historyMaxAgeMillis = TimeUnit.HOURS.toMillis(4)
        private val historyRecentAgeMillis = TimeUnit.HOURS.toMillis(2)

        /**
         * Token that tags the highlight auto-hide callbacks, so they can be removed without
         * touching other messages on the handler.
         */
        private val handlerToken = Any()

        /**
         * Companion-level, so one pair serves every instance in the process; entries are keyed by
         * dialog id.
         */
        private val savedScrollOffsets = SparseIntArray()
        private val savedScrollPositions = SparseIntArray()
    }
}
