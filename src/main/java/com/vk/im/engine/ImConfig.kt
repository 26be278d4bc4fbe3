/*
 * Carries the settings the messenger engine reads through its environment. Only the tracker,
 * member and cache file have no default, and the message length cap is a constant rather than a
 * constructor setting.
 */
package com.vk.im.engine

import android.net.Uri
import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.engine.internal.ProgressListener
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.camera.VideoParams
import com.vk.im.engine.models.messages.MsgSendOptions
import java.io.File

/**
 * What the Application gives the engine: the tracker of its events and failures, the signed-in account, where the cache
 * lives (null: in memory), the options of the messages it sends, the upload timeout, the story video converter (no conversion here: the
 * recorded file as it is).
 */
class ImConfig(
    val tracker: VkTracker,
    val member: Member,
    val dbFile: File?,
    val msgSendOptions: MsgSendOptions = MsgSendOptions(),
    /** How long one file upload may take, in ms. */
    val uploadTimeout: Long = 60_000,
    /** Makes a video story's file fit to be sent. */
    val storyConverter: StoryConverter = StoryConverter { params, _ -> Uri.fromFile(params.localFile) }
) {
    /** The longest text that a message may have. */
    fun getMsgMaxLength(): Int = 4096

    /** Converts a recorded video for a story, telling the listener how far it is; the file to send (null: none). */
    fun interface StoryConverter {
        /**
         * A fun interface, so a lambda on (params, listener) builds one, as the default does; that
         * default ignores the listener and reports no progress.
         */
        fun convert(params: VideoParams, listener: ProgressListener): Uri?
    }
}
