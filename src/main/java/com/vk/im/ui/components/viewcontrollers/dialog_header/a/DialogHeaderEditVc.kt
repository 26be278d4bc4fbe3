/*
 * Inflates the edit-mode dialog header from a view stub and sends the toolbar's navigation click
 * to an optional callback.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.a

import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.ui.R

internal class DialogHeaderEditVc(container: ViewGroup, stub: ViewStub?) {

    val view: View
    private val toolbar: Toolbar
    var callback: DialogHeaderEditVcCallback? = null

    init {
        // A null stub throws here, and the layout must be set before inflate.
        stub!!.layoutResource = R.layout.vkim_dialog_header_edit
        view = stub.inflate()
        toolbar = view.findViewById(R.id.toolbar) as Toolbar
        toolbar.setNavigationOnClickListener { callback?.onBackClick() }
    }

    fun onDestroy() {

    }

}
