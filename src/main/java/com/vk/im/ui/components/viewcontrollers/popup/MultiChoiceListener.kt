/*
 * Stores the latest checked state from a multi-choice dialog into the shared AtomicReference,
 * ignoring which item changed.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.DialogInterface
import java.util.concurrent.atomic.AtomicReference

internal class MultiChoiceListener(private val checkedRef: AtomicReference<Boolean?>) : DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int, isChecked: Boolean) {
        checkedRef.set(isChecked)
    }
}
