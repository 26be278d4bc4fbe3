/*
 * Shows and keeps the bar of one conversation, loading it through engine commands and reporting
 * the results to a parent callback. A caller passes a DialogExt to updateDialogExt, which drops
 * any earlier session and then starts a new one: it subscribes to engine events, runs an initial
 * load and, whenever the loaded dialog is still expired, runs a full actual reload. Engine events,
 * routed by EventConsumerImpl, trigger cache reloads, bar-change updates or a full restart. All
 * results are observed on the main thread and written into one State object, after which
 * updateViews redraws the view controller. The hide-bar and invoke-callback actions are tracked by
 * their own disposables rather than the shared CompositeDisposable, so reset does not cancel them.
 */
package com.vk.im.ui.components.dialog_bar

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.vk.core.extensions.RxExt2
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsBarCallbackCmd
import com.vk.im.engine.commands.dialogs.DialogsBarHideCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.dialog_bar.a.LoadAllByActualCmd
import com.vk.im.ui.components.dialog_bar.a.LoadAllByCacheCmd
import com.vk.im.ui.components.dialog_bar.a.LoadInitCmd
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVc
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarVcCallback
import com.vk.im.ui.views.span.ImBridgeOnSpanClickListener
import com.vk.im.ui.views.span.ImBridgeOnSpanLongPressListener
import com.vk.im.ui.views.span.OnSpanClickListener
import com.vk.im.ui.views.span.OnSpanLongPressListener

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Компонент для отображения бара диалога.
 *
 * Порядок работы:
 *
 * 1) В [DialogBarComponent.updateDialogExt] передается конфигурация диалога
 * 2) Отправляется команда для загрузки бара
 * 3) По результату обновляется state, UI и идет уведомление в родительский компонент
 *
 * Дополнительные возможности:
 *
 * - При событии изменения диалога при необходимости вызывается "update all by actual".
 *
 * @param context Контекст
 * @param imEngine ImEngine
 */
class DialogBarComponent(
        private val context: Context,
        private val imEngine: ImEngine
) : Component() {

    private companion object {
        private val log = ImLoggerFactory.create(DialogBarComponent::class.java)!!
        /**
         * Every command this component submits carries this tag.
         */
        private val tag = DialogBarComponent::class.java.simpleName!!
    }

    /**
     * The controller is set in createView and cleared in onDestroyView, which is why every view
     * call goes through a safe call.
     */
    private var viewController: DialogBarVc? = null
    /**
     * This holds the event subscription and the load and update subscriptions; reset clears all of
     * them at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * The component starts uninitialized, so isLoading() is false until start runs.
     */
    private var state = State(DialogExt(0))

    /**
     * Set by startInvokeCallback and nulled by doFinally when the command completes, fails or is
     * disposed; it is kept out of disposables, so reset leaves it running.
     */
    internal var invokeCallbackDisposable: Disposable? = null
    internal var hideBarDisposable: Disposable? = null

    /**
     * When this is null, all parent notifications are dropped.
     */
    private var callback: DialogBarComponentCallback? = null

    /**
     * Основной метод, который нужно вызвать сверху.
     * Сюда передается конфигурация диалога (если есть).
     */
    fun updateDialogExt(dialogExt: DialogExt?) {
        // isLoading() means a session was started, so an earlier dialog's subscriptions and state
        // are dropped first; passing null therefore only resets.
        if (isLoading()) {
            reset()
        }

        if (dialogExt != null) {
            start(dialogExt)
        }
    }

    fun setCallback(callback: DialogBarComponentCallback?) {
        this.callback = callback
    }

    /**
     * Идет ли начальная загрузка бара
     */
    fun isBarLoading(): Boolean {
        // True only during the initial load over expired data; a load over non-expired data is not
        // reported as loading here.
        return state.isLoading && state.dialogExt.isExpired
    }

    /**
     * Текущий бар
     */
    fun getBar(): ConversationBar? {
        return state.bar
    }

    //---------------------------------------------------------------------------------------------
    //  Lifecycle
    //---------------------------------------------------------------------------------------------

    override fun onDestroyView() {
        super.onDestroyView()

        // Listeners are detached before destroy, while state and subscriptions stay, so a later
        // createView can redraw from the current state.
        viewController?.run {
            setOnSpanClickListener(null as OnSpanClickListener?)
            setOnSpanLongPressListener(null as OnSpanLongPressListener?)
            setCallback(null as DialogBarVcCallback?)
            destroy()
        }
        viewController = null
    }

    override fun onReset() {
        super.onReset()
        // Subscriptions and state are dropped only if a session was started.
        if (isLoading()) {
            reset()
        }
    }

    //---------------------------------------------------------------------------------------------
    //  Start
    //---------------------------------------------------------------------------------------------

    /**
     * Старт
     */
    private fun start(ext: DialogExt) {
        // A fresh State replaces the old one, and isInitialized is what isLoading() checks to tell
        // that a session is active.
        state = State(ext)
        state.isInitialized = true

        // Подписываемся на события
        val d = imEngine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventConsumerImpl(this))
        // The event subscription goes into disposables so reset stops it; events are handled on
        // the main thread, like load results, so state is only touched there.
        RxExt2.addTo(d, disposables)

        // Обновляем UI
        updateViews()

        // Загружаем
        loadInit()
    }

    /**
     * Признак того, что компонент проинициализирован конфигурацией диалога.
     * В этом случае компонент сразу запускает загрузку исходных данных.
     */
    private fun isLoading(): Boolean {
        // The name is misleading: this reports initialization, not an active load.
        return state.isInitialized
    }

    //---------------------------------------------------------------------------------------------
    //  Reset
    //---------------------------------------------------------------------------------------------

    /**
     * Сброс компонента
     */
    private fun reset() {
        // Clearing disposes the event subscription and every pending load or update, so none of
        // their handlers run afterwards.
        disposables.clear()
        state = State(DialogExt(0))
        updateViews()
    }

    //---------------------------------------------------------------------------------------------
    //  Load init
    //---------------------------------------------------------------------------------------------

    private fun loadInit() {
        // This guard prevents two initial loads from running at once.
        if (state.isLoading) {
            return
        }

        // While isLoading is true, updateAllByActual, updateAllByCache and onDialogsUpdated all
        // return early.
        state.isLoading = true
        state.error = null

        updateViews()
        notifyLoading()

        // On success the closure receives the loaded dialogs; errors go to onLoadInitError.
        val cmd = LoadInitCmd(state.dialogId, tag)
        val d = imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DialogBarComponentLoadInitClosure(this), ::onLoadInitError)
        RxExt2.addTo(d, disposables)
    }

    internal fun handleLoadInitSuccess(dialogs: EntityIntMap<Dialog>) {
        // isLoading must be cleared before updateActualIfNeeded, or updateAllByActual would return
        // early and an expired dialog would never get its actual reload.
        state.isLoading = false
        state.dialogExt.update(dialogs.getValue(state.dialogId))

        updateActualIfNeeded()

        updateViews()
        // The parent receives onBarLoaded even when the dialog has no bar, which means a null
        // value.
        notifyBar(state.bar)
    }

    internal fun onLoadInitError(error: Throwable) {
        log.error(error)

        // При ошибке загрузки больше ничего не делаем
        state.apply {
            isLoading = false
            this.error = error
        }

        updateViews()
        notifyBar(null)
    }

    //---------------------------------------------------------------------------------------------
    //  Update all by actual
    //---------------------------------------------------------------------------------------------

    /**
     * Обновление с полной загрузкой диалогов
     */
    private fun updateAllByActual() {
        // Because of this guard, at most one actual reload runs at a time, and none runs during
        // the initial load.
        if (state.isLoading || state.isUpdating) {
            // Если сейчас идет загрузка или обновление
            return
        }

        state.isUpdating = true

        val cmd = LoadAllByActualCmd(state.dialogId, tag)
        val d = imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        DialogBarComponentUpdateAllByActualClosure(this),
                        DialogBarComponentUpdateAllByActualClosure2(this)
                )

        RxExt2.addTo(d, disposables)
    }

    internal fun handleUpdateAllByActualSuccess(dialogs: EntityIntMap<Dialog>) {
        // isUpdating is cleared first, so if the fresh data is still expired, updateActualIfNeeded
        // can start another actual reload.
        state.isUpdating = false
        state.dialogExt.update(dialogs.getValue(state.dialogId))

        updateActualIfNeeded()
        state.error = null

        updateViews()
        notifyBarUpdated(state.bar)
    }

    internal fun onUpdateAllByActualError(error: Throwable) {
        log.error(error)
        state.isUpdating = false

        // При ошибке загрузки удаляем сам диалог
        state.dialogExt.update(EntityWithId(state.dialogId))
        state.error = error

        updateViews()
    }

    //---------------------------------------------------------------------------------------------
    //  Update all by cache
    //---------------------------------------------------------------------------------------------

    internal fun onUpdateAllByCacheSuccess(dialogs: EntityIntMap<Dialog>) {
        // Unlike the actual reload, this path touches neither isLoading nor isUpdating.
        state.dialogExt.update(dialogs.getValue(state.dialogId))
        state.error = null

        updateActualIfNeeded()
        updateViews()
        notifyBarUpdated(state.bar)
    }

    internal fun onUpdateAllByCacheError(error: Throwable) {
        // The error is only stored and shown; the parent is not notified.
        log.error(error)
        state.error = error
        updateViews()
    }

    //---------------------------------------------------------------------------------------------
    //  Invoke callback
    //---------------------------------------------------------------------------------------------

    fun startInvokeCallback(callbackData: String) {
        // A second request made while a callback command is active is ignored.
        if (isInvokeCallbackInProgress()) {
            return
        }

        viewController?.showInvokeCallbackProgress()

        val cmd = DialogsBarCallbackCmd(state.dialogId, callbackData, false, tag)
        // doFinally nulls the field on completion, error or disposal, which turns
        // isInvokeCallbackInProgress false.
        val d = imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(Action { invokeCallbackDisposable = null })
        invokeCallbackDisposable = d.subscribe(DialogBarComponentStartInvokeCallbackClosure2(this), ::onInvokeCallbackError)
    }

    /**
     * The boolean result is ignored; only the progress indicator is hidden.
     */
    internal fun handleInvokeCallbackSuccess(result: Boolean) {
        viewController?.hideInvokeCallbackProgress()
    }

    internal fun onInvokeCallbackError(error: Throwable) {
        log.error(error)
        viewController?.hideInvokeCallbackProgress()
        viewController?.showActionError(error)
    }

    fun isInvokeCallbackInProgress(): Boolean {
        // The action counts as in progress while RxExt2.isActive reports the stored disposable as
        // active.
        return RxExt2.isActive(invokeCallbackDisposable)
    }

    fun cancelInvokeCallback() {
        // After disposal neither handler runs, so the component does not hide the progress
        // indicator itself.
        invokeCallbackDisposable?.dispose()
    }

    //---------------------------------------------------------------------------------------------
    //  Hide Bar
    //---------------------------------------------------------------------------------------------

    fun startHideBar() {
        // This mirrors the invoke-callback flow: one hide request at a time, tracked by
        // hideBarDisposable and cleared by doFinally.
        if (isHideBarInProgress()) {
            return
        }

        viewController?.showHideBarProgress()

        val cmd = DialogsBarHideCmd(state.dialogId, false, tag)
        val d = imEngine.submitWithCancel(cmd).observeOn(AndroidSchedulers.mainThread()).doFinally(Action { hideBarDisposable = null })
        hideBarDisposable = d.subscribe(DialogBarComponentStartHideBarClosure2(this), DialogBarComponentStartHideBarClosure3(this))
    }

    /**
     * The result is ignored, as with the invoke callback.
     */
    internal fun handleHideBarSuccess(result: Boolean) {
        viewController?.hideHideBarProgress()
    }

    internal fun handleHideBarError(error: Throwable) {
        log.error(error)
        viewController?.hideHideBarProgress()
        viewController?.showActionError(error)
    }

    fun isHideBarInProgress(): Boolean {
        return RxExt2.isActive(hideBarDisposable)
    }

    fun cancelHideBar() {
        // As with cancelInvokeCallback, no handler runs after disposal.
        hideBarDisposable?.dispose()
    }

    //---------------------------------------------------------------------------------------------
    //  Update methods
    //---------------------------------------------------------------------------------------------

    private fun updateActualIfNeeded() {
        // Every successful load or update path calls this, so expired data always triggers an
        // actual reload unless one is already running or the initial load is in progress.
        if (state.dialogExt.isExpired) {
            updateAllByActual()
        }
    }

    //---------------------------------------------------------------------------------------------
    //  UI
    //---------------------------------------------------------------------------------------------

    private fun updateViews() {
        // The bar state is drawn first, then any running action's progress indicator is laid over
        // it.
        updateBarState()
        updateProgress()
    }

    /**
     * Обновляет вью или сразу показывает loading, или ошибку, или сам бар
     */
    private fun updateBarState() {
        // Loading on expired data takes precedence, then the error, then the bar; if none of these
        // applies, the view is left unchanged.
        if (state.isLoading && state.dialogExt.isExpired) {
            viewController?.showLoading()
        } else {
            val error = state.error
            if (error != null) {
                viewController?.showError(error)
            } else {
                val bar = state.bar
                if (bar != null) {
                    viewController?.showBar(bar)
                }
            }
        }
    }

    private fun updateProgress() {
        // Redrawing after createView, reset or a state change restores the progress indicators of
        // actions that are still running.
        if (isInvokeCallbackInProgress()) {
            viewController?.showInvokeCallbackProgress()
        }

        if (isHideBarInProgress()) {
            viewController?.showHideBarProgress()
        }
    }

    //---------------------------------------------------------------------------------------------
    //  Callback
    //---------------------------------------------------------------------------------------------

    private fun notifyLoading() {
        callback?.onBarLoading()
    }

    /**
     * The parent gets three distinct signals: onBarLoading when the initial load starts,
     * onBarLoaded once it ends, and onBarUpdated for later changes.
     */
    private fun notifyBar(bar: ConversationBar?) {
        callback?.onBarLoaded(bar)
    }

    private fun notifyBarUpdated(bar: ConversationBar?) {
        callback?.onBarUpdated(bar)
    }


    //---------------------------------------------------------------------------------------------
    //  Event
    //---------------------------------------------------------------------------------------------

    /**
     * Вызывается при событии [OnDialogUpdateEvent]
     *
     * При изменении бара при необходимости получаем полную версию через "update all by actual"
     */
    fun onDialogsUpdated(dialogs: EntityIntMap<Dialog>) {
        val dialogId = state.dialogId

        // The event is ignored during the initial load, and also when its map lacks this dialog.
        if (state.isLoading || dialogs.isMissing(dialogId)) {
            return
        }

        val oldBar = state.dialogExt.dialog.bar
        val newBar = dialogs.find(dialogId)?.bar

        // Only a change of the bar, compared with equals, triggers an update; other changes to the
        // dialog are ignored.
        if (oldBar != newBar) {
            state.dialogExt.update(dialogs.getValue(dialogId))

            updateActualIfNeeded()
            updateViews()

            notifyBarUpdated(state.bar)
        }
    }

    /**
     * Вызывается при событии [OnCacheInvalidateEvent]
     *
     * При инвалидации кеша мы вызываем "update all by cache"
     */
    fun updateAllByCache() {
        // There is no isUpdating check here, so a cache reload can run alongside an actual reload.
        if (state.isLoading) {
            return
        }

        val cmd = LoadAllByCacheCmd(state.dialogId, tag)
        val d = imEngine.submitWithCancel(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onUpdateAllByCacheSuccess, DialogBarComponentUpdateAllByCacheClosure2(this))
        RxExt2.addTo(d, disposables)
    }

    /**
     * Вызывается при событии [OnImEngineInvalidateEvent]
     *
     * При инвалидации [ImEngine] мы перезапускаемся
     */
    fun onImEngineInvalidate() {
        // The same DialogExt is carried into the new session: reset swaps in a default State, and
        // start then wraps the old ext again.
        if (isLoading()) {
            val dialogExt = state.dialogExt
            reset()
            start(dialogExt)
        }
    }

    /**
     * Событие перехода по ссылке [DialogBarVcCallback.onLinkClick]
     */
    fun onLinkClick(link: String) {
        // Link clicks from the view controller go straight to the parent callback.
        callback?.onLinkClick(link)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        // The controller is wired to the bridge span listeners and to VcCallbackImpl, and
        // updateViews draws the current state at once, so a view created after loading shows the
        // bar immediately.
        val vc = DialogBarVc(inflater, container)
        vc.setOnSpanClickListener(ImBridgeOnSpanClickListener)
        vc.setOnSpanLongPressListener(ImBridgeOnSpanLongPressListener)
        vc.setCallback(VcCallbackImpl(this))

        viewController = vc
        updateViews()
        return viewController!!.view
    }

}
