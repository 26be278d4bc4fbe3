/*
 * Implements the recording state machine that recorders share. Each public call checks the current
 * state, calls the subclass hook, then moves to the next state and tells the event listener.
 * States only move forward: IDLE to PREPARED to RECORDING, back and forth between RECORDING and
 * PAUSED, and to RELEASED from any state. After that, prepare no longer works, since it needs
 * IDLE. None of the calls are synchronized.
 */
package com.vk.media.recorder

import android.media.MediaRecorder
import android.os.SystemClock
import com.vk.media.MediaUtils.MediaRecord
import com.vk.media.b.Frame
import com.vk.media.camera.CameraObject.RecorderObserver
import java.io.File

/**
 * One recording: its output file, maximum duration and listeners, and its state from prepared through recording
 * (and paused) to released. A subclass drives the encoder in onPrepare/onStart/onPause/onResume/onRelease.
 */
abstract class RecorderBase {
    enum class RecordingType { ORIGINAL, LIVE }

    enum class State { IDLE, PREPARED, RECORDING, PAUSED, RELEASED }

    /** The renderer's frames: whether one is recorded at a record's size, and each frame drawn. */
    interface FrameListener {
        fun onRecord(record: MediaRecord, flipped: Boolean): Boolean
        fun onFrame(frame: Frame?, time: Long)
    }

    private var state = State.IDLE
    private var outputFile: File? = null
    private var eventListener: RecorderObserver? = null
    private val analytics = Analytics()
    /**
     * Moves forward by the length of each pause on resume, so elapsedRealtime minus startedAt is
     * the time spent recording.
     */
    private var startedAt = 0L
    private var pausedAt = 0L
    /**
     * Stays 0 until set; this class never reads it, so the subclass decides what zero or a
     * negative value means.
     */
    protected var maxDurationMs = 0
    protected var infoListener: MediaRecorder.OnInfoListener? = null
    protected var errorListener: MediaRecorder.OnErrorListener? = null

    protected abstract fun onPrepare(file: File): Boolean
    protected abstract fun onStart()
    protected abstract fun onPause()
    protected abstract fun onResume()
    protected abstract fun onRelease(recording: Boolean)

    private fun setState(state: State) {
        this.state = state
        // The listener is told after the field changes, so calling getState inside the callback
        // already gives the new state.
        eventListener?.onStateChanged(state)
    }

    fun getState(): State = state

    fun isPrepared(): Boolean = state == State.PREPARED

    fun isRecording(): Boolean = state == State.RECORDING

    fun setFileName(fileName: String?) {
        // A null name clears the output file; this method and setOutputFile write the same field,
        // so the last call wins.
        outputFile = fileName?.let { File(it) }
    }

    fun getFileName(): String? = outputFile?.path

    fun setOutputFile(file: File?) {
        outputFile = file
    }

    fun getOutputFile(): File? = outputFile

    fun setMaxDuration(maxDuration: Int) {
        maxDurationMs = maxDuration
    }

    fun setOnInfoListener(listener: MediaRecorder.OnInfoListener?) {
        infoListener = listener
    }

    fun setOnErrorListener(listener: MediaRecorder.OnErrorListener?) {
        errorListener = listener
    }

    fun setEventListener(listener: RecorderObserver?) {
        eventListener = listener
    }

    fun getAnalytics(): Analytics = analytics

    /** Only a recorder with an output file prepares. */
    fun prepare() {
        // Without an output file, prepare returns with no state change and onPrepare is not
        // called.
        val file = outputFile ?: return
        // Runs only from IDLE. If onPrepare returns false the state stays IDLE, and if it throws,
        // the exception leaves this method with the state unchanged.
        if (state == State.IDLE && onPrepare(file)) setState(State.PREPARED)
    }

    fun start(): Boolean {
        if (state != State.PREPARED) return false
        // onStart runs before the clock and state change, so if it throws, the recorder stays
        // PREPARED.
        onStart()
        startedAt = SystemClock.elapsedRealtime()
        setState(State.RECORDING)
        return true
    }

    fun pause() {
        if (state != State.RECORDING) return
        onPause()
        pausedAt = SystemClock.elapsedRealtime()
        setState(State.PAUSED)
    }

    fun resume() {
        if (state != State.PAUSED) return
        onResume()
        // Example: started at 1,000 ms, paused at 4,000 and resumed at 10,000. startedAt becomes
        // 7,000, so at 12,000 getDuration gives 5,000 and the 6,000 ms pause is left out.
        startedAt += SystemClock.elapsedRealtime() - pausedAt
        setState(State.RECORDING)
    }

    /** The time recorded, in ms, pauses left out. */
    fun getDuration(): Int = when (state) {
        // The Long difference is cut to Int, which wraps after about 24.8 days.
        State.RECORDING -> (SystemClock.elapsedRealtime() - startedAt).toInt()
        // While paused, the value is frozen at the time recorded up to the pause.
        State.PAUSED -> (pausedAt - startedAt).toInt()
        else -> 0
    }

    /** Ends a recording in progress (its file is then complete) and frees the encoder. */
    fun release() {
        // A second release does nothing, so the hook runs only once.
        if (state == State.RELEASED) return
        // The hook learns whether a recording is in progress (RECORDING or PAUSED) so the subclass
        // can finish its file; from IDLE or PREPARED it gets false.
        onRelease(state == State.RECORDING || state == State.PAUSED)
        setState(State.RELEASED)
    }
}
