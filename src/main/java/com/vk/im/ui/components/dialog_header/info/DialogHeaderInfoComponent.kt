package com.vk.im.ui.components.dialog_header.info

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.extensions.addTo
import com.vk.core.extensions.contains
import com.vk.core.extensions.isActive
import com.vk.core.extensions.removeWhen
import com.vk.core.extensions.setAll
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsLeaveCmd
import com.vk.im.engine.commands.dialogs.DialogsMsgReceiveEnabledChangeViaBgCmd
import com.vk.im.engine.commands.dialogs.DialogsNotificationChangeViaBgCmd
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgChangeVisibilityCmd
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgDetachCmd
import com.vk.im.engine.commands.dialogs.DialogsReturnCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryClearCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.SyncState
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.engine.utils.DialogPermissionHelper
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.bindTo
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.DialogActionsHelper
import com.vk.im.ui.components.common.DialogActionsUiDelegate
import com.vk.im.ui.components.dialog_header.info.a.LoadAllByActualCmd
import com.vk.im.ui.components.dialog_header.info.a.LoadAllByCacheCmd
import com.vk.im.ui.components.dialog_header.info.a.LoadInitCmd
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.DialogHeaderInfoVc
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.DialogHeaderInfoVcCallback
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action

/**
 * Контроллер информации в заголовке диалога.
 */
class DialogHeaderInfoComponent(
        private val context: Context,
        private val imEngine: ImEngine) : Component() {

    companion object {
        val logger = ImLoggerFactory.create(DialogHeaderInfoComponent::class.java)!!
        val lock = Any()
    }

    /**
     * Подписки на загрузку данных диалога.
     */
    private var loadRequestDisposables = CompositeDisposable()

    /**
     * Текущая команда покидания диалога.
     */
    private var leaveDisposable: Disposable? = null

    /**
     * Текущая команда возврата в диалог.
     */
    private var returnDisposable: Disposable? = null

    /**
     * View Controller информации в заголовке диалога.
     */
    private var vc: DialogHeaderInfoVc? = null

    /**
     * Реализация интерфейса [DialogHeaderInfoVcCallback] для обработки событий из [vc].
     */
    private val vcCallback = VcCallbackImpl(this)

    /**
     * Текущее состояние диалога.
     */
    val state = State()

    /**
     * Текущий callback для взаимодействия с владельцем этого компонента.
     */
    private var callback: DialogHeaderInfoComponentCallback? = null

    /**
     * Сбросит состояние компонента.
     */
    private fun reset() {
        // A disposed CompositeDisposable disposes anything added to it later, so it is replaced
        // with a fresh one instead of being reused.
        loadRequestDisposables.dispose()
        loadRequestDisposables = CompositeDisposable()
        // Running clear, leave and return commands are cancelled too, so their results cannot
        // reach a different dialog once the state is cleared.
        cancelClear()
        cancelLeave()
        cancelReturn()

        state.loaded = false
        state.syncState = SyncState.DISCONNECTED
        // Zero is the value that marks the component as having no dialog to load.
        state.dialogId = 0
        state.dialogEntity = EntityValue<Dialog>()
        state.profilesInfo = ProfilesInfo()
        state.composingMembers = mutableListOf()
        state.updating = false
        state.refreshing = false

        // Pushes the emptied state into the view, which hides the dialog info and clears the
        // composing list because loaded is now false.
        this.updateView()
    }

    /**
     * Запустит обновление данных, если оно требуется, и запросит недостающие профили печатающих участников.
     */
    private fun requestMissingProfiles() {
        // Only one load may run at a time: while the initial load (updating) or a refresh
        // (refreshing) is running, this does nothing and is retried from that load's result
        // handler.
        if (state.updating || state.refreshing) {
            return
        }

        if (state.hasData) {
            // updateAllByActual sets refreshing, so the profile check below returns early inside
            // updateMembers and waits for that refresh to finish.
            this.updateAllByActual()
        }

        val profiles = state.profilesInfo
        val members = state.composingMembers
        // Only members that are typing and have no known profile are requested; an empty result
        // sends no request.
        val ids = profiles.getMissingIds(members.map { it.member })

        if (ids.isNotEmpty()) {
            this.updateMembers(ids)
        }
    }

    /**
     * Обновит все View.
     */
    private fun updateView() {
        // The order matters only in that every part reads the same state, so a single call keeps
        // all parts of the view consistent.
        this.updateVisibilityView()
        this.updatePermissionsView()
        this.updatePermissionsState()
        this.updateActionsView()
        this.updateUiDelegate()
        this.updateSyncStateView()
        this.updateMembersView()
        this.updateButtonsView()
    }

    /**
     * Обновит видимость View.
     */
    private fun updateVisibilityView() {
        vc?.setVisible(state.visible)
    }

    /**
     * Обновит действия View.
     */
    private fun updateActionsView() {
        vc?.setActions(this.buildDialogActions())
    }

    /**
     * Передаст во View делегат действий.
     */
    private fun updateUiDelegate() {
        vc?.setActionsDelegate(state.actionsDelegate)
    }

    /**
     * Обновит разрешения View.
     */
    private fun updatePermissionsView() {
        val canEdit = state.editable
        // Leaving is offered only when the header is editable and the helper allows it; returning
        // does not depend on the editable flag.
        val canLeave = DialogPermissionHelper.canLeave(imEngine, state.dialog, state.profilesInfo)
        val canReturn = DialogPermissionHelper.canReturn(imEngine, state.dialog, state.profilesInfo)
        vc?.setDialogPermissions(canEdit && canLeave, canReturn)
    }

    /**
     * Обновит состояние синхронизации View.
     */
    private fun updateSyncStateView() {
        vc?.setSyncState(VcUtils.getSyncState(state))
    }

    /**
     * Обновит список участников View.
     */
    private fun updateMembersView() {
        // The dialog info is shown only after loading has started and a dialog entity is present;
        // otherwise the composing list is also cleared so stale typing members are not shown.
        if (state.loaded && !state.dialogEntity.isEmpty) {
            vc?.showDialogInfo(VcUtils.getDialogInfo(state))
            vc?.setComposing(state.composingMembers)
        } else {
            vc?.hideDialogInfo()
            vc?.setComposing(listOf())
        }
    }

    /**
     * Восстановит во View отображение запущенных операций.
     */
    private fun updateButtonsView() {
        // Progress indicators are restored from the running commands, so a newly created view
        // shows operations that were started before it existed.
        val hasTitleBar = state.dialog?.hasTitleBar() ?: false

        if (this.isPinnedDetachActive()) {
            vc?.showPinnedMsgDetachProgress(false)
        }
        if (this.isClearActive()) {
            vc?.showClearProgress()
        }
        if (this.isLeaveActive()) {
            vc?.showLeaveProgress(hasTitleBar)
        }
        if (this.isReturnActive()) {
            vc?.showReturnProgress(hasTitleBar)
        }
    }

    /**
     * Создаст список доступных действий над текущим диалогом.
     */
    private fun buildDialogActions(): List<DialogAction> {
        val dialog = state.dialog
        val chatSettings = dialog?.chatSettings
        val profile = state.profilesInfo.toSimpleInfo()
        val hasPinnedMsg = dialog?.pinnedMsg != null
        val actions = DialogActionsHelper.createActions(imEngine.config, dialog, profile)
        // The detach action is dropped when the dialog has no pinned message or its chat settings
        // are unknown.
        actions.removeWhen(DialogAction.PINNED_MSG_DETACH, !hasPinnedMsg)
        return actions
    }

    /**
     * Начнет загрузку заголовка для диалога с id = [dialogId].
     */
    private fun startLoading(dialogId: Int, dialogExt: DialogExt? = null) {
        // If the engine is not initialized, loaded stays false, so a later setDialog or reload
        // will not reset anything and nothing is shown.
        if (!imEngine.isInitialized()) {
            return
        }

        state.loaded = true
        state.syncState = imEngine.syncState
        state.dialogId = dialogId

        // Engine events are handled on the main thread, the same thread as every other state
        // change here, so the state needs no other synchronization.
        loadRequestDisposables.add(imEngine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventConsumer(this)))

        this.loadInit(dialogExt)
    }

    /**
     * Применит результат актуальной загрузки всех данных.
     */
    private fun handleLoadAllByActualResult(result: LoadAllByActualCmd.Result) {
        // Clearing refreshing first lets requestMissingProfiles start a profile request for typing
        // members that are still unknown.
        state.refreshing = false
        state.dialogEntity = result.dialog
        state.profilesInfo = result.profiles
        // setAll replaces the contents of the existing list, so the list object held by the view
        // stays the same.
        state.composingMembers.setAll(result.composing)
        this.requestMissingProfiles()
        this.updateView()
    }

    /**
     * Применит результат загрузки всех данных из кэша.
     */
    private fun onUpdateAllByCacheSuccess(result: LoadAllByCacheCmd.Result) {
        state.dialogEntity = result.dialog
        state.profilesInfo = result.profiles
        state.composingMembers.setAll(result.composing)
        this.requestMissingProfiles()
        this.updateView()
    }

    /**
     * Обработает результат начальной загрузки информации о диалоге.
     */
    private fun onLoadInitSuccess(result: LoadInitCmd.Result) {
        // Clearing updating reopens the event handlers and refresh methods, which all return early
        // while the initial load runs.
        state.updating = false
        state.dialogEntity = result.dialog
        state.profilesInfo = result.profiles
        state.composingMembers.setAll(result.composing)
        this.requestMissingProfiles()
        this.updateView()
    }

    /**
     * Обработает ошибку начальной загрузки информации о диалоге.
     */
    private fun onLoadInitError(e: Throwable) {
        logger.error(e)

        // After a failed initial load, the placeholder data set in loadInit stays in the state.
        state.updating = false
        vc?.showError(e)
    }

    /**
     * Применит загруженную информацию о профилях.
     */
    private fun applyProfilesInfo(info: ProfilesInfo) {
        state.refreshing = false
        // New profiles are merged into the known ones instead of replacing them, so profiles
        // loaded earlier are kept.
        state.profilesInfo.putAll(info)
        this.requestMissingProfiles()
        this.updateView()
    }

    /**
     * Обработает ошибку актуального обновления всех данных.
     */
    private fun onUpdateAllByActualError(e: Throwable) {
        logger.error(e)
        state.refreshing = false
        vc?.showError(e)
    }

    /**
     * Обработает ошибку обновления всех данных из кэша.
     */
    private fun onUpdateAllByCacheError(e: Throwable) {
        logger.error(e)
        vc?.showError(e)
    }

    /**
     * Обработает ошибку загрузки участников.
     */
    private fun onLoadMemberError(e: Throwable) {
        logger.error(e)
        // The view shows no error for this failure; clearing refreshing lets the next
        // requestMissingProfiles try again.
        state.refreshing = false
    }

    /**
     * Покажет ошибку отображения закрепленного сообщения.
     */
    private fun onPinnedMsgShowError(e: Throwable) {
        vc?.showError(e)
    }

    /**
     * Покажет ошибку скрытия закрепленного сообщения.
     */
    private fun onPinnedMsgHideError(e: Throwable) {
        vc?.showError(e)
    }

    /**
     * Применит отображение закрепленного сообщения.
     */
    private fun onPinnedMsgShowSuccess(result: Boolean) {
        // The visibility flag is changed on the local dialog as well, so the rebuilt actions match
        // it without waiting for a reload.
        state.dialog?.setPinnedMsgVisible(true)
        vc?.setActions(this.buildDialogActions())
    }

    /**
     * Применит скрытие закрепленного сообщения.
     */
    private fun onPinnedMsgHideSuccess(result: Boolean) {
        state.dialog?.setPinnedMsgVisible(false)
        vc?.setActions(this.buildDialogActions())
    }

    /**
     * Покажет ошибку удаления закрепленного сообщения.
     */
    private fun onPinnedMsgDetachError(e: Throwable) {
        logger.error(e)
        vc?.hidePinnedMsgDetachProgress()
        vc?.showError(e)
    }

    /**
     * Покажет ошибку очистки истории диалога.
     */
    private fun onClearDialogError(e: Throwable) {
        logger.error(e)
        vc?.hideClearProgress()
        vc?.showError(e)
    }

    /**
     * Применит удаление закрепленного сообщения.
     */
    private fun onPinnedMsgDetachSuccess(result: Boolean) {
        vc?.setActions(this.buildDialogActions())
        vc?.hidePinnedMsgDetachProgress()
    }

    /**
     * Применит очистку истории диалога.
     */
    private fun onClearDialogSuccess(result: Boolean) {
        vc?.hideClearProgress()
    }

    /* Actions */

    /**
     * Очистит историю диалога.
     *
     * Вызов этого метода проверяет запущена ли уже команда очистки. Если да, то выйдет.
     */
    fun startClearDialog() {
        // A second request is ignored while the first is still running or when no dialog is set.
        if (this.isClearActive() || !state.hasDialogId) {
            return
        }

        vc?.showClearProgress()

        clearDisposable = imEngine.submitSingle(this, MsgHistoryClearCmd(state.dialogId, false, lock))
                .subscribe({ this@DialogHeaderInfoComponent.onClearDialogSuccess(it) }, { onClearDialogError(it) })
    }

    /**
     * Отменит запрос очистки диалога.
     */
    fun cancelClear() {
        clearDisposable?.dispose()
    }

    /**
     * Покинет диалог.
     *
     * Вызов этого метода проверяет запущена ли уже команда покидания. Если да, то выйдет.
     */
    fun leaveDialog() {
        if (this.isLeaveActive() || !state.hasDialogId) {
            return
        }

        // Without a loaded dialog entity the method returns, so leaving is never submitted for a
        // dialog that is only known by id.
        val hasTitleBar = state.dialog?.hasTitleBar() ?: return
        val cmd = DialogsLeaveCmd(state.dialogId, false, lock)

        leaveDisposable = imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { vc?.showLeaveProgress(hasTitleBar) }
                .doFinally(Action {
                    // Runs on both success and error, so a finished command no longer counts as
                    // active and a new leave can be started.
                    leaveDisposable = null
                    vc?.hideLeaveProgress()
                })
                .subscribe({ }, {
                    logger.error(it)
                    vc?.showError(it)
                })
    }

    /**
     * Отменит запрос покидания из диалога.
     */
    fun cancelLeave() {
        leaveDisposable?.dispose()
    }

    /**
     * @return true в случае если операция покидания диалога запущена.
     */
    fun isLeaveActive(): Boolean {
        return leaveDisposable.isActive()
    }

    /**
     * Вернется в диалог.
     *
     * Вызов этого метода проверяет запущена ли уже команда возврата. Если да, то выйдет.
     */
    fun returnToDialog() {
        if (this.isReturnActive() || !state.hasDialogId) {
            return
        }

        val hasTitleBar = state.dialog?.hasTitleBar() ?: return
        val cmd = DialogsReturnCmd(state.dialogId, false, lock)

        returnDisposable = imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { vc?.showReturnProgress(hasTitleBar) }
                .doFinally(Action {
                    // Same as for leaving: the field is cleared when the command ends either way,
                    // so isReturnActive becomes false.
                    returnDisposable = null
                    vc?.hideReturnProgress()
                })
                .subscribe({ }, {
                    logger.error(it)
                    vc?.showError(it)
                })
    }

    /**
     * Отменит запрос возврата в диалог.
     */
    fun cancelReturn() {
        returnDisposable?.dispose()
    }

    /**
     * @return true в случае если операция возврата в диалог запущена.
     */
    fun isReturnActive(): Boolean {
        return returnDisposable.isActive()
    }
    /* Actions */

    /* Callback */

    fun onProfileClick() {
        callback?.onProfileClick(state.peer)
    }
    /* Callback */

    /* EventListener */
    fun getImEngine(): ImEngine = imEngine

    /**
     * Добавит участника в список печатающих.
     */
    fun addComposing(dialogId: Int, composing: MsgComposing) {
        // Typing events for other dialogs, or events that arrive during the initial load, are
        // ignored; the load result brings its own composing list.
        if (state.updating || state.dialogId != dialogId) {
            return
        }

        // Matching uses equals of MsgComposing; an entry with the same identity but a different
        // type is replaced and moved to the end of the list.
        val index = state.composingMembers.indexOf(composing)
        // An event identical to an entry already in the list changes nothing and does not update
        // the view.
        if (index < 0 || state.composingMembers[index].type != composing.type) {
            if (index >= 0) {
                state.composingMembers.removeAt(index)
            }

            state.composingMembers.add(composing)
            this.requestMissingProfiles()
            vc?.setComposing(state.composingMembers)
        }
    }

    /**
     * Применит новую конфигурацию.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        vc?.onConfigurationChanged(newConfig)
    }

    /**
     * Обработает список диалогов.
     */
    fun onDialogsChanged(dialogs: EntityIntMap<Dialog>) {
        if (state.updating) {
            return
        }

        // Only a cached value for the current dialog is applied; changes to other dialogs are
        // ignored.
        if (dialogs.cached.contains(state.dialogId)) {
            state.dialogEntity.copyFrom(dialogs.getValue(state.dialogId))
            this.requestMissingProfiles()

            vc?.showDialogInfo(VcUtils.getDialogInfo(state))
            this.updateActionsView()
            this.updatePermissionsView()
        }
    }

    /**
     * Передаст нажатие на участника в callback.
     */
    fun onMemberClick(member: Member) {
        callback?.onMemberClick(member)
    }

    /**
     * Передаст переключение участника в callback.
     */
    fun onMemberToggle(user: Member, enabled: Boolean) {
        callback?.onMemberToggle(user, enabled)
    }

    /**
     * Загрузит указанные профили [profilesIds].
     */
    fun updateMembers(profilesIds: ProfilesIds) {
        if (state.updating || state.refreshing) {
            return
        }

        // Setting refreshing before the request blocks other refreshes and duplicate profile
        // requests until applyProfilesInfo or onLoadMemberError clears it.
        state.refreshing = true

        ProfilesGetCmd(
                ProfilesInfoGetArgs.Builder()
                        .ids(profilesIds)
                        .source(Source.ACTUAL)
                        .awaitNetwork(true)
                        .changerTag(lock)
                        .build())
                .let { cmd -> imEngine.submitWithCancel(cmd) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this@DialogHeaderInfoComponent.applyProfilesInfo(it) },
                        { this@DialogHeaderInfoComponent.onLoadMemberError(it) })
                .addTo(loadRequestDisposables)
    }

    /**
     * Обработает список профилей.
     */
    fun onProfilesChanged(profiles: ProfilesInfo) {
        if (state.updating) {
            return
        }

        // Only changes to profiles already known here are applied; if none of them changed, the
        // view is not updated.
        if (state.profilesInfo.updateExisting(profiles).isNotEmpty()) {
            this.requestMissingProfiles()

            vc?.showDialogInfo(VcUtils.getDialogInfo(state))
            this.updateActionsView()
            this.updatePermissionsView()
        }
    }

    /**
     * Сменит состояние синхронизации.
     */
    fun onSyncStateChanged(syncState: SyncState) {
        this.state.syncState = syncState
        vc?.setSyncState(VcUtils.getSyncState(state))
    }
    /* EventListener */

    /* DialogHeaderInfoComponent */

    /**
     * Загрузит начальную информацию о текущем диалоге, до окончания загрузки показывая данные из [dialog].
     */
    fun loadInit(dialog: DialogExt?) {
        if (state.updating) {
            return
        }

        // Data passed by the caller is shown as a placeholder until LoadInitCmd returns; without
        // it the entity holds only the id.
        state.dialogEntity = EntityWithId(state.dialogId, dialog?.dialog, false)
        state.profilesInfo = dialog?.profilesInfo ?: ProfilesInfo()
        state.composingMembers = mutableListOf()
        // updating blocks event handling and other loads until onLoadInitSuccess or
        // onLoadInitError clears it.
        state.updating = true
        state.refreshing = false

        this.updateView()

        LoadInitCmd(state.dialogId, lock)
                .let { cmd -> imEngine.submitWithCancel(cmd) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this@DialogHeaderInfoComponent.onLoadInitSuccess(it) },
                        { this@DialogHeaderInfoComponent.onLoadInitError(it) })
                .addTo(loadRequestDisposables)
    }

    /**
     * Задаст делегат действий View.
     */
    fun setActionsDelegate(actionsUiDelegate: DialogActionsUiDelegate?) {
        state.actionsDelegate = actionsUiDelegate
        this.updateUiDelegate()
    }

    /**
     * Задаст callback для взаимодействия с владельцем этого компонента.
     */
    fun setCallback(callback: DialogHeaderInfoComponentCallback?) {
        this.callback = callback
    }

    /**
     * Задаст диалог для которого должна отображаться информация.
     */
    fun setDialog(dialogId: Int?, dialog: DialogExt? = null) {
        // A loaded dialog is reset first, so the subscriptions and commands for the previous
        // dialog do not update the new one.
        if (state.loaded) {
            this.reset()
        }

        // A null id only clears the component and loads nothing.
        if (dialogId != null) {
            this.startLoading(dialogId, dialog)
        }
    }

    /**
     * Задаст видимость компонента.
     */
    fun setVisible(visible: Boolean) {
        state.apply {
            if (this.visible != visible) {
                this.visible = visible
                updateVisibilityView()
            }
        }
    }

    /**
     * Изменит текущие настройки View.
     */
    fun setPermissions(editable: Boolean, hasMore: Boolean) {
        state.apply {
            // The editable argument is stored in pinned, and the view is updated only when one of
            // the two values changes.
            if (this.pinned != editable || this.hasMore != hasMore) {
                this.pinned = editable
                this.hasMore = hasMore

                updatePermissionsState()
            }
        }
    }
    /* DialogHeaderInfoComponent */

    /* Component */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        vc = DialogHeaderInfoVc(parent, viewStub)
        // The callback is set and the current state applied right away, so a view recreated after
        // onViewDestroyed shows the data already loaded.
        vc!!.setCallback(vcCallback)

        this.updateView()
        return vc!!.view
    }

    /**
     * Удалит участника из списка печатающих.
     */
    fun removeComposing(dialogId: Int, composing: MsgComposing) {
        if (state.updating || state.dialogId != dialogId) {
            return
        }

        if (state.composingMembers.remove(composing)) {
            vc?.setComposing(state.composingMembers)
        }
    }

    /**
     * Задаст флаг, от которого зависит отображаемое состояние синхронизации.
     */
    fun setSyncRunning(value: Boolean) {
        state.syncRunning = value
        updateSyncStateView()
    }

    /**
     * Задаст разрешение на редактирование.
     */
    fun setCanEdit(value: Boolean) {
        state.apply {
            if (this.editable != value) {
                this.editable = value
                updatePermissionsView()
            }
        }
    }

    /**
     * Изменит настройку разрешения приема сообщений.
     */
    fun setMsgReceiveEnabled(value: Boolean) {
        state.dialog?.let {
            val cmd = DialogsMsgReceiveEnabledChangeViaBgCmd.Builder()
                    .dialogId(it.id)
                    .enabled(value)
                    .build()
            imEngine.submit(cmd)
        }
    }

    /**
     * Изменит настройку получения уведомлений.
     */
    fun setNotificationsEnabled(value: Boolean) {
        state.dialog?.let {
            val cmd = DialogsNotificationChangeViaBgCmd.Builder()
                    .dialogId(it.id)
                    .enabled(value, -1L)
                    .useSound(it.notificationsIsUseSound)
                    .build()
            imEngine.submit(cmd)
        }
    }

    /**
     * Уничтожит View Controller компонента.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is detached before destroy, so events from the destroyed view no longer
        // reach this component.
        vc?.setCallback(null)
        vc?.destroy()
        vc = null
    }

    /**
     * Сбросит состояние, если диалог был загружен.
     */
    override fun onStart() {
        super.onStart()
        // When the component starts again, a loaded dialog is reset, which also clears dialogId;
        // showing it again needs a new setDialog call.
        if (state.loaded) {
            this.reset()
        }
    }
    /* Component */

    /* Util */

    /**
     * @return true в случае если disposable существует и активен.
     */
    private fun Disposable?.isRunning(): Boolean {
        // Null counts as not running, so the fields can stay null until a command is first
        // started.
        return this != null && !this.isDisposed
    }
    /* Util */

    /* DialogAction */

    /**
     * Текущая команда удаления закрепленного сообщения.
     */
    private var pinnedDetachDisposable: Disposable? = null

    /**
     * Текущая команда очистки истории диалога.
     */
    private var clearDisposable: Disposable? = null

    /**
     * Перезагрузит данные.
     */
    fun reload() {
        if (state.loaded) {
            // Запоминаю текущий диалог.
            val dialogId = state.dialogId
            // Сбрасываю текущие данные.
            this.reset()

            // Заново загружаю сохраненный диалог.
            this.startLoading(dialogId)
        }
    }

    /**
     * Передаст во View настройки [State.pinned] и [State.hasMore].
     */
    fun updatePermissionsState() {
        vc?.setPinnedMsgPermissions(state.pinned, state.hasMore)
    }

    /**
     * Передаст в callback нажатие на список участников диалога.
     */
    fun onMembersClick() {
        if (state.hasDialogId) {
            callback?.onMembersClick(state.dialogId)
        }
    }

    /**
     * Передаст в callback нажатие на диалог.
     */
    fun onDialogClick() {
        if (state.hasDialogId) {
            // When only the id is known, DialogExt is built from the id, so the callback still
            // gets the profiles loaded so far.
            val dialogExt: DialogExt = if (state.dialog == null) {
                DialogExt(state.dialogId, state.profilesInfo)
            } else {
                DialogExt(state.dialog!!, state.profilesInfo)
            }

            callback?.onDialogClick(dialogExt)
        }
    }

    /**
     * Передаст в callback нажатие на информацию о диалоге.
     */
    fun onDialogInfoClick() {
        if (state.hasDialogId) {
            callback?.onDialogInfoClick(state.dialogId)
        }
    }

    /**
     * Обновит данные из кэша.
     */
    fun updateAllByCache() {
        // Not limited by refreshing: a cache read may run at the same time as an actual refresh,
        // and whichever result arrives last overwrites the dialog, profiles and composing list.
        if (state.updating) {
            return
        }

        // lock is the same object for every command here, so all changes made by this component
        // share one changer tag.
        LoadAllByCacheCmd(state.dialogId, lock)
                .let { cmd -> imEngine.submitWithCancel(cmd) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this@DialogHeaderInfoComponent.onUpdateAllByCacheSuccess(it) },
                        { this@DialogHeaderInfoComponent.onUpdateAllByCacheError(it) })
                .addTo(loadRequestDisposables)
    }


    /**
     * Начнет актуальное обновление всех данных.
     */
    fun updateAllByActual() {
        if (state.updating || state.refreshing) {
            return
        }

        state.refreshing = true

        LoadAllByActualCmd(state.dialogId, lock)
                .let { cmd -> imEngine.submitWithCancel(cmd) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ this@DialogHeaderInfoComponent.handleLoadAllByActualResult(it) },
                        { this@DialogHeaderInfoComponent.onUpdateAllByActualError(it) })
                .addTo(loadRequestDisposables)
    }

    /**
     * Покажет закрепленное сообщение.
     */
    fun startPinnedMsgShow() {
        if (!state.hasDialogId) {
            return
        }

        // These commands are bound to the component instead of loadRequestDisposables, so reset
        // does not cancel them.
        DialogsPinnedMsgChangeVisibilityCmd(state.dialogId, true, lock)
                .let { cmd -> imEngine.submitSingle(this, cmd) }
                .subscribe({ this@DialogHeaderInfoComponent.onPinnedMsgShowSuccess(it) },
                        { this@DialogHeaderInfoComponent.onPinnedMsgShowError(it) })
                .bindTo(this)
    }

    /**
     * Скроет закрепленное сообщение.
     */
    fun startPinnedMsgHide() {
        if (!state.hasDialogId) {
            return
        }

        DialogsPinnedMsgChangeVisibilityCmd(state.dialogId, false, lock)
                .let { cmd -> imEngine.submitSingle(this, cmd) }
                .subscribe({ this@DialogHeaderInfoComponent.onPinnedMsgHideSuccess(it) },
                        { this@DialogHeaderInfoComponent.onPinnedMsgHideError(it) })
                .bindTo(this)
    }

    /**
     * @return true в случае если команда удаления закрепленного сообщения запущена.
     */
    fun isPinnedDetachActive(): Boolean {
        return pinnedDetachDisposable.isRunning()
    }

    /**
     * Удалит закрепленное сообщение.
     *
     * Вызов этого метода проверяет запущена ли уже команда удаления закрепленного сообщения. Если
     * да, то он выйдет.
     */
    fun startPinnedMsgDetach() {
        if (this.isPinnedDetachActive() || !state.hasDialogId) {
            return
        }

        // The argument passed here is true, while restoring the progress in updateButtonsView
        // passes false.
        vc?.showPinnedMsgDetachProgress(true)

        // Kept in its own field so isPinnedDetachActive can block a second detach; reset does not
        // cancel this command.
        pinnedDetachDisposable = imEngine.submitSingle(this, DialogsPinnedMsgDetachCmd(state.dialogId, false, lock))
                .subscribe({ this@DialogHeaderInfoComponent.onPinnedMsgDetachSuccess(it) }, { onPinnedMsgDetachError(it) })
    }

    /**
     * Отменит запрос удаления закрепленного сообщения.
     */
    fun cancelPinnedDetach() {
        pinnedDetachDisposable?.dispose()
    }

    /**
     * @return true в случае если команда очистки диалога запущена.
     */
    fun isClearActive(): Boolean {
        return this.clearDisposable.isRunning()
    }
    /* DialogAction */

}
