/*
 * Declares the listener types that a camera hands its recorder's events to, and adapts the
 * platform camera's picture callback to the app's own.
 */
package com.vk.media.camera

import com.vk.media.recorder.RecorderBase

/** What a camera's users hear from its recorder. */
object CameraObject {
    /** The MediaRecorder's error and info codes (e.g. the maximum duration reached). */
    interface RecorderCallback {
        fun onError(what: Int, extra: Int)
        fun onInfo(what: Int, extra: Int)
    }

    /** Each change of the recorder's state. */
    interface RecorderObserver {
        fun onStateChanged(state: RecorderBase.State)
    }
}

/** Hands a taken picture's JPEG bytes to a CameraUtils.PictureCallback. */
class PictureCallbackAdapter(private val callback: CameraUtils.PictureCallback) : android.hardware.Camera.PictureCallback {
    override fun onPictureTaken(data: ByteArray?, camera: android.hardware.Camera?) {
        // The bytes, null included, are passed on unchanged; the Camera argument is not passed on.
        callback.onPictureTaken(data)
    }
}
