/*
 * Runs VideoBottomSheet's current actionCallback when invoked, and does nothing while it is null.
 */
package com.vk.libvideo.bottomsheet

internal object VideoBottomSheetOnActionCallback : Function0<Unit> {

    override fun invoke() {
        VideoBottomSheetOnActionCallback.invokeCallback()
    }

    fun invokeCallback() {
        VideoBottomSheet.actionCallback?.invoke()
    }
}
