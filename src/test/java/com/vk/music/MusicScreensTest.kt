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
import com.vk.navigation.NavigatorActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        /** Another client's call (an upload's end, a playlist made elsewhere) as user [user]. */
        fun call(user: Int, method: String, vararg params: Pair<String, Any>): JSONObject {
            val body = (params.toList() + ("access_token" to user) + ("v" to "5.90"))
                .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
            val c = URL(ApiServer.host() + "/method/" + method).openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.doOutput = true
            c.outputStream.use { it.write(body.toByteArray()) }
            return JSONObject(c.inputStream.bufferedReader().readText())
        }

        fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.audio_title).text.toString() }

        /** The titles of [list]'s rows once [expected] of them are shown. */
        fun rowsOf(list: RecyclerView, expected: Int): List<String> {
            for (wait in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 480, 800)
                if (list.childCount == expected) return titles(list)
                Thread.sleep(20)
            }
            throw AssertionError("rows: " + titles(list))
        }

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
        call(1, "audio.save", "artist" to "Low Tide", "title" to "Harbour", "duration" to 185)
        call(1, "audio.save", "artist" to "Low Tide", "title" to "Lanterns", "duration" to 3725)
        val playlist = call(1, "audio.createPlaylist", "owner_id" to 1, "title" to "Evening", "audio_ids" to "1_1,1_2")
            .getJSONObject("response")

        val music = openMusic()
        val (tracks, playlists) = lists(music.window.decorView)
        // Newest first; the subtitle has the artist and the duration.
        assertEquals(listOf("Lanterns", "Harbour"), rowsOf(tracks, 2))
        assertEquals("Low Tide · 1:02:05", tracks.getChildAt(0).findViewById<TextView>(R.id.audio_subtitle).text.toString())

        music.findViewById<TabLayout>(R.id.music_tabs).getTabAt(1)!!.select()
        assertEquals(listOf("Evening"), rowsOf(playlists, 1))
        assertEquals("2 tracks", playlists.getChildAt(0).findViewById<TextView>(R.id.audio_subtitle).text.toString())

        playlists.getChildAt(0).performClick()
        val page = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(music).nextStartedActivity).setup().get()
        val pageTracks = page.findViewById<RecyclerView>(R.id.music_playlist_tracks)
        assertEquals(listOf("1. Harbour", "2. Lanterns"), rowsOf(pageTracks, 2))
        pageTracks.getChildAt(0).findViewById<View>(R.id.audio_action).performClick()
        assertEquals(listOf("1. Lanterns"), rowsOf(pageTracks, 1))
        assertEquals(listOf("Lanterns"), AudioGet(1, playlist.getInt("id"), 0, 10).execute().list.map { it.title })
    }
}
