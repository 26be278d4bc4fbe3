/*
 * Wraps a swappable RecorderBase and a CameraController, remembering the maximum duration,
 * listeners, recording type and a pending output path so that each newly installed recorder
 * receives them in setRecorder. The expected order is setRecorder, then setCamera, then
 * startRecording, which prepares and starts the installed recorder. MediaRecorder error and info
 * events arrive through the two listener interfaces and are forwarded to the RecorderCallback. The
 * getters that read the recorder return null, zero or false when no recorder is installed.
 */
package com.vk.media.camera

import android.media.MediaRecorder
import android.text.TextUtils
import android.util.Log
import com.vk.media.camera.CameraManager.CameraController
import com.vk.media.camera.CameraObject.RecorderCallback
import com.vk.media.camera.CameraObject.RecorderObserver
import com.vk.media.camera.CameraUtils.PictureCallback
import com.vk.media.recorder.Analytics
import com.vk.media.recorder.RecorderBase
import com.vk.media.recorder.RecorderBase.RecordingType
import com.vk.media.recorder.RecorderCamcorderCompat
import java.io.File

abstract class CameraRecorder : MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    private var recorder: RecorderBase? = null
    private var camera: CameraController? = null
    private var recordingType: RecordingType = RecordingType.ORIGINAL

    private var callback: RecorderCallback? = null
    private var eventListener: RecorderObserver? = null
    /**
     * Starts at Int.MAX_VALUE and is handed unchanged to every recorder that setRecorder installs.
     */
    private var maxDuration: Int = Int.MAX_VALUE

    /**
     * True only when a recorder exists and reports itself prepared; a missing recorder gives
     * false.
     */
    private fun isRecorderPrepared(): Boolean = recorder?.isPrepared() == true

    private fun releaseRecorder() {
        recorder?.release()
        recorder = null
    }

    fun getRecorder(): RecorderBase? {
        return recorder
    }

    /**
     * Kept so setRecorder can reapply the name to a LIVE recorder installed later; startRecording
     * clears it.
     */
    private var outputPath: String? = null

    /**
     * Returns null when no recorder is installed; the path is stored either way.
     */
    fun setFileName(fileName: String?): Unit? {
        outputPath = fileName
        return recorder?.setFileName(fileName)
    }

    open fun setMaxDuration(maxDuration: Int) {
        this.maxDuration = maxDuration
        val recorder = recorder
        // Zero or negative values are stored but not sent to the current recorder, although
        // setRecorder still passes the stored value to the next one.
        if (maxDuration > 0 && recorder != null) {
            recorder.setMaxDuration(maxDuration)
        }
    }

    fun setEventListener(eventListener: RecorderObserver?) {
        this.eventListener = eventListener
    }

    open fun setCallback(callback: RecorderCallback?) {
        this.callback = callback
    }

    open fun setRecordingType(recordingType: RecordingType) {
        this.recordingType = recordingType
    }

    fun setRecorder(recorder: RecorderBase?) {
        // The previous recorder is released before the new one is wired, so at most one recorder
        // is held.
        releaseRecorder()
        recorder?.let {
            it.setMaxDuration(maxDuration)
            it.setOnInfoListener(this)
            it.setOnErrorListener(this)
            it.setEventListener(eventListener)
        }
        this.recorder = recorder
        // Applies only to LIVE recordings with a non-empty stored path, and since startRecording
        // clears the path, only recorders installed before recording starts receive it.
        if (getRecordingType() == RecordingType.LIVE && !TextUtils.isEmpty(outputPath)) {
            setFileName(outputPath)
        }
    }

    /**
     * The camera is stored even when false is returned, and only a RecorderCamcorderCompat
     * receives the underlying camera object.
     */
    fun setCamera(camera: CameraController?): Boolean {
        this.camera = camera
        if (recorder == null || camera == null) {
            Log.e(CameraSource.TAG, "error: can't setup on empty camera, recorder!")
            return false
        }
        if (recorder is RecorderCamcorderCompat) {
            (recorder as RecorderCamcorderCompat).setCamera(camera.getCamera())
        }
        return true
    }

    open fun takePicture(callback: PictureCallback?): Boolean {
        val camera = camera ?: return false
        // A null callback returns false without touching the camera.
        callback ?: return false
        camera.takePicture(
                null,
                null,
                null,
                PictureCallbackAdapter(callback))
        return true
    }

    /**
     * The file is used only when the recorder has no file name yet, so a name set through
     * setFileName takes precedence; the result is the recorder's start result.
     */
    open fun startRecording(file: File?): Boolean {
        if (recorder == null) return false
        outputPath = null
        if (TextUtils.isEmpty(recorder?.getFileName())) {
            recorder?.setOutputFile(file)
        }
        recorder?.prepare()
        return recorder!!.start()
    }

    protected fun getCamera(): CameraController? {
        return camera
    }

    open fun getRecordingType(): RecordingType {
        return recordingType
    }

    fun getCallback(): RecorderCallback? {
        return callback
    }

    fun getOutputFile(): File? {
        return recorder?.getOutputFile()
    }

    fun getState(): RecorderBase.State? {
        return recorder?.getState()
    }

    fun hasRecorder(): Boolean {
        return recorder != null
    }

    /**
     * Gives 0 when no recorder is installed.
     */
    open fun getDuration(): Long = (recorder?.getDuration() ?: 0).toLong()

    open fun pause() {
        recorder?.pause()
    }

    open fun resume() {
        recorder?.resume()
    }

    /**
     * False when there is no recorder, or when the recorder is prepared but not recording; an
     * unprepared recorder counts as active.
     */
    open fun isActive(): Boolean {
        val isRecorderPrepared = isRecorderPrepared()
        recorder?.let {
            if (isRecorderPrepared && !it.isRecording()) {
                return false
            }
        } ?: run {
            return false
        }
        return true
    }

    open fun release() {
        releaseRecorder()
    }

    fun getAnalytics(): Analytics? {
        return recorder?.getAnalytics()
    }

    /**
     * Events are dropped when no callback has been set.
     */
    override fun onError(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
        callback?.onError(what, extra)
    }

    override fun onInfo(mediaRecorder: MediaRecorder?, what: Int, extra: Int) {
        callback?.onInfo(what, extra)
    }
}
