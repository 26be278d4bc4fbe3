/*
 * Opens the photo viewer from a chat message and from a feed post, against a local API server and
 * with native graphics so screenshots hold real pixels. A solid-colour photo is uploaded and its
 * row tapped. opened() then takes the latest dialog as the viewer, waits for the high-quality
 * image and compares the centre pixel of a screenshot with that colour. back() sends a full back
 * press and expects the dialog gone, and closeScreens runs after every test. A last test reads a
 * GalleryState2's paths and size.
 */
package com.vk.photoviewer

import android.app.Dialog
import android.graphics.Color
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.MsgHistoryTest.Companion.client
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.screens.MessengerScreensTest.Companion.closeScreens
import com.vk.im.ui.screens.MessengerScreensTest.Companion.named
import com.vk.im.ui.screens.MessengerScreensTest.Companion.screen
import com.vk.im.ui.screens.MessengerScreensTest.Companion.png
import com.vk.im.ui.screens.MessengerScreensTest.Companion.waitFor
import com.vk.mediastore.system.MediaStoreEntry
import com.vk.newsfeed.FeedPostsTest
import com.vk.newsfeed.FeedScreenTest
import com.vk.newsfeed.holders.attachments.SinglePhotoHolder
import com.vk.photogallery.GalleryState2
import com.vk.api.TestApi as Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The photo viewer (D4) as the app opens it from a photo tapped in a chat or in the feed: its pages, a tap, back; gallery state. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoPagesTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /** The viewer that opened, once its page's high-quality image is in, [color] in the middle of its window (a PNG in target/[png]); gives it and the page. */
    private fun opened(png: String, color: Int): Pair<Dialog, PhotoPageHolder> {
        val dialog = ShadowDialog.getLatestDialog()
        // The viewer is the latest dialog shown. Its pager is the first child of the content view,
        // and the pager's adapter gives the current page.
        val pages = (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewPager).adapter as PhotoAdapter
        // isZoomable on the current page's high-quality view is taken as the sign that its image
        // has loaded.
        waitFor("the high-quality image") { pages.current?.hqImageView?.isZoomable == true }
        // a first frame starts the image's fade-in: drawn again once that is over
        png(dialog.window!!, png)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val shot = png(dialog.window!!, png)
        assertEquals(color, shot.getPixel(shot.width / 2, shot.height / 2))
        return dialog to pages.current!!
    }

    @After
    fun close() = closeScreens()

    private fun back(dialog: Dialog) {
        // Both down and up are sent, since a dialog handles back on the up event.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aPhotoTappedInAChatOrInTheFeedOpensInTheViewerAndBackClosesIt() {
        // Names user 1471, so the dialog row can be found by its title below.
        named(1471, "Vic")
        // Client 1 sends a message with empty text to 1471, with an uploaded green photo as its
        // attachment.
        client(1).execute(MessagesSendApiCmd(1471, "", 0, FeedPostsTest.uploadPhoto(Color.GREEN)))
        val dialogs = screen(FeedScreenTest.section("Messages")).get()
        val rows = dialogs.findViewById<RecyclerView>(R.id.dialogs_list)
        // A lambda rather than a value, because rows bind asynchronously and must be looked up
        // again on every poll.
        val row = { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<TextView?>(R.id.dialog_title)?.text == "Vic X" } }
        waitFor("the dialog") { row() != null }
        row()!!.performClick()
        val chat = screen(shadowOf(dialogs).nextStartedActivity).get()
        // The message RecyclerView sits two levels inside the chat's list container.
        val list = (chat.findViewById<ViewGroup>(R.id.chat_msg_list).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        val msgs = list.adapter as MsgListAdapter
        // Index of the first entry whose attachment is an image, recomputed on each call while
        // messages are still arriving.
        val photo = { (0 until msgs.itemCount).firstOrNull { msgs.getEntryOrNull(it)?.attach is AttachImage } }
        waitFor("the photo's row") { photo() != null }
        list.scrollToPosition(photo()!!)
        // Scrolls the row into view and idles, so its view holder exists before the click.
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(photo()!!)!!.itemView.performClick()
        val (viewer, page) = opened("viewer.png", Color.GREEN)
        // the high-quality image took its size and faded the low-quality one out; a later load of it only sizes it
        assertEquals(160, page.hqImageView.imageWidth)
        assertEquals(View.INVISIBLE, page.lqImageView.visibility)
        // A second load, with a 10 by 20 image, changes the view's height to 20 and leaves the
        // low-quality view invisible.
        PhotoLoadRunnable(page, object : ImageInfo {
            override fun getWidth() = 10
            override fun getHeight() = 20
            override fun getQualityInfo() = ImmutableQualityInfo.FULL_QUALITY
        }).run()
        assertEquals(20, page.hqImageView.imageHeight)
        assertEquals(View.INVISIBLE, page.lqImageView.visibility)
        // the system bars hidden while it shows; a tap on the photo shows them
        val pager = page.hqImageView.parent.parent as View
        assertNotEquals(0, pager.systemUiVisibility)
        (page.hqImageView.parent as View).performClick()
        assertEquals(0, pager.systemUiVisibility)
        back(viewer)

        // A magenta photo is posted to the wall, so the feed's viewer can be told apart from the
        // green chat photo by its pixel.
        Api.call("wall.post", "attachments" to FeedPostsTest.uploadPhoto(Color.MAGENTA))
        val feed = FeedScreenTest.openSection("News")
        (FeedPostsTest.waitFor(feed, SinglePhotoHolder::class.java).itemView as ViewGroup).getChildAt(0).performClick()
        back(opened("feed_viewer.png", Color.MAGENTA).first)
    }

    @Test
    fun galleryEntryIsAPhotoState() {
        // The state takes its paths and size straight from the media store entry, and its only
        // path segment is the original path.
        val state = GalleryState2(MediaStoreEntry(Uri.parse("file:///sdcard/DCIM/a.jpg"), false, 640, 480))
        assertEquals("file:///sdcard/DCIM/a.jpg", state.displayPath)
        assertEquals(listOf(state.originalPath), state.pathSegments)
        assertEquals(640, state.width)
    }
}
