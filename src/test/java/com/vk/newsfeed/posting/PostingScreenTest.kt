/*
 * Drives the post composer end to end under Robolectric, against a local API server started once
 * for the class. The feed's new-post button only records the intent it starts, so each test builds
 * the composer activity from that intent, then fills and clicks its views as a user would.
 * Publishing, uploading and the feed refresh are asynchronous, so results are polled: the main
 * looper is idled and the thread sleeps in 20 ms steps, at most 250 passes. Profile, feed and
 * photo helpers from other test classes set up the account and read the screens.
 */
package com.vk.newsfeed.posting

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.TestApi
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.attachpicker.PhotoEditorTest
import com.vk.im.ui.screens.MessengerScreensTest.Companion.waitFor
import com.vk.navigation.NavigatorActivity
import com.vk.newsfeed.FeedScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The post composer, opened from the feed's "What's new?". */
@RunWith(RobolectricTestRunner::class)
class PostingScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Runs once before any test, so every request made by the screens goes to the local
            // server.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /** J1: the composer (PostingFragmentBuilderHelper's navigator) publishes the post written (wall.post), closes, and the feed shows the post at its top. */
    @Test
    fun postPublishedFromTheComposerTopsTheFeed() {
        // Sets the account's first and last name, so the new post's header row can be matched by
        // that name below.
        com.vk.profile.Screens.call(1, "account.saveProfileInfo", "first_name", "Ann", "last_name", "Lee")
        val feed = FeedScreenTest.openSection("News")
        feed.findViewById<View>(R.id.new_post).performClick()
        // The composer is built and set up by hand from the intent the feed recorded; nothing
        // starts it otherwise.
        val composer = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        assertTrue((composer as FragmentActivity).supportFragmentManager.fragments[0] is PostingFragment)
        composer.findViewById<EditText>(R.id.edit).setText("from the composer")
        composer.findViewById<View>(R.id.publish).performClick()
        // Each pass idles the main looper so posted callbacks run. The loop stops as soon as the
        // composer finishes, giving up after about five seconds.
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (composer.isFinishing) break
            Thread.sleep(20)
        }
        assertTrue(composer.isFinishing)
        // The first two row texts of the feed are polled until they read the account name and the
        // post text; return ends the test on success.
        for (wait in 0 until 250) {
            if (FeedScreenTest.rowTexts(feed, 2).take(2) == listOf("Ann Lee", "from the composer")) return
            Thread.sleep(20)
        }
        // Reached only when the feed never showed the post in time; the message carries what it
        // showed instead.
        throw AssertionError("the post is not at the top of the feed: " + FeedScreenTest.rowTexts(feed, 2))
    }

    /** Leaving asks first when the post has a text; an empty one closes at once. */
    @Test
    fun closingABegunPostAsksFirst() {
        val feed = FeedScreenTest.openSection("News")
        feed.findViewById<View>(R.id.new_post).performClick()
        val composer = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        composer.findViewById<EditText>(R.id.edit).setText("half written")
        // With text present, close opens a confirmation dialog and the activity keeps running.
        composer.findViewById<View>(R.id.close).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(composer.isFinishing)
        // Once the text is emptied, the same close finishes the composer without a dialog.
        composer.findViewById<EditText>(R.id.edit).setText("")
        composer.findViewById<View>(R.id.close).performClick()
        assertTrue(composer.isFinishing)
    }

    /** The composer's "Photo" opens the picker; the photo picked is uploaded for the wall and goes with the post. */
    @Test
    fun aPhotoPickedFromTheComposerGoesWithThePost() {
        PhotoEditorTest.onePhoto()
        val feed = FeedScreenTest.openSection("News")
        feed.findViewById<View>(R.id.new_post).performClick()
        val composer = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        composer.findViewById<View>(R.id.attach).performClick()
        PhotoEditorTest.pickThePhoto(composer)
        val attachments = composer.findViewById<TextView>(R.id.attachments)
        // The attachments label reads the uploaded photo's id once the upload is done. Waiting on
        // its prefix keeps publish from going out before the photo is attached.
        waitFor("uploaded") { attachments.text.startsWith("photo1_") }
        composer.findViewById<EditText>(R.id.edit).setText("with a photo")
        composer.findViewById<View>(R.id.publish).performClick()
        waitFor("published") { composer.isFinishing }
        // Reads up to 100 wall posts back from the server and finds the post by its text, not by
        // its position.
        val wall = TestApi.call("wall.get", "owner_id" to 1, "count" to 100).getJSONObject("response").getJSONArray("items")
        val post = (0 until wall.length()).map { wall.getJSONObject(it) }.first { it.getString("text") == "with a photo" }
        // The attachment stored with the post must equal the one the label showed.
        assertEquals(attachments.text.toString(), post.getJSONArray("attachments").getString(0))
    }
}
