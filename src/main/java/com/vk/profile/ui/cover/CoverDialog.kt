/*
 * Tracks whether its player runs: playing starts true, and releasePlayer turns it off for good.
 */
package com.vk.profile.ui.cover

import android.app.Dialog
import android.content.Context

/** A community's live cover opened full screen; its player is released when the cover goes. */
class CoverDialog(context: Context) : Dialog(context) {
    var playing = true
        private set

    fun releasePlayer() {
        playing = false
    }
}
