/*
 * Tests the music screen's subscription button against answers set through Billing, and checks
 * that a playlist row draws four different covers. Every test opens the screen the same way: the
 * launcher starts, its "Music" section is tapped, and the activity that tap starts is built by
 * Robolectric. Billing's answer is shared static state. A test sets it before clicking, and it is
 * cleared after each test. Clicks post their results to the main looper, so each assertion runs
 * only after the looper has been idled.
 */
package com.vk.music

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.design.widget.TabLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Billing
import com.dalsaza.lite.data.Subscription
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.camera.CameraScreenTest.Companion.click
import com.vk.camera.CameraScreenTest.Companion.idleUntil
import com.vk.music.MusicScreensTest.Companion.call
import com.vk.music.MusicScreensTest.Companion.lists
import com.vk.music.MusicScreensTest.Companion.rows
import com.vk.music.view.ThumbsImageView
import com.vk.navigation.NavigatorActivity
import com.dalsaza.lite.AppStartTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The music screen's subscription button, with the store's billing stand-in; a playlist's 2x2 covers. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MusicSubscriptionTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Runs once, before any test of the class: the value ApiServer.start() returns is
            // stored as the ApiConfig.HOST_SETTING system property.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * The launcher only records the intent it starts. The music screen is then built from that
     * intent, and setup() takes it through create, start and resume so its views exist.
     */
    private fun openMusic(): Activity {
        val launcher = AppStartTest.launch()
        click(launcher.findViewById(R.id.sections), "Music")
        return Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
    }

    private fun button(music: Activity) = music.findViewById<TextView>(R.id.music_subscription_button)

    /**
     * Clearing the answer keeps one test's purchase result from leaking into the next. The first
     * test relies on this: with no answer set, the click changes neither the button nor the
     * toasts.
     */
    @After
    fun storeAnswersUnpaid() = Billing.setAnswerForTest(null)

    @Test
    fun purchaseStartsAndTheStoreLeavesItUnpaid() {
        val music = openMusic()
        assertEquals("Subscribe to music", button(music).text.toString())
        button(music).performClick()
        // The purchase result arrives through tasks posted to the main looper, and idle() runs
        // them before the text is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Subscribe to music", button(music).text.toString())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSubscriptionBoughtCountsOnlyWhenInAppIsAllowed() {
        val music = openMusic()
        // The answer takes the purchase request and returns a Subscription for its product. Its
        // second argument decides the outcome: false gives the toast below, and true makes the
        // button read as active.
        Billing.setAnswerForTest { Subscription(it.productId, false) }
        button(music).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("The subscription can't be bought in the app", ShadowToast.getTextOfLatestToast())
        assertEquals("Subscribe to music", button(music).text.toString())

        Billing.setAnswerForTest { Subscription(it.productId, true) }
        button(music).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Music subscription is active", button(music).text.toString())
    }

    @Test
    fun aPlaylistShowsTheCoversOfItsFirstFourTracks() {
        // Five tracks are saved for user 1, each turned into "1_<id>" and joined with commas. The
        // fifth track lies beyond the four covers the row shows.
        val ids = (1..5).map { "1_" + call(1, "audio.save", "artist" to "Covers", "title" to "T$it", "duration" to 60).getJSONObject("response").getInt("id") }
        call(1, "audio.createPlaylist", "owner_id" to 1, "title" to "Mosaic", "audio_ids" to ids.joinToString(","))
        val music = openMusic()
        music.findViewById<TabLayout>(R.id.music_tabs).getTabAt(1)!!.select()
        val playlists = lists(music.window.decorView)[1]
        rows(playlists) { "Mosaic" in it }
        // rows() has already waited for a row containing "Mosaic"; this picks that row's view by
        // its exact title.
        val row = (0 until playlists.childCount).map { playlists.getChildAt(it) }.first { it.findViewById<TextView>(R.id.audio_title).text == "Mosaic" }
        val thumbs = row.findViewById<ThumbsImageView>(R.id.playlist_thumbs)
        // The covers load asynchronously, so the test waits until the view's hierarchy reports an
        // image.
        idleUntil { thumbs.hierarchy.hasImage() }
        val shot = Bitmap.createBitmap(thumbs.width, thumbs.height, Bitmap.Config.ARGB_8888)
        thumbs.draw(Canvas(shot)) // starts the fade-in, which ends a second later
        // The first draw only starts the fade. Advancing the clock one second and drawing again
        // captures the covers at full opacity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        thumbs.draw(Canvas(shot))
        // Samples the centre of each quarter. For a 160×160 view, x and y of 1/4 and 3/4 give
        // (40,40), (120,40), (40,120) and (120,120). Four distinct colours mean each quarter shows
        // a different cover.
        val quarters = listOf(1, 3).flatMap { y -> listOf(1, 3).map { x -> shot.getPixel(shot.width * x / 4, shot.height * y / 4) } }
        assertEquals(4, quarters.toSet().size)
    }
}
