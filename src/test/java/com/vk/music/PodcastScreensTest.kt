/*
 * Tests the podcast screens reached from the launcher's "Podcasts" section. Three tracks are
 * saved, two of them flagged as podcast episodes. The list should show only those two, and tapping
 * one opens a page whose header and rows react to playback. Each screen is built from the intent
 * the previous screen started, so the steps must run in order.
 */
package com.vk.music

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.dalsaza.lite.R
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.music.MusicScreensTest.Companion.call
import com.vk.music.MusicScreensTest.Companion.rows
import com.vk.navigation.NavigatorActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Podcasts open from the launcher: the owner's episodes, an episode's page, its play button following the player. */
@RunWith(RobolectricTestRunner::class)
class PodcastScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Runs once, before any test of the class: the value ApiServer.start() returns is
            // stored as the ApiConfig.HOST_SETTING property.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * Reads the text of one view in a bound row. The row index counts only rows currently laid
     * out, so it fails on a row that is not on screen.
     */
    private fun text(list: RecyclerView, row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id).text.toString()

    @Test
    fun episodesPageAndPlay() {
        call(1, "audio.save", "artist" to "Radio Hour", "title" to "Episode one", "duration" to 1500, "podcast" to 1)
        call(1, "audio.save", "artist" to "Radio Hour", "title" to "Episode two", "duration" to 3600, "podcast" to 1)
        // This track has no "podcast" parameter, so it must not appear among the episodes asserted
        // below.
        call(1, "audio.save", "artist" to "Radio Hour", "title" to "Not a podcast", "duration" to 60)

        val launcher = AppStartTest.launch()
        val sections = launcher.findViewById<ViewGroup>(R.id.sections)
        (0 until sections.childCount).map { sections.getChildAt(it) as TextView }.first { it.text == "Podcasts" }.performClick()
        val podcasts = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val list = podcasts.findViewById<RecyclerView>(R.id.podcasts_list)
        // rows() waits until the list has two rows. The assertion fixes the order: "Episode two",
        // saved last, comes first.
        assertEquals(listOf("Episode two", "Episode one"), rows(list) { it.size == 2 })
        // Episode two's duration of 3600 seconds shows as "1 h" in its subtitle.
        assertEquals("1 h", text(list, 0, R.id.audio_subtitle))

        list.getChildAt(0).performClick()
        // The episode page is built from the intent the tap on the first row started.
        val page = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(podcasts).nextStartedActivity).setup().get()
        val rows = page.findViewById<RecyclerView>(R.id.podcast_page_list)
        // The page's header holds its title in podcast_title, and episode rows hold theirs in
        // audio_title. The elvis operator reads whichever of the two exists.
        fun pageRows() = (0 until rows.childCount).map {
            val v = rows.getChildAt(it)
            (v.findViewById<TextView>(R.id.podcast_title) ?: v.findViewById(R.id.audio_title)).text.toString()
        }
        rows(rows) { it.size == 2 }
        assertEquals(listOf("Episode two", "Episode one"), pageRows())
        val play = rows.getChildAt(0).findViewById<TextView>(R.id.podcast_play)
        assertEquals("Play", play.text.toString())

        // The header's button plays the episode; the rows follow the player.
        play.performClick()
        // Playing from the header flips its own button to "Pause" synchronously; no looper idle is
        // needed.
        assertEquals("Pause", rows.getChildAt(0).findViewById<TextView>(R.id.podcast_play).text.toString())
        rows.getChildAt(1).performClick()
        assertEquals("Play", rows.getChildAt(0).findViewById<TextView>(R.id.podcast_play).text.toString())
        // The tapped second row now plays, so it is marked with "▶", and the header's episode
        // returns to "Play".
        assertEquals(listOf("Episode two", "▶ Episode one"), pageRows())
    }
}
