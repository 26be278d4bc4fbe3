/*
 * Turns a view click into onConfirm on the listener, ignoring the view; a null listener makes
 * clicks do nothing.
 */
package com.vk.core.view

import android.view.View

internal class BottomConfirmButtonSetListenerClosure2(private val listener: BottomConfirmButton.Listener?) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        onConfirmClicked(p1)
    }

    fun onConfirmClicked(view: View) {
        listener?.onConfirm()
    }

}
