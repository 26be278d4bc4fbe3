/*
 * Wraps a parameters view in an AlertDialog. When the view implements Dismissible, it gets a
 * callback that closes that same dialog.
 */
package com.vk.search

import android.app.Activity
import android.app.AlertDialog
import android.view.View

/** A dialog showing a view of search parameters; the view applies them itself and closes the dialog through [dismiss]. */
class SearchParamsDialog(activity: Activity, private val paramsView: View) {

    private val dialog: AlertDialog = AlertDialog.Builder(activity).setView(paramsView).create()

    /**
     * A view that is not Dismissible gets no callback, so only a call to dismiss() on this object
     * closes the dialog.
     */
    init {
        (paramsView as? Dismissible)?.onDismiss = { dialog.dismiss() }
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    /** A parameters view that closes its dialog when its parameters are applied. */
    interface Dismissible {
        var onDismiss: (() -> Unit)?
    }
}
