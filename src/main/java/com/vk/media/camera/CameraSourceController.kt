/*
 * Connects a camera's buffered preview callback to a frame listener. attach must come before
 * start, because start returns silently without a controller or a preview size. start registers
 * this object as the callback and queues one buffer sized for the preview. Each frame goes to the
 * listener, and the same array is then queued again.
 */
package com.vk.media.camera

import android.hardware.Camera
import com.vk.media.MediaConfig
import com.vk.media.camera.CameraManager.CameraController

/** Receives the camera's preview frames (NV21 bytes). */
interface FrameListener {
    fun onFrame(data: ByteArray)
}

/** Feeds a CameraSource from a camera: its preview frames, through one reused buffer, go to the frame listener. */
interface CameraSourceController {
    fun attach(controller: CameraController)
    fun start()
    fun reset()
    fun setFrameListener(listener: FrameListener?)
}

class CameraSourceControllerImpl(private val source: CameraSource) : CameraSourceController, Camera.PreviewCallback {
    private var controller: CameraController? = null
    private var listener: FrameListener? = null

    override fun attach(controller: CameraController) {
        this.controller = controller
    }

    /** Takes frames of the camera's preview size into a buffer that goes back to the camera after each frame. */
    override fun start() {
        val camera = controller ?: return
        val size = camera.getParameters()?.previewSize ?: return
        camera.setPreviewCallbackWithBuffer(this)
        // Only one buffer is queued, so the next frame can be delivered only after onPreviewFrame
        // hands this one back.
        camera.addCallbackBuffer(CameraSource.allocateBuffer(MediaConfig(size.width, size.height)))
    }

    override fun reset() {
        controller?.setPreviewCallbackWithBuffer(null)
        // reset also drops the listener, so setFrameListener must be called again after it.
        listener = null
    }

    override fun setFrameListener(listener: FrameListener?) {
        this.listener = listener
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera?) {
        // The listener receives the camera's own buffer, which is queued again right after, so the
        // listener must copy anything it keeps before it returns.
        listener?.onFrame(data)
        controller?.addCallbackBuffer(data)
    }
}
