package com.vk.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.dalsaza.lite.R
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.cameraui.entities.CameraStoryParams
import com.vk.im.ui.screens.MessengerScreensTest
import com.vk.lists.RecyclerPaginatedView
import com.vk.media.camera.CameraHolder
import com.vk.navigation.NavigatorActivity
import com.vk.stories.ShareStoryActivity
import io.reactivex.plugins.RxJavaPlugins
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Collections

/**
 * The camera screen from the launcher, on Robolectric's camera (one back camera, whose pictures are a small JPEG):
 * a picture goes on to the share screen and is published as a story; a clip is recorded; a search of the share screen
 * closed while it runs runs out (no failure is left undelivered).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [CameraScreenTest.PictureCamera::class])
class CameraScreenTest {

    /** The device: the platform's four-callback takePicture answers (on the main thread) with a 64x48 red JPEG. */
    @Implements(Camera::class)
    class PictureCamera : ShadowCamera() {
        @Implementation
        fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, postview: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            val out = ByteArrayOutputStream()
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.JPEG, 90, out)
            Handler(Looper.getMainLooper()).post { jpeg?.onPictureTaken(out.toByteArray(), null) }
        }
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        fun find(v: View, match: (View) -> Boolean): View? =
            if (match(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

        fun click(root: View, text: String) = find(root) { it is TextView && it.text == text }!!.performClick()

        /** The launcher's camera section; it gives the camera back when the test ends. */
        fun openCamera(): Activity {
            val launcher = AppStartTest.launch()
            click(launcher.findViewById(R.id.sections), "Camera")
            screen = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(launcher).nextStartedActivity).setup()
            return screen!!.get()
        }

        private var screen: ActivityController<NavigatorActivity>? = null

        fun oneBackCamera() = ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })

        /** The screen closes and the camera is let go at once (not kept for a quick reopen). */
        fun closeCamera() {
            screen?.pause()?.stop()?.destroy()
            screen = null
            CameraHolder.getInstance().delayRelease(0)
            CameraHolder.getInstance().releaseDelayed()
        }

        fun idleUntil(done: () -> Boolean) {
            for (wait in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                Thread.sleep(20)
            }
            throw AssertionError("timed out")
        }
    }

    @Before
    fun setUp() = oneBackCamera()

    @After
    fun tearDown() {
        closeCamera()
        RxJavaPlugins.setErrorHandler(null)
    }

    @Test
    fun pictureIsSharedAsStory() {
        MessengerScreensTest.named(2411, "Stella", "Sharer")
        MessengerScreensTest.send(2411, "hi")
        val camera = openCamera()
        click(camera.window.decorView, "Photo")
        var share: android.content.Intent? = null
        idleUntil { shadowOf(camera).nextStartedActivity?.also { share = it } != null }
        assertEquals(ShareStoryActivity::class.java.name, share!!.component!!.className)
        val story = share!!.getParcelableExtra<CameraStoryParams>("story")!!
        assertEquals(64, story.file.inputStream().use { BitmapFactory.decodeStream(it) }.width)

        val screen = Robolectric.buildActivity(ShareStoryActivity::class.java, share).setup().get()
        // The list's first row: the "my story" row, checked.
        idleUntil { screen.findViewById<CheckBox>(R.id.mystory_checkbox)?.isShown == true }
        assertTrue(screen.findViewById<CheckBox>(R.id.mystory_checkbox).isChecked)
        val list = screen.findViewById<RecyclerPaginatedView>(R.id.paginated_view).recyclerView
        assertEquals(screen.findViewById<View>(R.id.my_story_row).parent, list.getChildAt(0))
        // Under it, the user's dialogs: the one with Stella.
        val stella = { find(list) { it is TextView && it.text == "Stella Sharer" }?.isShown == true }
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); stella() }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) } // the next page is asked for: it has none, and the row stays
        assertTrue(stella())
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // past the fast-click lock that an earlier test's tap may hold
        screen.findViewById<View>(R.id.counter_container).performClick()
        assertTrue(screen.isFinishing)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Story published", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSearchOfTheShareScreenClosedWhileItRunsRunsOut() {
        val undelivered = Collections.synchronizedList(ArrayList<Throwable>())
        RxJavaPlugins.setErrorHandler { undelivered += it }
        val camera = openCamera()
        click(camera.window.decorView, "Photo")
        var share: android.content.Intent? = null
        idleUntil { shadowOf(camera).nextStartedActivity?.also { share = it } != null }
        repeat(5) {
            val screen = Robolectric.buildActivity(ShareStoryActivity::class.java, share).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // its chats load
            val toolbar = screen.get().findViewById<Toolbar>(R.id.toolbar)
            (toolbar.menu.findItem(R.id.action_search).also { it.expandActionView() }.actionView as SearchView).setQuery("Stella", false)
            Thread.sleep(400) // past the query's debounce, then the list's reload delay: the search starts
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            screen.pause().stop().destroy() // closed while the search runs
        }
        Thread.sleep(500) // the last search runs out
        assertEquals(emptyList<Throwable>(), undelivered)
    }

    @Test
    fun aClosedScreenEndsItsRenderThread() {
        val renderThreads = { Thread.getAllStackTraces().keys.count { it.name == "RenderBase" } }
        val before = renderThreads()
        openCamera()
        closeCamera()
        idleUntil { renderThreads() == before }
    }

    @Test
    fun clipIsRecorded() {
        val camera = openCamera()
        click(camera.window.decorView, "Video")
        click(camera.window.decorView, "Stop")
        val share = shadowOf(camera).nextStartedActivity
        val clip = share.getParcelableExtra<CameraStoryParams>("story")!!
        assertTrue(clip.file.name.endsWith(".mp4"))
        assertEquals(clip.file, clip.videoParams!!.file)
    }
}
