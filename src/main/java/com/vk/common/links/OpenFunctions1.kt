package com.vk.common.links

import android.app.Activity
import com.dalsaza.lite.utils.LinkUtils
import com.vk.dto.common.VideoFile

/** Opens what a link of the app names: a video in the player it plays in. */
object OpenFunctions1 {

    /** Opens [file] in its player ([ref]: the screen it opens from); a video with no player opens nothing. */
    @JvmStatic
    fun openVideo(activity: Activity, file: VideoFile, ref: String?, context: String?, trackCode: String?, source: String?, fromDialog: Boolean) =
        LinkUtils.openLink(activity, file.player, ref, null)
}
