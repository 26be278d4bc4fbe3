/*
 * Plugs the platform MediaRecorder into RecorderBase's hooks. onPrepare builds and prepares a
 * recorder on the set camera; onStart, onPause and onResume forward to it. onRelease stops the
 * recorder if needed, frees it and gives the camera back. setCamera must come before prepare,
 * because without a camera onPrepare returns false and the base stays IDLE.
 */
package com.vk.media.recorder

import android.hardware.Camera
import android.media.MediaRecorder
import java.io.File

/**
 * Records the camera with the platform's MediaRecorder (the camcorder path): the camera is unlocked for it while it
 * records and locked again after.
 */
class RecorderCamcorderCompat : RecorderBase() {
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null

    fun setCamera(camera: Camera?) {
        this.camera = camera
    }

    override fun onPrepare(file: File): Boolean {
        val camera = camera ?: return false
        // The camera is unlocked before MediaRecorder.setCamera so that the recorder can use it.
        camera.unlock()
        val r = MediaRecorder()
        r.setCamera(camera)
        // The sources are set before the output format and the encoders after it, which is the
        // order MediaRecorder requires before prepare.
        r.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        r.setVideoSource(MediaRecorder.VideoSource.CAMERA)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        // Only values from 1 to Int.MAX_VALUE - 1 set a limit. Zero, negatives and Int.MAX_VALUE
        // leave the recording unbounded; 15000, for example, ends it at 15 s and reports that to
        // the info listener.
        if (maxDurationMs in 1 until Int.MAX_VALUE) r.setMaxDuration(maxDurationMs)
        r.setOutputFile(file.path)
        r.setOnInfoListener(infoListener)
        r.setOnErrorListener(errorListener)
        try {
            r.prepare()
        } catch (e: Exception) {
            // If prepare fails, the recorder is freed and the camera locked again before
            // rethrowing, so nothing is kept and RecorderBase stays IDLE.
            r.release()
            camera.lock()
            throw e
        }
        recorder = r
        return true
    }

    override fun onStart() {
        recorder?.start()
    }

    override fun onPause() {
        recorder?.pause()
    }

    override fun onResume() {
        recorder?.resume()
    }

    override fun onRelease(recording: Boolean) {
        recorder?.let {
            try {
                if (recording) it.stop()
            } catch (e: RuntimeException) {
                // Stopping before any data was written leaves no valid output.
            } finally {
                it.release()
            }
        }
        recorder = null
        // Locks the camera whenever one is set, even if no recorder was made.
        camera?.lock()
    }
}
