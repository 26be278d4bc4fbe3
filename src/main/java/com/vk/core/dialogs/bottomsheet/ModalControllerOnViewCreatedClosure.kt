/*
 * A shared view callback that ignores its view and does nothing.
 */
package com.vk.core.dialogs.bottomsheet

import android.view.View

internal object ModalControllerOnViewCreatedClosure : ((View) -> Unit) {

    override fun invoke(view: View) {}

}
