/*
 * Adapts a DialogHeaderEditVc to the Component lifecycle. onCreateView creates the view controller
 * and wires its callback. onDestroyView destroys the controller and drops it, so it exists only
 * between those two calls. Edit completion flows from the controller through VcCallback to the
 * optional outer callback.
 */
package com.vk.im.ui.components.dialog_header.a

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import com.vk.im.engine.ImEngine
import com.vk.im.ui.components.Component
import com.vk.im.ui.components.viewcontrollers.dialog_header.a.DialogHeaderEditVc
import com.vk.im.ui.components.viewcontrollers.dialog_header.a.DialogHeaderEditVcCallback

class DialogHeaderEditComponent(private val context: Context,
                                private val imEngine: ImEngine
) : Component() {
    // UI
    private var vc: DialogHeaderEditVc? = null
    /**
     * Receives edit completion; while it is null, completion events are dropped.
     */
    var callback: DialogHeaderEditComponentCallback? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, vsAnchor: ViewStub?, savedInstanceState: Bundle?): View? {
        vc = DialogHeaderEditVc(parent, vsAnchor)
        vc!!.callback = VcCallback()
        return vc!!.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The controller is released so that a later onCreateView starts with a fresh one.
        vc?.onDestroy()
        vc = null
    }

    /**
     * As an inner class, it reads the outer callback at event time, so replacing the callback
     * later still takes effect.
     */
    inner class VcCallback : DialogHeaderEditVcCallback {
        override fun onEditFinished() {
            callback?.onEditFinished()
        }
    }
}
