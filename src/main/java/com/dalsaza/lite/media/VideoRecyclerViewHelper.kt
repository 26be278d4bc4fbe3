/*
 * A single process-wide flag with static accessors for Java callers. It starts false and changes
 * only through setDialogOpened.
 */
package com.dalsaza.lite.media

/** Whether a video dialog is open over the lists (their videos then do not play in place). */
object VideoRecyclerViewHelper {
    private var dialogOpened = false

    @JvmStatic
    fun isDialogOpened() = dialogOpened

    @JvmStatic
    fun setDialogOpened(opened: Boolean) {
        dialogOpened = opened
    }
}
