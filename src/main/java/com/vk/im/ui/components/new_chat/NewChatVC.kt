/*
 * Drives the new-chat screen. It inflates the layout, binds NewChatAdapter to a recycler with a
 * section decoration, and switches between a progress view and the list. The loading indicator is
 * scheduled 200 ms ahead on the lock object, and showContent and destroy cancel it, so a fast load
 * shows no progress. createView must run before showLoading or showContent, because those touch
 * lateinit views. A popup controller, created lazily, shows cancellable progress.
 */
package com.vk.im.ui.components.new_chat

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.core.concurrent.cancelDelayed
import com.vk.core.concurrent.runDelayed
import com.vk.core.extensions.fadeIn
import com.vk.extensions.gone
import com.vk.extensions.invisible
import com.vk.extensions.visible
import com.vk.im.ui.R
import com.vk.im.ui.components.common.showError
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.showCancelableProgress
import com.vk.im.ui.views.SectionsItemDecoration

class NewChatVC(private val context: Context, private val model: Model) {
    /**
     * The object on which delayed tasks are scheduled and cancelled.
     */
    private val lock = Any()
    /**
     * The PopupVc is built on first access through popupVc().
     */
    private val popupVc = lazy { PopupVc(context) }

    private lateinit var recyclerView: RecyclerView
    private lateinit var progress: View

    private lateinit var adapter: NewChatAdapter
    private var callback: VcCallback? = null

    fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_new_chat, container, false)

        // The adapter gets the callback value held now, so a later setCallback does not reach it.
        adapter = NewChatAdapter(model, callback, context)

        progress = view.findViewById(R.id.vkim_progress)
        recyclerView = view.findViewById(R.id.vkim_recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // The decoration gets one section title, the participants string, under key 1.
        recyclerView.addItemDecoration(SectionsItemDecoration(context, mapOf(
                1 to context.getString(R.string.vkim_new_chat_participants)
        )))

        return view
    }

    fun destroy() {
        // Drops a pending loading task so it cannot touch the views after destroy.
        lock.cancelDelayed()
        dismissPopup()
    }

    fun showLoading() {
        // If showContent runs within 200 ms, this block never runs. Otherwise the list becomes
        // invisible, still taking its space, and the progress fades in.
        lock.runDelayed(200L) {
            recyclerView.invisible()
            progress.fadeIn()
        }
    }

    fun showContent() {
        lock.cancelDelayed()
        recyclerView.visible()
        progress.gone()
        // Rebinds every item; no change ranges are known here.
        adapter.notifyDataSetChanged()
    }

    fun dismissPopup() {
        // Goes through the lazy getter, so if no popup was shown yet, this call creates one before
        // dismissing.
        popupVc().delegate().dismissProgress()
    }

    fun showPopupWithCancel(textRes: Int, onCancel: () -> Unit) {
        popupVc().delegate().showCancelableProgress(textRes = textRes, onCancel = onCancel, isCancelable = true)
    }

    fun setCallback(callback: VcCallback?) {
        this.callback = callback
    }

    fun notifyError(t: Throwable) {
        showError(t)
    }

    private fun popupVc(): PopupVc {
        return popupVc.value
    }

}
