/*
 * Sends the bookmark add or remove request that matches the video's current favourite flag. On
 * success it flips that flag on the shared VideoFile, reports the video and dismisses. On failure
 * it only dismisses, and the flag stays as it was.
 */
package com.vk.video

import com.vk.api.fave.FaveAddVideo
import com.vk.api.fave.FaveNewRemoveLink
import com.vk.dto.common.VideoFile
import io.reactivex.disposables.Disposable

/** The actions on a video: adding it to the bookmarks or taking it out; [toggleSelection]: its screen flips its mark itself. */
class VideoFileController(private val file: VideoFile, private val toggleSelection: Boolean) {

    interface Callback {
        fun dismiss()

        /** The video after the action. */
        fun onVideoSelected(file: VideoFile)
    }

    fun shouldToggleSelection() = toggleSelection

    fun toggleFave(callback: Callback): Disposable {
        // A favourite video is removed by its link key, so owner 5 and id 7 give video5_7.
        val request = if (file.isFavorite) FaveNewRemoveLink("video${file.ownerId}_${file.id}", null) else FaveAddVideo(file.id, file.ownerId, null)
        return request.toUiObservable().subscribe({
            file.isFavorite = !file.isFavorite
            callback.onVideoSelected(file)
            callback.dismiss()
        }, { callback.dismiss() })
    }
}
