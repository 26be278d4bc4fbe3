/*
 * Wires the dialog's show and dismiss events to the optional callback; with a null callback the
 * dialog still shows full screen but reports nothing.
 */
package com.vk.video.dialogs

import android.app.Activity
import android.app.Dialog
import com.dalsaza.lite.dialogs.AnimationDialogCallback

/** A full screen dialog that opens over the view of [callback] and tells it when it shows and when it is gone. */
abstract class AnimationDialog(activity: Activity, private val callback: AnimationDialogCallback?) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    init {
        setOnShowListener { callback?.onDialogShown() }
        setOnDismissListener { callback?.onDialogDismissed() }
    }
}
