/*
 * Runs the comment thread screen against a local API server. It seeds a post and one comment
 * through TestApi, then opens the News feed and taps the post footer's comments button. The
 * started NavigatorActivity must host CommentThreadFragment and list the existing comment. A reply
 * typed and sent there must appear after it, hide the empty placeholder, raise the server's count
 * to 2, and clear the input. texts polls the list and reads each row's R.id.text.
 */
package com.vk.wall

import android.app.Activity
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.TestApi
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.navigation.NavigatorActivity
import com.vk.newsfeed.FeedPostsTest
import com.vk.newsfeed.FeedScreenTest
import com.vk.newsfeed.holders.FooterHolder
import com.vk.wall.thread.CommentThreadFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A post's comments, opened from the feed in the comment thread screen. */
@RunWith(RobolectricTestRunner::class)
class CommentThreadTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * Polls up to 250 rounds of idle plus 20 ms, about five seconds. Once at least count rows
     * exist it returns every row's text, so extra rows make the caller's equals fail. A row
     * without R.id.text fails with a null pointer.
     */
    private fun texts(screen: Activity, count: Int): List<String> {
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            val list = FeedPostsTest.list(screen)
            if (list.childCount >= count) return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }
            Thread.sleep(20)
        }
        throw AssertionError("the comments did not show")
    }

    /** J14, J15: "comments" of a post in the feed opens its comment thread with its comments; a reply sent there (wall.createComment) shows after them. */
    @Test
    fun replySentFromThePostsCommentsShows() {
        // The post_id from the answer addresses this post in the following calls, which name user
        // 1 as its owner.
        val id = TestApi.call("wall.post", "message" to "discuss").getJSONObject("response").getInt("post_id")
        TestApi.call("wall.createComment", "owner_id" to 1, "post_id" to id, "message" to "first")
        val feed = FeedScreenTest.openSection("News")
        // waitFor gives the first footer the feed shows. Its comments view starts the thread
        // screen, whose intent is taken on the next line.
        FeedPostsTest.waitFor(feed, FooterHolder::class.java).itemView.findViewById<View>(R.id.comments).performClick()
        val thread = Robolectric.buildActivity(NavigatorActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        // The thread screen's fragment is the first one in the activity's support fragment
        // manager.
        assertEquals(CommentThreadFragment::class.java, (thread as FragmentActivity).supportFragmentManager.fragments[0].javaClass)
        assertEquals(listOf("first"), texts(thread, 1))
        // the list's next page (none) is asked for once the first shows: it comes back before the reply is sent
        repeat(15) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        thread.findViewById<EditText>(R.id.reply_input).setText("a reply")
        thread.findViewById<View>(R.id.btnSend).performClick()
        assertEquals(listOf("first", "a reply"), texts(thread, 2))
        // isShown is false whether the placeholder is hidden itself or sits under a hidden parent.
        assertFalse(thread.findViewById<View>(R.id.comments_empty).isShown)
        // The server also holds both comments, so the reply was sent, not only added to the list.
        val comments = TestApi.call("wall.getComments", "owner_id" to 1, "post_id" to id).getJSONObject("response")
        assertEquals(2, comments.getInt("count"))
        assertEquals("", thread.findViewById<EditText>(R.id.reply_input).text.toString())
    }
}
