/*
 * Tests feed rows built from the newsfeed API against the local API server. Posts, comments, lives
 * and friendships are created through Api.call, and the News or Live videos section is opened.
 * Then waitFor pumps the main looper, scrolling if needed, until a holder of the wanted class is
 * bound. Some tests inject entries straight into the NewsfeedFragment presenter to reach row types
 * the server does not produce. Taps go through the app's fast-click lock, a static shared across
 * tests, so tests advance the clock or unlock it before tapping. Analytics events are checked
 * through Robolectric's ShadowLog.
 */
package com.vk.newsfeed

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.AlbumAttachment
import com.dalsaza.lite.attachments.StickerAttachment
import com.dalsaza.lite.fragments.photos.PhotoListFragment
import com.dalsaza.lite.live.views.live.LiveFragment
import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.FriendsRecommendations
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.LatestNewsItem
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.ViewExt
import com.vk.dto.photo.Photo
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.holders.LatestNewsHeaderHolder
import com.vk.newsfeed.holders.ProfilesRecommendationsHolder
import com.vk.newsfeed.holders.attachments.SingleAlbumHolder
import com.vk.newsfeed.holders.attachments.StickerHolder
import org.junit.Assert.assertFalse
import org.robolectric.RuntimeEnvironment
import com.dalsaza.lite.ui.holder.video.VideoSimpleHolder
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.navigation.NavigatorActivity
import com.vk.newsfeed.holders.FooterHolder
import com.vk.newsfeed.holders.attachments.SinglePhotoHolder
import com.vk.newsfeed.holders.attachments.SmallSnippetHolder
import com.vk.newsfeed.holders.inline.SmallThumbInlineCommentHolder
import com.vk.api.TestApi as Api
import com.vk.core.util.TimeoutLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.io.File
import java.io.FileOutputStream

/** The feed's rows through the first commit's adapter, over newsfeed.get: photos, links, videos, comments shown under posts. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
class FeedPostsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Runs once, before any test of the class: the value ApiServer.start() returns is
            // stored as the ApiConfig.HOST_SETTING property.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        /** A photo of the user, uploaded and saved for the wall: its "photo<owner>_<id>". */
        fun uploadPhoto(color: Int): String {
            // Uploading takes three steps: getWallUploadServer gives a URL; a multipart POST of
            // the PNG returns "photo" and "hash"; saveWallPhoto turns those into a saved photo.
            val server = Api.call("photos.getWallUploadServer").getJSONObject("response").getString("upload_url")
            // A 160×120 bitmap filled with one colour, so tests can tell photos apart by colour.
            val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("photo", "p.png", png.toRequestBody("image/png".toMediaType())).build()
            // The upload goes through a plain OkHttpClient to the returned URL rather than through
            // Api.call, because the body is multipart.
            val up = JSONObject(OkHttpClient().newCall(Request.Builder().url(server).post(body).build()).execute().body!!.string())
            val saved = Api.call("photos.saveWallPhoto", "photo" to up.getString("photo"), "hash" to up.getString("hash"))
                .getJSONArray("response").getJSONObject(0)
            // A saved photo with owner_id 1 and id 5 yields "photo1_5", the form wall.post and
            // wall.createComment accept as attachments.
            return "photo" + saved.getInt("owner_id") + "_" + saved.getInt("id")
        }

        /**
         * Fails with a NullPointerException when the screen's content holds no RecyclerView.
         */
        fun list(screen: Activity): RecyclerView = find(screen.findViewById(android.R.id.content))!!

        /**
         * Depth-first search that returns the first RecyclerView found under the view, or null
         * when there is none.
         */
        private fun find(v: ViewGroup): RecyclerView? {
            if (v is RecyclerView) return v
            for (i in 0 until v.childCount) (v.getChildAt(i) as? ViewGroup)?.let { find(it) }?.let { return it }
            return null
        }

        /** The holders of the list once one of [type] shows (scrolling down to it). */
        fun <T> waitFor(screen: Activity, type: Class<T>): T {
            // Up to 250 rounds of about 20 ms, roughly five seconds of real time. Each round idles
            // the looper and checks every bound row's holder.
            for (wait in 0 until 250) {
                shadowOf(Looper.getMainLooper()).idle()
                val list = list(screen)
                for (i in 0 until list.childCount) list.getChildViewHolder(list.getChildAt(i)).let { if (type.isInstance(it)) return type.cast(it) }
                // Every tenth round (rounds 9, 19, 29 and so on), once the adapter has items, the
                // list scrolls 400 px further down to bind later rows.
                if (list.adapter != null && list.adapter!!.itemCount > 0 && wait % 10 == 9) list.scrollBy(0, 400)
                Thread.sleep(20)
            }
            throw AssertionError("no ${type.simpleName} in the feed")
        }
    }

    /** J4, J6, J7: a photo post and a link post show in the feed through their holders (photo as wide as the feed; PNG in target/feed.png); each post's view is reported once. */
    @Test
    fun photoAndLinkPostsShowInTheFeed() {
        val photo = uploadPhoto(Color.rgb(230, 120, 40))
        val id = Api.call("wall.post", "message" to "a photo", "attachments" to photo).getJSONObject("response").getInt("post_id")
        Api.call("wall.post", "message" to "a link", "attachments" to "https://example.org/page")
        val screen = FeedScreenTest.openSection("News")
        val snippet = waitFor(screen, SmallSnippetHolder::class.java)
        assertEquals("example.org", snippet.itemView.findViewById<TextView>(R.id.title).text.toString())
        // The snippet was found after scrolling down, so the list returns to the top to find the
        // photo row.
        list(screen).scrollToPosition(0)
        val photoRow = waitFor(screen, SinglePhotoHolder::class.java)
        // The photo view's layout width equals the list's width in pixels, so the photo spans the
        // feed.
        assertEquals(list(screen).width, (photoRow.itemView as ViewGroup).getChildAt(0).layoutParams.width)
        // About two seconds of idling lets image loads and view tracking settle before rows are
        // rebound.
        for (wait in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Rebinding every row and scrolling back to the top would report the post's view again if
        // tracking did not deduplicate. The count below must stay 1.
        list(screen).adapter!!.notifyDataSetChanged()
        list(screen).scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        // Matches view_post analytics entries that name this post as "1_<id>|wall".
        val views = ShadowLog.getLogsForTag("Analytics").filter { it.msg.startsWith("view_post") && it.msg.contains("\"1_$id|wall") }
        assertEquals(1, views.size)
        val window = screen.window.decorView
        val shot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(shot))
        // The screenshot is written to target/feed.png relative to the working directory, so that
        // directory must exist.
        FileOutputStream(File("target", "feed.png")).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun feed(screen: Activity) = (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<NewsfeedFragment>().first()

    /**
     * Returns silently when the condition never holds within about five seconds. Callers assert
     * afterwards, so a timeout surfaces as a failed assertion.
     */
    private fun idle(until: () -> Boolean) {
        for (wait in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        }
    }

    /** J8: a tap on a link's snippet opens the link; its bookmark button adds it to the bookmarks (fave.addLink) and takes it out again. */
    @Test
    fun snippetOpensItsLinkAndGoesToBookmarks() {
        Api.call("wall.post", "message" to "read this", "attachments" to "https://example.org/read")
        val screen = FeedScreenTest.openSection("News")
        val snippet = waitFor(screen, SmallSnippetHolder::class.java)
        // A minute of looper time passes before the first tap, so the lock is released even if an
        // earlier test left it set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) // past the fast-click lock of earlier tests
        snippet.itemView.performClick()
        assertEquals("https://example.org/read", shadowOf(screen).nextStartedActivity.dataString)
        val fave = snippet.itemView.findViewById<View>(R.id.fave_button)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // past the fast-click lock
        fave.performClick()
        // Adding the bookmark completes asynchronously, and the button turns activated once it
        // has.
        idle { fave.isActivated }
        assertTrue(fave.isActivated)
        // JSONObject.toString escapes slashes, so the saved link shows up as "example.org\/read".
        assertTrue(Api.call("fave.get", "item_type" to "link").getJSONObject("response").toString().contains("example.org\\/read"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        fave.performClick()
        idle { !fave.isActivated }
        // The second tap removes the bookmark, so the link no longer appears in fave.get.
        assertFalse(Api.call("fave.get", "item_type" to "link").getJSONObject("response").toString().contains("example.org\\/read"))
    }

    /** J10: the last comment of a post shows under it with a thumbnail of its photo; a tap opens the photo viewer, again after it closes. */
    @Test
    fun photoOfACommentUnderAPostOpensTheViewer() {
        val id = Api.call("wall.post", "message" to "look").getJSONObject("response").getInt("post_id")
        Api.call("wall.createComment", "owner_id" to 1, "post_id" to id, "message" to "this one", "attachments" to uploadPhoto(Color.BLUE))
        val screen = FeedScreenTest.openSection("News")
        val row = waitFor(screen, SmallThumbInlineCommentHolder::class.java)
        assertEquals("this one", row.itemView.findViewById<TextView>(R.id.text).text.toString())
        row.itemView.findViewById<View>(R.id.thumb).performClick()
        // The photo viewer opens as a dialog, so the latest dialog Robolectric recorded is the
        // viewer.
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        viewer.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // Half a second of looper time passes so the second tap lands after the fast-click lock
        // releases.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        row.itemView.findViewById<View>(R.id.thumb).performClick()
        // A new dialog must open. Reusing the dismissed viewer would fail the identity check.
        assertTrue(ShadowDialog.getLatestDialog() !== viewer && ShadowDialog.getLatestDialog().isShowing)
    }

    /** J10: a live video of a comment under a post opens from its thumbnail in the live screen, its owner over it. */
    @Test
    fun liveOfACommentOpensTheLiveScreen() {
        // The stream is started with access token 2301, so the live belongs to user 2301 and its
        // attachment reads "video2301_<video_id>".
        val live = Api.call("video.startStreaming", "access_token" to 2301, "name" to "on air").getJSONObject("response")
        val id = Api.call("wall.post", "message" to "watch").getJSONObject("response").getInt("post_id")
        Api.call("wall.createComment", "owner_id" to 1, "post_id" to id, "message" to "live", "attachments" to "video2301_${live.getInt("video_id")}")
        val screen = FeedScreenTest.openSection("News")
        // lateinit lets the idle lambda keep the holder it found, for use after the wait ends.
        lateinit var row: SmallThumbInlineCommentHolder
        // idle() repeats waitFor until the bound comment row's text reads "live", since another
        // comment row may be bound first.
        idle { waitFor(screen, SmallThumbInlineCommentHolder::class.java).also { row = it }.itemView.findViewById<TextView>(R.id.text).text.toString() == "live" }
        // The fast-click lock is the app's, and an earlier test's tap may hold it past this test's clock.
        (ViewExt::class.java.getDeclaredField("fastClickLock").apply { isAccessible = true }.get(null) as TimeoutLock).unlock()
        row.itemView.findViewById<View>(R.id.thumb).performClick()
        // Reads the live screen's owner name from the latest dialog. It gives "null" until that
        // view exists, which lets idle() keep polling.
        val owner = { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.spectators_name)?.text.toString() }
        idle { owner() == "id2301" }
        assertEquals("id2301", owner())
    }

    /** J13: the launcher's "Live videos" (LivePostListPresenter over newsfeed.getRecommendedLiveVideos) lists the posts of lives going on, not of other videos; a tap opens the live screen. */
    @Test
    fun liveVideosListShowsThePostsOfLives() {
        val live = Api.call("video.startStreaming", "name" to "live now").getJSONObject("response")
        Api.call("wall.post", "message" to "watch", "attachments" to "video${live.getInt("owner_id")}_${live.getInt("video_id")}")
        val saved = Api.call("video.save", "name" to "recorded", "link" to "https://example.org/v").getJSONObject("response")
        Api.call("wall.post", "message" to "recorded one", "attachments" to "video${saved.getInt("owner_id")}_${saved.getInt("video_id")}")
        val screen = FeedScreenTest.openSection("Live videos")
        val row = waitFor(screen, VideoSimpleHolder::class.java)
        val titles = FeedScreenTest.rowTexts(screen, 1)
        assertTrue(titles.contains("live now"))
        // The recorded video's post must not be listed, neither by its video name nor by its post
        // text.
        assertFalse(titles.contains("recorded") || titles.contains("recorded one"))
        row.itemView.performClick()
        // The tap starts NavigatorActivity with LiveFragment's class name under KEY_FRAGMENT.
        assertEquals(LiveFragment::class.java.name, shadowOf(screen).nextStartedActivity.getStringExtra(NavigatorActivity.KEY_FRAGMENT))
    }

    /** J12(d): the footer of a post with a video has the video's bookmark mark: a tap adds the video to the bookmarks (fave.addVideo) and marks it. */
    @Test
    fun videoOfAPostGoesToBookmarksFromItsFooter() {
        val saved = Api.call("video.save", "name" to "a clip", "link" to "https://example.org/clip").getJSONObject("response")
        Api.call("wall.post", "message" to "a clip", "attachments" to "video${saved.getInt("owner_id")}_${saved.getInt("video_id")}")
        val screen = FeedScreenTest.openSection("News")
        val footer = waitFor(screen, FooterHolder::class.java)
        val fave = footer.itemView.findViewById<View>(R.id.fave_button)
        // isShown requires the button and all its ancestors to be visible, and the video starts
        // unbookmarked.
        assertTrue(fave.isShown && !fave.isSelected)
        fave.performClick()
        idle { fave.isSelected }
        assertTrue(fave.isSelected)
        // The video counts as bookmarked when its id appears as "id":<video_id> in fave.get's
        // response.
        assertTrue(Api.call("fave.get", "item_type" to "video").getJSONObject("response").toString()
            .contains("\"id\":${saved.getInt("video_id")}"))
    }

    /** J9: an album shows its cover, title and count, and opens its photos; a sticker shows at its size. */
    @Test
    fun albumOpensItsPhotosAndStickerShows() {
        Api.call("wall.post", "message" to "a post")
        val screen = FeedScreenTest.openSection("News")
        // A real post and its footer make sure the feed has loaded before the entry is injected.
        waitFor(screen, FooterHolder::class.java)
        // The cover photo is built from JSON with a single size and is never fetched by the test.
        val cover = Photo(JSONObject("{\"id\":3,\"owner_id\":1,\"sizes\":[{\"type\":\"x\",\"width\":600,\"height\":400,\"url\":\"https://127.0.0.1/a.jpg\"}]}"))
        feed(screen).presenter.addEntry(Post(Owner(1), 990, 0, "trip", attachments = listOf(AlbumAttachment(1, 7, "Trip", 3, cover), StickerAttachment(5, null))))
        val album = waitFor(screen, SingleAlbumHolder::class.java)
        assertEquals("Trip", album.itemView.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("3 photos", album.itemView.findViewById<TextView>(R.id.count).text.toString())
        (album.itemView.findViewById<ViewGroup>(R.id.container)).getChildAt(0).performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(PhotoListFragment::class.java.name, opened.getStringExtra(NavigatorActivity.KEY_FRAGMENT))
        // The album id 7, given to AlbumAttachment, travels to PhotoListFragment in the arguments
        // bundle.
        assertEquals(7, opened.getBundleExtra(NavigatorKeys.ARGUMENTS)!!.getInt("album_id"))
        // The sticker added with the album must also bind as a StickerHolder.
        waitFor(screen, StickerHolder::class.java)
    }

    /** J11: a latest-news block shows its header, its view reported once; the header's tap offers to hide the block. */
    @Test
    fun latestNewsHeaderTrackedOnceAndHides() {
        Api.call("wall.post", "message" to "a post")
        val screen = FeedScreenTest.openSection("News")
        waitFor(screen, FooterHolder::class.java)
        val news = LatestNews("Latest", listOf(LatestNewsItem("Rain tomorrow", "https://example.org/rain", null, "tc1")))
        // The block is added to the entries and also set as the display items, so the list shows
        // only its two items.
        feed(screen).presenter.entries.add(0, news)
        feed(screen).presenter.displayItems.setItems(mutableListOf(PostDisplayItem(news, null, 31), PostDisplayItem(news, null, 30)))
        val header = waitFor(screen, LatestNewsHeaderHolder::class.java)
        // Rebinding every row gives tracking a second chance to report the view, which must still
        // be counted once.
        list(screen).adapter!!.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").count { it.msg.startsWith("latest_news_view") && it.msg.contains("tc1") })
        header.itemView.findViewById<View>(R.id.header).performClick()
        // The hide offer is a popup window, found through the application shadow's latest popup.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
    }

    /** J12(b): the people the user may know page in as their carousel scrolls (friends.getRecommendations): each page after the cards shown. */
    @Test
    fun recommendationsPageAsTheCarouselScrolls() {
        // Friendship is made mutual by adding it from both sides, each call with its own user's
        // token.
        fun befriend(a: Int, b: Int) {
            Api.call("friends.add", "access_token" to a, "user_id" to b)
            Api.call("friends.add", "access_token" to b, "user_id" to a)
        }
        befriend(1, 2)
        (100..111).forEach { befriend(2, it) }
        Api.call("wall.post", "message" to "a post")
        val screen = FeedScreenTest.openSection("News")
        waitFor(screen, FooterHolder::class.java)
        feed(screen).presenter.addEntry(FriendsRecommendations("People you may know"))
        val row = waitFor(screen, ProfilesRecommendationsHolder::class.java)
        // The first page brings ten cards.
        idle { row.getAdapter().itemCount == 10 }
        assertEquals(10, row.getAdapter().itemCount)
        // Scrolling the carousel 2000 px sideways passes the shown cards and triggers the next
        // page.
        row.itemView.findViewById<RecyclerView>(R.id.list).scrollBy(2000, 0)
        idle { row.getAdapter().itemCount == 12 }
        // After two pages all twelve recommended users are listed in id order, 100 to 111.
        assertEquals((100..111).toList(), row.getAdapter().list.map { it.uid })
    }
}
