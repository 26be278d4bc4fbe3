/*
 * Runs the camera's gallery flow under Robolectric's native graphics, so bitmaps hold real pixels.
 * A red PNG is placed in MediaStore, and the picker the camera starts for a result is built from
 * that intent. Its grid is laid out by hand until its one cell appears, then the photo is opened,
 * edited and applied. The picker's result is fed back to the camera, which then starts
 * ShareStoryActivity with a CameraStoryParams; its file is decoded to check the edit. Camera
 * helpers come from CameraScreenTest's companion, and the camera is closed after each test.
 */
package com.vk.attachpicker

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.dalsaza.lite.R
import com.vk.camera.CameraScreenTest.Companion.click
import com.vk.camera.CameraScreenTest.Companion.closeCamera
import com.vk.camera.CameraScreenTest.Companion.find
import com.vk.camera.CameraScreenTest.Companion.idleUntil
import com.vk.camera.CameraScreenTest.Companion.oneBackCamera
import com.vk.camera.CameraScreenTest.Companion.openCamera
import com.vk.cameraui.entities.CameraStoryParams
import com.vk.navigation.NavigatorActivity
import com.vk.stories.ShareStoryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The camera's gallery button opens the attach picker on the device's photos; a photo opens in the editor, a stroke
 * is drawn across it, and the edited photo comes back to the camera, which goes on to share it as a story.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditorTest {

    companion object {
        /** The device's gallery: one 320x240 red photo. */
        fun onePhoto() {
            val out = ByteArrayOutputStream()
            // PNG is lossless, so the quality of 100 has no effect and every pixel stays pure red.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, out)
            val resolver = RuntimeEnvironment.getApplication().contentResolver
            // The insert only records the row's metadata; !! fails the test at once if no uri
            // comes back.
            val photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.WIDTH, 320)
                put(MediaStore.Images.Media.HEIGHT, 240)
            })!!
            // The row has no stored bytes, so a supplier is registered that opens a fresh stream
            // over the PNG each time the uri is read.
            shadowOf(resolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(out.toByteArray()) }
        }

        /** The picker that [host] started for a result: its one photo opened in the editor, [edit]ed, applied, and handed back to [host]. */
        fun pickThePhoto(host: Activity, edit: (Activity) -> Unit = {}) {
            // The started intent is needed twice: to build the picker and to route its result back
            // to the host.
            val pick = shadowOf(host).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(NavigatorActivity::class.java, pick.intent).setup().get()
            val grid = find(picker.window.decorView) { it is RecyclerView } as RecyclerView
            idleUntil {
                // The grid is measured and laid out to 480x800 inside the wait, so the
                // RecyclerView can bind its cells; the loop ends once exactly one cell, the single
                // photo, exists.
                grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
                grid.layout(0, 0, 480, 800)
                grid.childCount == 1
            }
            grid.getChildAt(0).performClick()
            // Apply is enabled only after the photo has opened; ?. covers a moment when the button
            // is not yet in the layout.
            idleUntil { picker.findViewById<View>(R.id.btn_apply)?.isEnabled == true }
            edit(picker)
            picker.findViewById<View>(R.id.btn_apply).performClick()
            idleUntil { picker.isFinishing }
            // Hands the picker's result code and data to the host as if it had finished, which is
            // what lets the camera go on to share.
            shadowOf(host).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        }
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down time and event time are the same instant, and meta state 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @After
    fun tearDown() = closeCamera()

    @Test
    fun photoIsEditedAndComesBack() {
        oneBackCamera()
        onePhoto()
        val camera = openCamera()
        click(camera.window.decorView, "Gallery")
        pickThePhoto(camera) { picker ->
            click(picker.window.decorView, "Draw")
            // A second of looper time lets the draw mode come up before the drawing view is
            // measured for the stroke.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            val drawing = picker.findViewById<View>(R.id.drawing_view)
            // The stroke runs along the view's vertical middle from the left edge to the right
            // edge.
            val y = drawing.height / 2f
            touch(drawing, MotionEvent.ACTION_DOWN, 0f, y)
            touch(drawing, MotionEvent.ACTION_MOVE, drawing.width.toFloat(), y)
            touch(drawing, MotionEvent.ACTION_UP, drawing.width.toFloat(), y)
            picker.findViewById<View>(R.id.eraser).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
            val root = picker.window.decorView
            // A screenshot of the whole editor is written to target/editor.png for a person to
            // look at; no assertion reads it.
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(shot))
            File("target", "editor.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val share = shadowOf(camera).nextStartedActivity
        assertEquals(ShareStoryActivity::class.java.name, share.component!!.className)
        val edited = share.getParcelableExtra<CameraStoryParams>("story")!!.file.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(320, edited.width)
        // Pixel (10, 10) lies far from the stroke, so it must still be red.
        assertTrue(Color.red(edited.getPixel(10, 10)) > 200 && Color.green(edited.getPixel(10, 10)) < 60)
        // Pixel (160, 120) is the centre of the 320x240 photo, on the row the middle stroke should
        // map to, so it must be green.
        assertTrue(Color.green(edited.getPixel(160, 120)) > 200)
    }
}
