/*
 * Tests the news feed section and the helpers the other feed tests share. section taps a launcher
 * button and returns the intent it started, openSection builds that screen, and rowTexts pumps the
 * main looper until the screen's list has enough rows, then returns their texts. The tests create
 * data through requests sent to the local API server, then check the rows the feed shows: a post
 * written after an upload, a photo tag to confirm, a comment bar's attachment, and a promo button.
 */
package com.vk.newsfeed

import android.app.Activity
import android.content.Intent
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.support.v4.app.FragmentActivity
import com.vk.dto.newsfeed.entries.PromoButton
import org.robolectric.shadows.ShadowLog
import android.widget.EditText
import com.vk.core.dialogs.VKProgressDialog
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.holders.InlineWriteBarHolder
import com.vk.newsfeed.holders.UploadProgressListener
import org.robolectric.shadows.ShadowToast
import com.vk.api.base.ApiRequest
import org.json.JSONObject
import android.view.View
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
            // Runs once, before any test of the class: the value ApiServer.start() returns is
            // stored as the ApiConfig.HOST_SETTING property.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        /** Opens the launcher's section [title] and gives the screen it starts. */
        fun openSection(title: String): Activity = Robolectric.buildActivity(NavigatorActivity::class.java, section(title)).setup().get()

        /** The launcher's section [title] tapped: what it starts. */
        fun section(title: String): Intent {
            // A fresh launcher is launched on every call. first() throws NoSuchElementException
            // when no button has exactly this text.
            val launcher = AppStartTest.launch()
            val sections = launcher.findViewById<ViewGroup>(R.id.sections)
            (0 until sections.childCount).map { sections.getChildAt(it) as Button }.first { it.text == title }.performClick()
            val started = shadowOf(launcher).nextStartedActivity
            // Makes sure the tap opened NavigatorActivity before the intent is handed back.
            assertEquals(NavigatorActivity::class.java.name, started.component!!.className)
            return started
        }

        /** The texts of the rows of the screen's list, once it has [count] rows. */
        fun rowTexts(screen: Activity, count: Int): List<String> {
            // Up to 250 rounds of about 20 ms, roughly five seconds. The list is found again every
            // round because it may not exist yet.
            for (wait in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                val list = screen.findViewById<ViewGroup>(android.R.id.content).let { find(it) }
                // Rows are the currently bound children, so the result covers only the rows laid
                // out on screen. A count of 0 returns on the first round that finds the list.
                if (list != null && list.childCount >= count) {
                    return (0 until list.childCount).map { i ->
                        val row = list.getChildAt(i)
                        (row.findViewById<TextView?>(R.id.title) ?: row.findViewById<TextView?>(R.id.text))?.text?.toString() ?: ""
                    }
                }
                Thread.sleep(20)
            }
            throw AssertionError("the list did not fill")
        }

        /**
         * Depth-first search that returns the first RecyclerView found under the view, or null
         * when there is none.
         */
        private fun find(v: ViewGroup): RecyclerView? {
            if (v is RecyclerView) return v
            for (i in 0 until v.childCount) (v.getChildAt(i) as? ViewGroup)?.let { find(it) }?.let { return it }
            return null
        }
    }

    /** J3 then the feed: a post goes out after the poster upload, and the news feed shows its author and text, newest first. */
    @Test
    fun postedAfterUploadShowsInTheFeed() {
        // Names user 1 "Ann Lee", the author line expected in the feed rows.
        com.vk.profile.Screens.call(1, "account.saveProfileInfo", "first_name", "Ann", "last_name", "Lee")
        NewPostRequest(1, "older post").execute()
        val upload = PosterUpload1.UploadResult(7, 5, "h")
        // The mapper builds the post request for the upload result. blockingFirst waits until the
        // post is sent, so it is in the feed before the screen opens.
        Observable.just(upload).flatMap(PhotoAttachRequestMapper(NewPostRequest(1, "hello feed"))).blockingFirst()
        // Waits for six rows, then drops the empty texts of rows with neither title nor text.
        val rows = rowTexts(openSection("News"), 6).filter { it.isNotEmpty() }
        // Newest first: the author and text of the uploaded post come before the older post's.
        assertEquals(listOf("Ann Lee", "hello feed", "Ann Lee", "older post"), rows.take(4))
    }

    /** J12(a): a tag of the user on a photo waits at the top of the feed; "confirm" confirms it, tells so and the row leaves. */
    @Test
    fun tagConfirmedFromTheFeedLeavesIt() {
        // A one-off request: with user 2's token it tags user 1 on photo 10 of owner 2, and it
        // parses the response as an integer.
        val putTag = object : ApiRequest<Int>("photos.putTag") {
            init {
                param("access_token", "2")
                param("owner_id", 2)
                param("photo_id", 10)
                param("user_id", 1)
            }

            override fun parseResponse(json: JSONObject) = json.getInt("response")
        }
        putTag.execute()
        val screen = openSection("News")
        // The tag's row is the first row of the feed.
        assertEquals("id2 tagged you on a photo", rowTexts(screen, 1)[0])
        val list = find(screen.findViewById(android.R.id.content))!!
        list.getChildAt(0).findViewById<View>(R.id.confirm).performClick()
        // Confirming completes asynchronously, so the loop waits up to about five seconds for any
        // toast.
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(20)
        }
        assertEquals("Tag confirmed", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        // Passing 0 returns the rows as soon as the list exists, and the tag's row must be gone by
        // then.
        assertFalse(rowTexts(screen, 0).contains("id2 tagged you on a photo"))
    }

    /** J12(c): an upload done for a post's comment bar attaches to it (the progress dialog goes), and "send" comments the post with it. */
    @Test
    fun uploadAttachesToTheCommentBarAndIsSent() {
        val post = NewPostRequest(1, "comment me").execute() as Post
        val screen = openSection("News")
        // Waiting for three rows gives the post time to bind its inline comment bar.
        rowTexts(screen, 3)
        val list = find(screen.findViewById(android.R.id.content))!!
        // Only bound rows are searched, so the comment bar must be among the rows on screen.
        val bar = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }.filterIsInstance<InlineWriteBarHolder>().first()
        // A minimal attachment with nothing to serialise. Its toString, "photo1_5", is what the
        // sent comment carries as its attachment.
        val photo = object : Attachment() {
            override fun serializeTo(s: Serializer) {}
            override fun toString() = "photo1_5"
        }
        val progress = VKProgressDialog(screen).also { it.show() }
        // A successful upload must dismiss the progress dialog passed in.
        UploadProgressListener(bar, progress).onUploadSuccess(1, photo)
        assertFalse(progress.isShowing)
        bar.itemView.findViewById<EditText>(R.id.input).setText("nice")
        bar.itemView.findViewById<View>(R.id.send).performClick()
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(20)
        }
        assertEquals("Comment sent", ShadowToast.getTextOfLatestToast())
        // Reads the post's first comment through wall.getComments, to check what the send button
        // actually posted.
        val comments = object : ApiRequest<JSONObject>("wall.getComments") {
            init {
                param("owner_id", 1)
                param("post_id", post.postId)
            }

            override fun parseResponse(json: JSONObject) = json.getJSONObject("response").getJSONArray("items").getJSONObject(0)
        }.execute()
        assertEquals("nice", comments.getString("text"))
        assertEquals("photo1_5", comments.getJSONArray("attachments").getString(0))

        // A failed upload shows a generic error toast.
        UploadProgressListener(bar, progress).onUploadError(2, photo)
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast())
    }

    /** J11: a promo button in the feed shows its title, is tracked when shown and opens its link when tapped. */
    @Test
    fun promoButtonOpensItsLink() {
        NewPostRequest(1, "a post").execute()
        val screen = openSection("News")
        rowTexts(screen, 1)
        val feed = (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<NewsfeedFragment>().first()
        // The action's open_url target is the link the tap must open.
        feed.presenter.addEntry(PromoButton("Try it", "a new app", null, PromoButton.Action("open_url", "https://127.0.0.1/app")))
        shadowOf(Looper.getMainLooper()).idle()
        val list = find(screen.findViewById(android.R.id.content))!!
        // The promo entry is added last, so the list scrolls to the end to bind its row.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        val row = rowTexts(screen, 1).indexOf("Try it")
        // The view is reported under the VkTracker log tag, not under Analytics.
        assertTrue(ShadowLog.getLogsForTag("VkTracker").any { it.msg.startsWith("promo_button_view") })
        list.getChildAt(row).performClick()
        assertEquals("https://127.0.0.1/app", shadowOf(screen).nextStartedActivity.dataString)
    }
}
