/*
 * Declares what the messenger UI asks of the host app: an audio-message player, a navigator that
 * opens a dialog with messages to forward, and a forwarder that lets the user pick a target
 * dialog. Its default methods read the camera screen's result intent and turn the saved file into
 * a file URI string.
 */
package com.vk.im.ui.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.cameraui.entities.CameraPhotoParameters
import com.vk.cameraui.entities.CameraStoryParams
import com.vk.cameraui.entities.CameraVideoParameters
import com.vk.im.engine.models.camera.PhotoParams
import com.vk.im.engine.models.camera.StoryParams
import com.vk.im.engine.models.camera.VideoParams
import android.os.Bundle
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer
import com.vk.navigation.ActivityLauncher

/** The messenger UI's way out to the host app; set once in [imBridge]. */
interface ImBridge {
    fun getAudioMsgPlayer(): AudioMsgPlayer

    fun getNavigator(): Navigator

    fun getForwarder(): Forwarder

    /** What the camera made, from the camera's result: a story ("story"), a picture ("camera_photo"), a clip ("camera_video"). */
    fun getStory(intent: Intent): StoryParams =
        StoryParams(false, "", Uri.fromFile(intent.getParcelableExtra<CameraStoryParams>("story")!!.file).toString())

    /**
     * Each reader needs its extra in the intent; if the extra is missing, the !! throws.
     */
    fun getPhoto(intent: Intent): PhotoParams =
        PhotoParams(Uri.fromFile(intent.getParcelableExtra<CameraPhotoParameters>("camera_photo")!!.file).toString())

    /**
     * The video reader keeps the File itself as well as its URI string, unlike the photo and story
     * readers.
     */
    fun getVideo(intent: Intent): VideoParams =
        intent.getParcelableExtra<CameraVideoParameters>("camera_video")!!.file.let { VideoParams(it, Uri.fromFile(it).toString()) }

    /** Opens the host app's messenger screens. */
    interface Navigator {
        /** A dialog's chat with messages to forward in its composer. */
        fun newForward(): ForwardBuilder
    }

    /**
     * Each setter returns the builder for chaining, and open starts the screen. open accepts a
     * null context.
     */
    interface ForwardBuilder {
        fun setDialogId(dialogId: Int): ForwardBuilder
        fun setMsgIds(msgIds: List<Int>): ForwardBuilder
        fun open(context: Context?)
    }

    /** Lets the user pick the dialog that messages go to; the pick comes back as the result of [ImRequestCodes.forwardRequestCode]. */
    interface Forwarder {
        /** The messages to forward, as the pick's result hands them back (their vk and local ids). */
        fun createForwardData(msgs: List<Msg>): Bundle
        /**
         * Takes the bundle made by createForwardData.
         */
        fun openForward(launcher: ActivityLauncher, data: Bundle)
    }
}
