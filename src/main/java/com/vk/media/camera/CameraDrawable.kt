/*
 * Keeps the camera's drawing state on the render side: the last frame, the filter and its
 * mirroring. RecordRunnable makes a recorder draw one frame at the record's size. CameraDrawable's
 * two subclasses differ only in the useOffset flag, which is true for ModernDrawable.
 */
package com.vk.media.camera

import com.vk.media.b.Frame
import com.vk.media.b.FrameHolder
import com.vk.media.gles.EglDrawable.Flip

/** A filter drawn over the camera frame. */
interface FrameFilter

/**
 * Draws the camera's frame with its filter (mirrored for the front camera) and keeps the frame last drawn for the
 * recorder. Device stand-in for the GL program: no shader runs on the host, the frame slot and the filter are held.
 * The modern camera API's frame is drawn in a viewport wider than the view (useOffset).
 */
abstract class CameraDrawable(val useOffset: Boolean) {
    private val holder = FrameHolder()
    private var filter: FrameFilter? = null
    private var mirrored = false

    fun getFrame(): Frame? = holder.frame

    fun draw(frame: Frame?, matrix: FloatArray, flip: Flip?) {
        // A null frame leaves the earlier frame in place, so getFrame still returns the last real
        // frame.
        if (frame != null) holder.frame = frame
    }

    fun setFilter(filter: FrameFilter?, mirrored: Boolean) {
        this.filter = filter
        this.mirrored = mirrored
    }

    fun reinit() {
        // Puts a fresh empty Frame in the slot and drops the one kept from the last draw.
        holder.frame = Frame()
    }

    fun release(unbind: Boolean) {
        // Only the filter is dropped; the kept frame can still be read through getFrame.
        filter = null
    }

    class ModernDrawable : CameraDrawable(true)

    class LegacyDrawable : CameraDrawable(false)
}

/** Draws one frame into the recorder's input at the record's size, on the render thread. */
class RecordRunnable(private val renderer: CameraRenderBase, private val size: com.vk.media.MediaConfig) : Runnable {
    override fun run() {
        val callback = renderer.getRenderCallback()
        // The viewport starts at the origin and covers the whole record size, for example 720 by
        // 1280. The value drawFrame returns is not used.
        callback.setViewport(0, 0, size.width, size.height)
        callback.drawFrame(null)
    }
}
