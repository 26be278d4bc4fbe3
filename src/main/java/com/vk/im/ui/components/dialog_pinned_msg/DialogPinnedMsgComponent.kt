package com.vk.im.ui.components.dialog_pinned_msg

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.extensions.RxExt2
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgChangeVisibilityCmd
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgDetachCmd
import com.vk.im.engine.commands.etc.NotifyContentVisibleViaBgCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.dialog_pinned_msg.a.LoadAllByActualCmd
import com.vk.im.ui.components.dialog_pinned_msg.a.LoadAllByCacheCmd
import com.vk.im.ui.components.dialog_pinned_msg.a.LoadInitCmd
import com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg.DialogPinnedMsgVc
import com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg.DialogPinnedMsgVcCallback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Компонент для отображения закрепленного в диалоге сообщения
 */
class DialogPinnedMsgComponent(
    private val context: Context,
    private val imEngine: ImEngine
) : Component() {

    private val disposables = CompositeDisposable()

    private var state = State(DialogExt(0))
    private var view: DialogPinnedMsgVc? = null
    private var detachDisposable: Disposable? = null

    // Callbacks
    private var callback: DialogPinnedMsgComponentCallback? = null

    //
    // Public methods
    //

    fun isLoadingPinnedMsg() = state.initLoading && state.dialogExt.isExpired

    /**
     * @return закрепленное сообщение диалога или null, если его нет
     */
    fun getPinnedMsg(): PinnedMsg? {
        return state.pinnedMsg
    }

    /**
     * @return true, если в данном диалоге закрепленное сообщение отображается,
     * иначе false, если в данном диалоге закрепленное сообщение есть, но оно открепленное
     */
    fun isPinnedMsgAttached(): Boolean {
        return state.isPinnedMsgAttached
    }

    /**
     * @return true, когда процесс открепления сообщения активен
     * (открепление выполняется или ожидает submit)
     */
    fun isDetachActive(): Boolean {
        return isDetachProgress() || isDetachSubmitActive()
    }

    /**
     * ImEngine вызовет этот метод после сброса и полной инвалидации данных
     */
    fun onInvalidate() {
        // Before the first startWithDialog there is no dialog to restart, so the call is ignored.
        if (!isStateInitialized()) return

        // Получить текущий dialogExt
        val dialogExt = state.dialogExt

        // Сбросить состояние
        resetState()

        // Запустить заново с текущим диалогом
        startWithDialog(dialogExt)
    }

    /**
     * ImEngine вызовет этот метод, когда кэш изменит данные и нам нужно будет их перезагрузить
     */
    fun onCacheInvalidate() {
        // This returns early while the initial load is running; its result will already reflect
        // the cache.
        if (state.initLoading) return

        // Загружаем все заново, принудительно из кэша
        val cmd = LoadAllByCacheCmd(state.dialogId, TAG)
        val disposable = imEngine.submitWithCancel(cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onUpdateAllByCacheSuccess(it) },
                { onUpdateAllByCacheError(it) }
            )
        // Joined to the shared set so that resetState cancels it along with the other loads when
        // the dialog changes or the component stops.
        RxExt2.a(disposable, disposables)
    }

    /**
     * @return true, когда режим открепления активирован, а запрос еще не отправлен
     *
     * @see setDetachMode
     */
    fun isDetachProgress(): Boolean {
        return state.detachProgress
    }

    /**
     * @return true, когда выполняется запрос на открепление сообщения
     *
     * @see startPinnedMsgDetach
     */
    fun isDetachSubmitActive(): Boolean {
        return state.detachSubmitActive
    }

    /**
     * Отменить запрос на открепление сообщения
     *
     * @see startPinnedMsgDetach
     */
    fun cancelDetach() {
        detachDisposable?.dispose()
        detachDisposable = null

        // Both flags are cleared. Listeners hear at most one change, from active to inactive.
        setDetachSubmitActive(false)
        setDetachProgressActive(false)
    }

    /**
     * Обработка клика на закрепленное сообщение
     */
    fun onPinnedMsgClick() {
        val pinnedMsg = state.pinnedMsg

        // A click with no pinned message does nothing.
        if (pinnedMsg != null) {
            notifyPinnedMsg(pinnedMsg)
        }
    }

    /**
     * Action по кнопке обработку нажатия на кнопку скрытия блока закрепленного сообщения
     */
    fun hidePinnedMsg() {
        val cmd = DialogsPinnedMsgChangeVisibilityCmd(state.dialogId, false, TAG)
        imEngine.submit(cmd)
    }

    //
    // Callbacks
    //

    override fun onCreateView(inflater: LayoutInflater,
                              parent: ViewGroup,
                              stub: ViewStub?,
                              state: Bundle?): View {
        // The view controller is attached before updateViews, so the current state is drawn right
        // away.
        this.view = DialogPinnedMsgVc(inflater, parent).also {
            it.callback = VcCallbackImpl(this)
        }
        updateViews()
        return this.view!!.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is detached first so the view controller cannot call back into this
        // component after destruction.
        this.view?.callback = null
        this.view?.dismissPopups()
        this.view = null
    }

    override fun onStop() {
        super.onStop()

        // Очищаем ресурсы
        if (isStateInitialized()) {
            // Subscriptions are dropped on stop. The dialog has to be passed in again through
            // onDialogChanged to resume.
            resetState()
        }
    }

    /**
     * Вызывать при обновлении списка диалогов
     *
     * @param dialogs обновленные диалоги
     * @param changerTag идентификатор инициатора вызова события
     */
    fun onDialogsUpdated(dialogs: EntityIntMap<Dialog>,
                         changerTag: Any?) {
        if (state.initLoading) return
        // Updates for dialogs other than the shown one are ignored. While the initial load runs,
        // every update is dropped, because that load will deliver fresh data itself.
        if (!dialogs.contains(state.dialogId)) return

        // Применить обновления
        applyDialogsUpdate(dialogs, changerTag == TAG)

        val dialogId = state.dialogId

        // Изменилось ли закрепленное сообщение
        val stateDialog = state.dialog
        val updDialog = dialogs.get(dialogId)

        val stateMsg = stateDialog?.pinnedMsg
        val updMsg = updDialog?.pinnedMsg

        // Both the pinned message and its visibility are compared against the state from before
        // the update. The views are rebuilt only if one of them differs.
        val pinnedMsgIsNotSame = stateMsg != updMsg
        val pinnedMsgVisibilityIsNotSame = stateDialog?.isPinnedMsgVisible != updDialog?.isPinnedMsgVisible
        if (pinnedMsgIsNotSame || pinnedMsgVisibilityIsNotSame) {
            // Актуализировать extras
            val stateDialogExt = state.dialogExt
            stateDialogExt.update(dialogs.getValue(dialogId))

            // Обновляем состояние
            refreshPinnedMsgViews()

            // Обновляем изображения
            updateViews()
        }
    }

    /**
     * Вызывать при обновлении списка профилей
     *
     * @param profiles обновленные профили
     */
    fun onProfilesUpdated(profiles: ProfilesInfo) {
        if (state.initLoading) return
        if (state.profiles.updateExisting(profiles).isNotEmpty()) {
            refreshPinnedMsgViews()

            // Обновляем изображения
            updateViews()
        }
    }

    /**
     * Отображаем окно закрепленного сообщения для переданного диалога
     * @param dialogExt диалог чата
     */
    fun onDialogChanged(dialogExt: DialogExt?) {
        // The old subscriptions and data are always discarded. A null dialog leaves the component
        // empty.
        if (isStateInitialized()) {
            resetState()
        }

        if (dialogExt != null) {
            startWithDialog(dialogExt)
        }
    }

    /**
     * Вызывается при инвалидации ImEngine
     */
    fun onImEngineInvalidate() {
        onInvalidate()
    }

    /**
     * Установить обработчик коллбеков
     *
     * @param callback коллбеки
     */
    fun setCallback(callback: DialogPinnedMsgComponentCallback?) {
        this.callback = callback
    }

    //
    // Methods
    //

    private fun notifyPinnedMsg(pinnedMsg: PinnedMsg) {
        callback?.a(pinnedMsg, state.profiles)
    }

    private fun notifyPinnedMsgChanged(exists: Boolean,
                                       oldPinnedMsg: PinnedMsg?,
                                       oldIsPinnedMsgAttached: Boolean,
                                       newPinnedMsg: PinnedMsg?,
                                       newIsPinnedMsgAttached: Boolean) {
        callback?.a(
            exists,
            oldPinnedMsg,
            oldIsPinnedMsgAttached,
            newPinnedMsg,
            newIsPinnedMsgAttached
        )
    }

    private fun notifyPinnedMsgVisibility(pinnedMsg: PinnedMsg?, isPinnedMsgAttached: Boolean) {
        callback?.a(pinnedMsg, isPinnedMsgAttached)
    }

    private fun notifyLoadStarted() {
        callback?.onLoadStarted()
    }

    /**
     * Выполнить [runnable] и оповестить через [notifyProgressChanged],
     * если активность процесса открепления изменилась
     *
     * @param runnable действие, меняющее состояние открепления
     */
    private fun runAndNotifyDetachProgress(runnable: () -> Unit) {
        // The flag is read before and after so listeners hear only real transitions of the
        // combined detach flag, not every individual setter call.
        val prevValue = isDetachActive()
        runnable()
        val newValue = isDetachActive()

        // Оповестить об изменении процесса открепления, только если значение изменилось
        if (prevValue != newValue) {
            notifyProgressChanged(newValue)
        }
    }

    private fun notifyProgressChanged(isDetachProgress: Boolean) {
        callback?.a(isDetachProgress)
    }

    private fun updateViews() {
        updateContentViews()
        updateDetachViews()
    }

    private fun updateContentViews() {
        // Loading is shown only when the extras also report c(). Otherwise, data already present
        // is drawn during the load.
        if (state.initLoading && state.dialogExt.isExpired) {
            view?.showProgress()
            return
        }

        val error = state.error
        if (error != null) {
            view?.showError(error)
            return
        }

        val dialog = state.dialog
        val pinnedMsg = state.pinnedMsg
        val isPinnedMsgAttached = state.isPinnedMsgAttached
        if (dialog == null || pinnedMsg == null) {
            view?.hideAll()
            return
        }

        val isCloseable = dialog.chatSettings?.isLeft ?: false
        val isManageable = dialog.chatSettings?.canChangePin ?: false
        // Switching visibility is offered only when the dialog is manageable and not closeable. A
        // missing n() means neither.
        val isPinnedMsgVisibilityAllowed = isManageable && !isCloseable

        if (isPinnedMsgAttached) {
            view?.bind(pinnedMsg, state.profiles.toSimpleInfo())
        } else {
            view?.showHidden(isPinnedMsgVisibilityAllowed)
        }
    }

    private fun updateDetachViews() {
        // Only active modes are redrawn here. Inactive ones were hidden by their own setters.
        if (isDetachProgress()) {
            view?.showPinnedMsgDetachSubmitDialog()
        }
        if (isDetachSubmitActive()) {
            view?.showPinnedMsgDetachProgressDialog()
        }
    }

    private fun refreshPinnedMsgViews() {
        // При необходимости, актуализируем данные
        val shouldUpdateExtraOrProfiles = state.dialogExt.isExpired || state.profiles.isExpired()
        if (shouldUpdateExtraOrProfiles) {
            updateAllByActual()
        }

        val dialog = state.dialog ?: return
        val pinnedMsg = dialog.pinnedMsg

        // Отдельно проверяем профиль отправителя закрепленного сообщения
        val shouldUpdatePinnedMsgStateForProfile = pinnedMsg?.from?.let { msgUid ->
            state.profiles.isMissing(msgUid)
        } ?: false
        if (shouldUpdatePinnedMsgStateForProfile) {
            updateAllByActual()
        }

        // Уведомляем движок о том, что диалог отображается
        imEngine.submit(NotifyContentVisibleViaBgCmd(listOf(dialog)))
    }

    //
    // Loading methods
    //

    /**
     * Запускаем создание отображения закрепленного сообщения
     * @param dialogExt диалог чата
     */
    private fun startWithDialog(dialogExt: DialogExt) {
        // Переинициализировать состояние
        state = State(dialogExt).also { it.initialized = true }

        // Подписываемся на события ImEngine
        val disposable = imEngine.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EventConsumerImpl(this))
        RxExt2.a(disposable, disposables)

        // Обновляем изображения
        updateViews()

        // Загружаем начальные данные
        loadInit()
    }

    /**
     * Начальная загрузка данных закрепленного сообщения
     */
    private fun loadInit() {
        // Repeated calls during a running initial load are ignored, so only one LoadInitCmd is
        // ever in flight.
        if (state.initLoading) return

        state.initLoading = true
        state.error = null

        updateViews()
        notifyLoadStarted()

        val cmd = LoadInitCmd(state.dialogId, TAG)
        val disposable = imEngine.submitWithCancel(cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onLoadInitSuccess(it) },
                { onLoadInitError(it) }
            )
        RxExt2.a(disposable, disposables)
    }

    private fun onLoadInitSuccess(dialogsExt: DialogsExt) {
        // Обновляем состояние
        state.initLoading = false
        // The initLoading flag is cleared before refreshPinnedMsgViews. If it were still set,
        // updateAllByActual would return early.
        state.dialogExt = dialogsExt.get(state.dialogId)
        refreshPinnedMsgViews()

        // Обновляем изображения
        updateViews()

        // Передаем новое значение
        notifyPinnedMsgVisibility(
            state.pinnedMsg,
            state.isPinnedMsgAttached
        )
    }

    private fun onLoadInitError(error: Throwable) {
        logger.error(error)

        state.initLoading = false
        state.error = error
        updateViews()
    }

    private fun updateAllByActual() {
        if (state.initLoading || state.actualLoading) return

        state.actualLoading = true

        val cmd = LoadAllByActualCmd(state.dialogId, TAG)
        val disposable = imEngine.submitWithCancel(cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onUpdateAllByActualSuccess(it) },
                { onUpdateAllByActualError(it) }
            )
        RxExt2.a(disposable, disposables)
    }

    private fun onUpdateAllByActualSuccess(dialogsExt: DialogsExt) {
        // Применяем обновление
        applyDialogsUpdate(dialogsExt.dialogs, true)

        // Обновляем состояние
        state.actualLoading = false
        // The extras are replaced only after applyDialogsUpdate, which must compare against the
        // old pinned message to detect changes.
        state.dialogExt = dialogsExt.get(state.dialogId)
        state.error = null
        refreshPinnedMsgViews()

        // Обновляем изображения
        updateViews()
    }

    private fun onUpdateAllByActualError(error: Throwable) {
        logger.error(error)

        state.actualLoading = false
        // On failure, the state falls back to a bare DialogExt that keeps only the id, so the
        // dialog and message views show nothing until the next load.
        state.dialogExt = DialogExt(state.dialogId)
        state.error = error
        updateViews()
    }

    private fun onUpdateAllByCacheSuccess(dialogsExt: DialogsExt) {
        // Применяем обновление
        applyDialogsUpdate(dialogsExt.dialogs, true)

        // Обновляем состояние
        state.dialogExt = dialogsExt.get(state.dialogId)
        state.error = null
        refreshPinnedMsgViews()

        // Обновляем изображения
        updateViews()
    }

    private fun onUpdateAllByCacheError(error: Throwable) {
        logger.error(error)

        state.error = error
        updateViews()
    }

    private fun applyDialogsUpdate(dialogs: EntityIntMap<Dialog>, selfChanged: Boolean) {
        val dialogId = state.dialogId

        // Запоминаем старое закрепленное сообщение
        val oldPinnedMsg = state.pinnedMsg
        val oldIsPinnedMsgAttached = state.isPinnedMsgAttached

        // Оповещаем о новом закрепленном сообщении, если оно изменилось
        val newPinnedMsg = dialogs.get(dialogId)?.pinnedMsg
        // A dialog missing from the map counts as detached, so losing it can still fire a change
        // when the old state was attached.
        val newIsPinnedMsgAttached = dialogs.get(dialogId)?.isPinnedMsgVisible ?: false
        // Messages are compared through b() rather than whole-object equality, so a changed copy
        // of the same message raises no event. A null on either side compares as a null value.
        val isPinnedMsgIdentical = oldPinnedMsg?.vkId == newPinnedMsg?.vkId
        val isPinnedMsgAttachedIdentical = oldIsPinnedMsgAttached == newIsPinnedMsgAttached
        if (!isPinnedMsgIdentical || !isPinnedMsgAttachedIdentical) {
            notifyPinnedMsgChanged(
                selfChanged,
                oldPinnedMsg, oldIsPinnedMsgAttached,
                newPinnedMsg, newIsPinnedMsgAttached
            )
        }
    }

    //
    // Detach methods
    //

    /**
     * Инициировать запрос на открепление сообщения
     */
    private fun startPinnedMsgDetach() {
        // Предварительно проверяем возможность запуска
        if (isLoadingPinnedMsg() || isDetachSubmitActive()) return

        // Предварительно активируем открепление
        setDetachSubmitActive(false)
        setDetachProgressActive(true)

        // Отсылаем запрос на открепление
        val cmd = DialogsPinnedMsgDetachCmd(state.dialogId, false, TAG)
        val disposable = imEngine.submitWithCancel(cmd)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onDetachProgressSuccess(it) },
                { onDetachError(it) }
            )
        // Kept apart from the shared set so cancelDetach can dispose only this request. resetState
        // does not cancel it.
        detachDisposable = disposable
    }

    /**
     * Запустить открепление сразу либо только активировать режим открепления
     */
    fun setDetachMode(isAvailable: Boolean) {
        if (isAvailable) {
            startPinnedMsgDetach()
        } else {
            // When detach cannot start right away, only the submit mode is switched on, and only
            // when idle.
            activateDetachSubmitIfIdle()
        }
    }

    private fun activateDetachSubmitIfIdle() {
        val isLoadingPinnedMsg = isLoadingPinnedMsg()
        val isDetachActive = isDetachProgress() || isDetachSubmitActive()

        // Если данные не грузятся и открепление не активно, включаем режим открепления
        if (!isLoadingPinnedMsg && !isDetachActive) {
            setDetachSubmitActive(true)
        }
    }

    private fun setDetachProgressActive(active: Boolean) {
        runAndNotifyDetachProgress {
            applyDetachSubmitActive(active)
        }
    }

    private fun applyDetachProgress(active: Boolean) {
        if (state.detachProgress == active) return
        state.detachProgress = active

        if (active) {
            view?.showPinnedMsgDetachSubmitDialog()
        } else {
            view?.dismissDetachSubmitDialog()
        }
    }

    private fun setDetachSubmitActive(active: Boolean) {
        runAndNotifyDetachProgress {
            applyDetachProgress(active)
        }
    }

    private fun applyDetachSubmitActive(active: Boolean) {
        if (state.detachSubmitActive == active) return
        state.detachSubmitActive = active

        if (active) {
            view?.showPinnedMsgDetachProgressDialog()
        } else {
            view?.dismissDetachProgressDialog()
        }
    }

    private fun onDetachProgressSuccess(isAttached: Boolean) {
        // Заканчиваем процесс открепления
        setDetachProgressActive(false)
    }

    private fun onDetachError(error: Throwable) {
        logger.error(error)
        setDetachProgressActive(false)
        view?.logError(error)
    }

    //
    // State methods
    //

    private fun isStateInitialized(): Boolean {
        return state.initialized
    }

    private fun resetState() {
        // Очищаем все подписки
        disposables.clear()

        // Сброс текущих данных
        state = State(DialogExt(0))

        // Обновляем вью (очищаем)
        updateViews()
    }

    companion object {
        private val logger: ImLogger = ImLoggerFactory.create(DialogPinnedMsgComponent::class.java)!!
        /**
         * Sent with each command and compared on incoming updates to recognise this component's
         * own changes.
         */
        private const val TAG = "a"
    }

}
