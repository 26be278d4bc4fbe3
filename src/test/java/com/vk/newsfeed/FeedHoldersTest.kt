/*
 * Checks two feed attachment behaviours. First, a post with a place renders as a
 * StreetAddressHolder row, and tapping that row starts a geo intent. Second, PollVoteListener
 * handles a vote's result: it replaces the attachment's poll, posts a PollUpdatedEvent at once,
 * and 600 ms later emits on the newsfeed event bus. Observers subscribe before the listener runs
 * so no event is missed, and the looper clock is advanced by hand to pin the delay.
 */
package com.vk.newsfeed

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.dalsaza.lite.attachments.GeoAttachment
import com.vk.api.base.ApiConfig
import com.vk.api.o.NewPostRequest
import com.vk.api.server.ApiServer
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.holders.attachments.StreetAddressHolder
import com.dalsaza.lite.attachments.PollAttachment
import com.vk.bus.RxBus
import com.vk.dto.polls.Poll
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.holders.attachments.PollVoteListener
import com.vk.polls.controller.PollController
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Attachment rows of the news feed, opened from the launcher. */
@RunWith(RobolectricTestRunner::class)
class FeedHoldersTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // Runs once, before any test of the class: the value ApiServer.start() returns is
            // stored as the ApiConfig.HOST_SETTING property.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /** A post with a place shows its name and address in one row; tapping the row opens the map at the place. */
    @Test
    fun placeOfAPostShowsItsAddressAndOpensTheMap() {
        // A real post is created first, so the feed has at least one row for rowTexts to wait on.
        NewPostRequest(1, "a post").execute()
        val screen = FeedScreenTest.openSection("News")
        FeedScreenTest.rowTexts(screen, 1)
        // The presenter of the NewsfeedFragment is used directly to inject an entry the server is
        // not asked to produce.
        val feed = (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<NewsfeedFragment>().first()
        val place = GeoAttachment(59.93, 30.31, "Home", "Nevsky 1")
        feed.presenter.addEntry(Post(Owner(1), 99, 0, "here", attachments = listOf(place)))
        shadowOf(Looper.getMainLooper()).idle()
        val list = find(feed.view as ViewGroup)!!
        // The injected post is added last, so the list is scrolled to its end to make the place
        // row bound.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The place row's text joins name and address as "Home, Nevsky 1". Its index among the
        // bound rows is the child index used below.
        val row = FeedScreenTest.rowTexts(screen, 1).indexOf("Home, Nevsky 1")
        assertTrue(list.getChildViewHolder(list.getChildAt(row)) is StreetAddressHolder)
        list.getChildAt(row).performClick()
        // The intent's data uses the coordinates twice, once as the point and once in the query
        // with the place name in brackets.
        assertEquals("geo:59.93,30.31?q=59.93,30.31(Home)", shadowOf(screen).nextStartedActivity.dataString)
    }

    /** A vote's newer copy of the poll replaces the attachment's, is told at once and refreshes the feed 600 ms later; another poll is ignored. */
    @Test
    fun votedPollUpdatesItsAttachmentThenTheFeed() {
        val attachment = PollAttachment(Poll(5, 1, "Tea?", 0, false, false))
        // test() subscribes here, before the listener runs, so both event streams record
        // everything that follows.
        val told = RxBus.instance.events.ofType(PollController.PollUpdatedEvent::class.java).test()
        val feed = NewsfeedController.getEventBus().events().test()
        // This poll has id 6 while the attachment holds id 5. Nothing should change, and no event
        // should be recorded for it.
        PollVoteListener(attachment).onPollUpdate(Poll(6, 1, "Coffee?", 3, false, false))
        val voted = Poll(5, 1, "Tea?", 1, false, false)
        PollVoteListener(attachment).onPollUpdate(voted)
        assertSame(voted, attachment.poll)
        assertEquals(listOf(voted), told.values().map { it.poll })
        // At 599 ms the feed event has not fired; the next 1 ms reaches 600 ms and releases it.
        shadowOf(Looper.getMainLooper()).idleFor(599, TimeUnit.MILLISECONDS)
        feed.assertNoValues()
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS)
        feed.assertValue(120 to attachment)
    }

    private fun find(v: ViewGroup): RecyclerView? {
        if (v is RecyclerView) return v
        // Depth-first search that returns the first RecyclerView found under the view, or null
        // when there is none.
        for (i in 0 until v.childCount) (v.getChildAt(i) as? ViewGroup)?.let { find(it) }?.let { return it }
        return null
    }
}
