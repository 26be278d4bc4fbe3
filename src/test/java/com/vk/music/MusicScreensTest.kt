/*
 * Runs the music screens end to end against a local API server. The companion starts the server,
 * posts direct API calls as a given user to seed or read data, and polls RecyclerViews by laying
 * them out while draining the main looper. Each test opens Music from the launcher and follows the
 * Intent each click starts into a new activity. It checks rows against what the server returns or
 * against the newest rows, instead of assuming an empty track list.
 */
package com.vk.music

import android.app.Activity
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.dalsaza.lite.R
import com.vk.api.audio.AudioGet
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.music.model.impl.PlayerModelImpl
import com.vk.navigation.NavigatorActivity
import org.json.JSONObject
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The music screens open from the launcher and show, page and change what the API holds. */
@RunWith(RobolectricTestRunner::class)
class MusicScreensTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Set before any test so every API call the app makes reaches the local server.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        /** Another client's call (an upload's end, a playlist made elsewhere) as user [user]. */
        fun call(user: Int, method: String, vararg params: Pair<String, Any>): JSONObject {
            // The user id itself is sent as access_token, and the params are form-encoded with
            // URL-encoded values.
            val body = (params.toList() + ("access_token" to user) + ("v" to "5.90"))
                .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
            // Posts to host/method/<name> and parses the whole body as JSON; an HTTP error status
            // makes inputStream throw.
            val c = URL(ApiServer.host() + "/method/" + method).openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write(body.toByteArray()) }
            return JSONObject(c.inputStream.bufferedReader().readText())
        }

        /**
         * A row without an audio_title view gives the string "null", because toString is called on
         * the null text.
         */
        fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.audio_title)?.text.toString() }

        /** The titles of [list]'s rows once they are as [until] wants them. */
        fun rows(list: RecyclerView, until: (List<String>) -> Boolean): List<String> {
            // Up to 250 passes of 20 ms; each pass measures and lays out at 480x800 so adapter
            // changes turn into the child views that titles reads.
            for (wait in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 480, 800)
                if (until(titles(list))) return titles(list)
                Thread.sleep(20)
            }
            // The failure message carries the last titles seen.
            throw AssertionError("rows: " + titles(list))
        }

        /**
         * Waits only for a row count; callers check the content.
         */
        fun rowsOf(list: RecyclerView, expected: Int) = rows(list) { it.size == expected }

        /**
         * Depth-first in child order, so the tests' destructuring relies on the tracks list coming
         * before the playlists list in the hierarchy.
         */
        fun lists(v: View): List<RecyclerView> = when (v) {
            is RecyclerView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { lists(v.getChildAt(it)) }
            else -> emptyList()
        }
    }

    private fun openMusic(): Activity {
        val launcher = AppStartTest.launch()
        val sections = launcher.findViewById<ViewGroup>(R.id.sections)
        (0 until sections.childCount).map { sections.getChildAt(it) as TextView }.first { it.text == "Music" }.performClick()
        val started = shadowOf(launcher).nextStartedActivity
        assertEquals(NavigatorActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(NavigatorActivity::class.java, started).setup().get()
    }

    @Test
    fun tracksPlaylistsAndRemovalFromAPlaylist() {
        // Saves two tracks for user 1; each id is prefixed with the owner 1 and an underscore, the
        // form passed in audio_ids.
        val ids = listOf("Harbour" to 185, "Lanterns" to 3725).map { (title, duration) ->
            "1_" + call(1, "audio.save", "artist" to "Low Tide", "title" to title, "duration" to duration).getJSONObject("response").getInt("id")
        }
        val playlist = call(1, "audio.createPlaylist", "owner_id" to 1, "title" to "Evening", "audio_ids" to ids.joinToString(","))
            .getJSONObject("response")

        val music = openMusic()
        val (tracks, playlists) = lists(music.window.decorView)
        // What the API holds for the user, newest first; the subtitle has the artist and the duration.
        val held = AudioGet(1, 0, 0, 100).execute().list.map { it.title }
        // The track saved last comes first.
        assertEquals(listOf("Lanterns", "Harbour"), held.take(2))
        // The list must show exactly what the API holds, in the same order.
        assertEquals(held, rowsOf(tracks, held.size))
        // 3725 s is formatted as 1:02:05 after the artist.
        assertEquals("Low Tide · 1:02:05", tracks.getChildAt(0).findViewById<TextView>(R.id.audio_subtitle).text.toString())

        music.findViewById<TabLayout>(R.id.music_tabs).getTabAt(1)!!.select()
        assertEquals("Evening", rowsOf(playlists, 1)[0])
        // The playlist holds the two ids given in audio_ids.
        assertEquals("2 tracks", playlists.getChildAt(0).findViewById<TextView>(R.id.audio_subtitle).text.toString())

        playlists.getChildAt(0).performClick()
        // The click's Intent is replayed into a new NavigatorActivity, as in openMusic.
        val page = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(music).nextStartedActivity).setup().get()
        val pageTracks = page.findViewById<RecyclerView>(R.id.music_playlist_tracks)
        // Playlist rows are numbered from 1 in audio_ids order.
        assertEquals(listOf("1. Harbour", "2. Lanterns"), rowsOf(pageTracks, 2))
        pageTracks.getChildAt(0).findViewById<View>(R.id.audio_action).performClick()
        // Removing Harbour renumbers Lanterns as 1, and reading the playlist by its id through
        // AudioGet shows the server agrees.
        assertEquals(listOf("1. Lanterns"), rowsOf(pageTracks, 1))
        assertEquals(listOf("Lanterns"), AudioGet(1, playlist.getInt("id"), 0, 10).execute().list.map { it.title })

        // Edit: a new title and no tracks reach the server on save, and the editor closes.
        page.findViewById<View>(R.id.music_playlist_edit).performClick()
        val edit = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val editTracks = edit.findViewById<RecyclerView>(R.id.music_edit_tracks)
        assertEquals(listOf("1. Lanterns"), rowsOf(editTracks, 1))
        // Removes the last track, so the saved count must be 0.
        editTracks.getChildAt(0).findViewById<View>(R.id.audio_action).performClick()
        edit.findViewById<EditText>(R.id.music_edit_title).setText("Late evening")
        edit.findViewById<View>(R.id.music_edit_save).performClick()
        // Save answers asynchronously; the loop drains the looper for up to about 5 s until the
        // editor finishes.
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (edit.isFinishing) break
            Thread.sleep(20)
        }
        assertTrue(edit.isFinishing)
        val saved = call(1, "audio.getPlaylists", "owner_id" to 1).getJSONObject("response").getJSONArray("items")
        // The saved playlist is picked by id from all of user 1's playlists.
        val evening = (0 until saved.length()).map { saved.getJSONObject(it) }.first { it.getInt("id") == playlist.getInt("id") }
        assertEquals("Late evening", evening.getString("title"))
        assertEquals(0, evening.getInt("count"))
    }

    @Test
    fun aTappedTrackPlaysAndThePlayerScreenShowsAndPausesIt() {
        call(1, "audio.save", "artist" to "Reed", "title" to "Tapped", "duration" to 90)
        val music = openMusic()
        val tracks = lists(music.window.decorView)[0]
        // Waits until the newest row is the track just saved.
        rows(tracks) { it.firstOrNull() == "Tapped" }
        tracks.getChildAt(0).performClick()
        val player = Robolectric.buildActivity(AudioPlayerActivity::class.java, shadowOf(music).nextStartedActivity).setup().get()
        // The title block shows the title and the artist on two lines.
        assertEquals("Tapped\nReed", player.findViewById<TextView>(R.id.title_block).text.toString())
        val play = player.findViewById<TextView>(R.id.play_pause)
        // Playback starts on the tap, so the button shows Pause; a click switches it to Play and
        // the shared PlayerModelImpl instance stops playing.
        assertEquals("Pause", play.text.toString())
        play.performClick()
        assertEquals("Play", play.text.toString())
        assertFalse(PlayerModelImpl.getInstance().isPlaying)
    }

    @Test
    fun searchFromTheCatalogueAndAddAFoundTrack() {
        // Saved as user 2, so it is in the catalogue but not among user 1's tracks until added.
        call(2, "audio.save", "artist" to "Kite", "title" to "Rain Song", "duration" to 200)
        val music = openMusic()
        music.findViewById<View>(R.id.music_search_button).performClick()
        val search = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(music).nextStartedActivity).setup().get()

        // Before a query: the catalogue's newest tracks; a tap searches for the track's artist.
        val sections = search.findViewById<RecyclerView>(R.id.music_search_sections)
        assertEquals("Rain Song", rows(sections) { it.isNotEmpty() }[0])
        val bar = search.findViewById<ViewGroup>(R.id.search_toolbar_id)
        // The query field is the first EditText child of the search toolbar.
        val input = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<EditText>()[0]
        val results = search.findViewById<RecyclerView>(R.id.music_search_results)
        // While the query is empty the container clears it again after each 400 ms pause (its reset empties the
        // field, which is a change); a tap that lands as such a pass is delivered is wiped, so tap until it holds.
        var found = emptyList<String>()
        for (tap in 0 until 5) {
            sections.getChildAt(0).performClick()
            // The tap puts the track's artist into the query.
            assertEquals("Kite", input.text.toString())
            // After the 400 ms pause, the tracks found.
            found = rows(results) { it.isNotEmpty() || input.text.isEmpty() }
            if (found.isNotEmpty()) break
        }
        assertEquals(listOf("Rain Song"), found)
        // A tap adds the track to the user's tracks.
        results.getChildAt(0).performClick()
        // Adding answers asynchronously; waits up to about 5 s for the confirmation toast.
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(20)
        }
        assertEquals("Added to your tracks", ShadowToast.getTextOfLatestToast())
        // The found track is now among user 1's tracks, with its artist.
        assertTrue(AudioGet(1, 0, 0, 100).execute().list.any { it.title == "Rain Song" && it.artist == "Kite" })
    }
}
