package com.vk.newsfeed

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.dalsaza.lite.R
import com.vk.api.base.ApiConfig
import com.vk.api.o.NewPostRequest
import com.vk.api.o.PosterUpload1
import com.vk.api.server.ApiServer
import com.vk.navigation.NavigatorActivity
import com.vk.newsfeed.posting.PhotoAttachRequestMapper
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The news feed opens from the launcher and shows what was posted. */
@RunWith(RobolectricTestRunner::class)
class FeedScreenTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        /** Opens the launcher's section [title] and gives the screen it starts. */
        fun openSection(title: String): Activity {
            val launcher = AppStartTest.launch()
            val sections = launcher.findViewById<ViewGroup>(R.id.sections)
            (0 until sections.childCount).map { sections.getChildAt(it) as Button }.first { it.text == title }.performClick()
            val started = shadowOf(launcher).nextStartedActivity
            assertEquals(NavigatorActivity::class.java.name, started.component!!.className)
            return Robolectric.buildActivity(NavigatorActivity::class.java, started).setup().get()
        }

        /** The texts of the rows of the screen's list, once it has [count] rows. */
        fun rowTexts(screen: Activity, count: Int): List<String> {
            for (wait in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                val list = screen.findViewById<ViewGroup>(android.R.id.content).let { find(it) }
                if (list != null && list.childCount >= count) {
                    return (0 until list.childCount).map { i ->
                        val row = list.getChildAt(i)
                        (row.findViewById<TextView>(R.id.title) ?: row.findViewById(R.id.text))?.text?.toString() ?: ""
                    }
                }
                Thread.sleep(20)
            }
            throw AssertionError("the list did not fill")
        }

        private fun find(v: ViewGroup): RecyclerView? {
            if (v is RecyclerView) return v
            for (i in 0 until v.childCount) (v.getChildAt(i) as? ViewGroup)?.let { find(it) }?.let { return it }
            return null
        }
    }

    /** J3 then the feed: a post goes out after the poster upload, and the news feed shows its author and text, newest first. */
    @Test
    fun postedAfterUploadShowsInTheFeed() {
        NewPostRequest(1, "older post").execute()
        val upload = PosterUpload1.UploadResult(7, 5, "h")
        Observable.just(upload).flatMap(PhotoAttachRequestMapper(NewPostRequest(1, "hello feed"))).blockingFirst()
        val rows = rowTexts(openSection("News"), 4)
        assertEquals(listOf("id1", "hello feed", "id1", "older post"), rows.take(4))
    }
}
