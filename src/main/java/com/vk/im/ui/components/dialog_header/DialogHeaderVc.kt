/*
 * Builds the chat header from three components inside one inflated layout. The info view and the
 * edit bar are created into view stubs, and the actions view is added to its container.
 * setSelection switches between info and edit bar by fading one in and the other out, and destroy
 * tears down all three component views.
 */
package com.vk.im.ui.components.dialog_header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.R
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.dialog_header.a.DialogHeaderEditComponent
import com.vk.im.ui.components.dialog_header.actions.DialogHeaderActionsComponent
import com.vk.im.ui.components.dialog_header.info.DialogHeaderInfoComponent
import com.vk.im.ui.utils.animators.ViewAlphaAnimatorHelper

/** A component's view while it is made. */
internal val Component.view: View? get() = viewOrNull()

/**
 * The chat's header in [container]: the dialog's info, or, while messages are picked, the edit bar with the
 * action on them; the one fades out as the other fades in.
 */
class DialogHeaderVc(
    val msgHeaderComponent: DialogHeaderInfoComponent,
    private val editComponent: DialogHeaderEditComponent,
    private val actionsComponent: DialogHeaderActionsComponent,
    container: ViewGroup
) {
    val view: View = LayoutInflater.from(container.context).inflate(R.layout.vkim_dialog_header, container, false)
    private val editView: View

    // Both animators are lazy, and the edit one wraps editView, so it must not be touched before
    // init assigns that view.
    private val vcInfoAnimator by lazy(DialogHeaderVcVcInfoAnimatorClosure2(this))
    private val vcEditAnimator by lazy { ViewAlphaAnimatorHelper(editView, interpolator, 200L) }

    init {
        val inflater = LayoutInflater.from(container.context)
        val root = view as ViewGroup
        msgHeaderComponent.createView(inflater, root, view.findViewById<ViewStub>(R.id.vkim_header_info_stub), null)
        editView = view.findViewById(R.id.vkim_header_edit)
        editComponent.createView(inflater, root, view.findViewById<ViewStub>(R.id.vkim_header_edit_stub), null)
        view.findViewById<ViewGroup>(R.id.vkim_header_actions).addView(actionsComponent.createView(inflater, root, null, null))
        // The header starts with the edit bar hidden. This is the first touch that builds
        // vcEditAnimator, so it must come after the editView assignment above.
        vcEditAnimator.setVisible(false)
    }

    /** Messages are picked ([msgs] not empty): the edit bar shows; none: the info. */
    fun setSelection(msgs: List<Msg>) {
        // The actions component gets the picked messages before the fade, so a delete tapped
        // afterwards acts on this selection.
        actionsComponent.setMsgs(msgs)
        vcInfoAnimator.show(msgs.isEmpty())
        vcEditAnimator.show(msgs.isNotEmpty())
    }

    fun destroy() {
        msgHeaderComponent.destroyView()
        editComponent.destroyView()
        actionsComponent.destroyView()
    }

    companion object {
        /**
         * One interpolator shared by every header's edit animator.
         */
        val interpolator = LinearInterpolator()
    }
}
