/*
 * Draws camera frames from the base class's frame texture onto the window surface in onDrawFrame,
 * passing each frame to an optional FrameListener first. createDrawables builds two drawables, a
 * generic EglDrawable and an API-specific CameraDrawable, which are drawn in that order into a
 * viewport that may be widened by a density-based xOffset. They are released before the base
 * surface. Work that touches the drawables, such as filter changes, reinitialization and
 * recording, is posted to the render thread. renderCallback exposes the same viewport and draw
 * steps to other callers.
 */
package com.vk.media.camera

import android.content.Context
import android.graphics.Point
import android.opengl.GLES20
import android.util.Log
import android.view.TextureView
import com.vk.media.MediaUtils.MediaRecord
import com.vk.media.b.Frame
import com.vk.media.b.FrameLabel
import com.vk.media.gles.EglDrawable
import com.vk.media.gles.EglDrawable.Flip
import com.vk.media.recorder.RecorderBase.FrameListener
import com.vk.media.render.RenderBase
import com.vk.media.render.RenderUtils

open class CameraRenderBase(context: Context, listener: TextureView.SurfaceTextureListener, maxSize: Point) : RenderBase(listener)
{
	private val frameLabel = FrameLabel(TAG)
	/**
	 * Bounded by the maxSize given at construction; isSizeValid delegates to it.
	 */
	private val sizeHelper: CameraUtils.SizeHelper = CameraUtils.SizeHelper(maxSize.x, maxSize.y)
	private var eglDrawable: EglDrawable? = null
	private var cameraDrawable: CameraDrawable? = null
	private val flip = Flip.NO_FLIP
	/**
	 * Holds 4 dp in pixels on the modern API, as computed in init, and 0 otherwise.
	 */
	private var xOffset = 0
	private var mirrored = false
	private var recorderListener: FrameListener? = null

	/**
	 * The record size depends on the flip state. A missing listener or one returning true lets
	 * RecordRunnable be posted, and only an explicit false suppresses it.
	 */
	protected fun recordFrame(record: MediaRecord)
	{
		val flipped = isFlipped()
		val size = CameraUtils.getRecordSize(record, flipped)
		if(recorderListener?.onRecord(record, flipped) != false) runOnRenderThread(RecordRunnable(this, size))
	}

	private val renderCallback: RenderCallback = object : RenderCallback
	{
		override fun setViewport(x: Int, y: Int, width: Int, height: Int)
		{
			this@CameraRenderBase.setViewport(x, y, width, height)
		}

		override fun drawFrame(frame: Frame?): Long
		{
			return this@CameraRenderBase.drawFrame(frame, flip)
		}
	}

	/**
	 * The texture drawable is drawn first and the camera drawable over it with the same transform;
	 * the returned value is the frame texture's timestamp.
	 */
	private fun drawFrame(frame: Frame?, flip: Flip?): Long
	{
		eglDrawable?.draw(frameTexture.getTextureId(), transformMatrix, flip)
		cameraDrawable?.draw(frame, transformMatrix, flip)
		return frameTexture.getTimestamp()
	}

	// Offset drawables get a viewport widened by xOffset, shifted left unless mirrored
	private fun setViewport(x: Int, y: Int, width: Int, height: Int)
	{
		// Example with xOffset 8, x 0 and width 1080: when not mirrored the viewport becomes (-8,
		// y, 1088, h), and when mirrored it becomes (0, y, 1088, h); without a drawable or with
		// useOffset false, x and width are kept.
		val (nw, nx) = cameraDrawable?.let { d ->
			if(d.useOffset) Pair(width + xOffset, if(mirrored) x else x - xOffset) else Pair(width, x)
		} ?: Pair(width, x)

		GLES20.glViewport(nx, y, nw, height)
	}

	/**
	 * The mirrored field changes at once so that setViewport sees it, while the filter is applied
	 * later on the render thread.
	 */
	protected fun setMirrored(filter: FrameFilter?, mirrored: Boolean)
	{
		this.mirrored = mirrored
		runOnRenderThread(Runnable { cameraDrawable?.setFilter(filter, mirrored) })
	}

	open fun setRecorderListener(listener: FrameListener)
	{
		Log.d(TAG, "setOnRecorderListener: $recorderListener -> $listener")
		recorderListener = listener
	}

	/**
	 * Drawables are released and nulled before the base surface goes, so no later draw uses them.
	 */
	override fun releaseSurface(surfaceObject: Any)
	{
		eglDrawable?.release(true)
		eglDrawable = null
		cameraDrawable?.release(true)
		cameraDrawable = null
		super.releaseSurface(surfaceObject)
	}

	protected fun getSizeHelper(): CameraUtils.SizeHelper
	{
		return sizeHelper
	}

	protected fun getRecorderListener(): FrameListener? = recorderListener

	fun getRenderCallback(): RenderCallback
	{
		return renderCallback
	}

	fun isVerticalFlip(): Boolean
	{
		return flip === Flip.VERTICAL
	}

	fun isSizeValid(): Boolean
	{
		return sizeHelper.isValid()
	}

	/**
	 * Both steps run on the render thread, with state reset before the drawable is reinitialized.
	 */
	protected fun reinitialize()
	{
		runOnRenderThread(Runnable {
			resetState()
			cameraDrawable?.reinit()
		})
	}

	/**
	 * When the base class declines, nothing is drawn or reported. The listener sees the frame even
	 * if makeCurrent then fails, and frameLabel records only frames that were swapped.
	 */
	override fun onDrawFrame(): Boolean
	{
		if(!super.onDrawFrame()) return false
		val now = System.currentTimeMillis()
		val frame = cameraDrawable?.getFrame()
		recorderListener?.onFrame(frame, frameTime)
		getWindowSurface()?.let {
			setViewport(0, 0, surfaceSize.getWidth(), surfaceSize.getHeight())
			if(it.makeCurrent()) {
				drawFrame(frame, Flip.NO_FLIP)
				it.swapBuffers()
				frameLabel.recordFrame(now)
			}
		}
		return true
	}

	/**
	 * The texture drawable is created outside the try, so a failure while building the
	 * CameraDrawable is only logged, leaving cameraDrawable null and only the texture drawn.
	 */
	override fun createDrawables()
	{
		eglDrawable = RenderUtils.createDrawable(frameTexture)
		try {
			cameraDrawable = if(CameraUtils.isModernApi()) {
				CameraDrawable.ModernDrawable()
			} else {
				CameraDrawable.LegacyDrawable()
			}
		} catch (e: Throwable){
			Log.e(TAG, "init error: $e")
		}
	}

	companion object
	{
		private val TAG: String = "f"
	}

	init
	{
		// Example: a density of 2.0 gives 8 px, and 2.75 gives 11 because toInt truncates; a
		// failure or a non-modern API leaves 0.
		if (CameraUtils.isModernApi())
		{
			val margin = 4f
			try
			{
				val resources = context.resources
				xOffset = (margin * resources.displayMetrics.density).toInt()
			}
			catch (exc: Exception)
			{
				Log.e(TAG, "can't calc xOffset $exc")
			}
		}
	}
}
