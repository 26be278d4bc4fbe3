/*
 * Unit-checks the feed's list rules on small in-memory posts built by one helper. Row filters
 * answer whether a feed row goes, a comparator orders posts, and consumers push entries to the
 * event bus, to the shared counters list or to the presenter. A factory picks a prefetch helper
 * for each row. The event bus and SubscriptionCountersController.counters are static state shared
 * across tests, so each test asserts only on what its own calls add or replace.
 */
package com.vk.newsfeed

import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.SubscriptionCounter
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.controllers.CountersConsumer
import com.vk.newsfeed.controllers.EntryRefreshConsumer
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.controllers.SubscriptionCountersController
import com.vk.newsfeed.helpers.prefetch.DummyPrefetchHelper
import com.vk.newsfeed.helpers.prefetch.HeaderPrefetchHelper
import com.vk.newsfeed.helpers.prefetch.PrefetchHelperFactory
import com.vk.newsfeed.helpers.prefetch.PrettyCardsPrefetchHelper
import com.vk.newsfeed.items.AttachmentPostDisplayItem
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.presenters.EasyPromoteEntryFilter
import com.vk.newsfeed.presenters.NewsEntriesConsumer
import com.vk.newsfeed.presenters.NewsfeedPresenter
import com.vk.newsfeed.presenters.RefreshNotificationListener
import io.reactivex.Observable
import com.vk.newsfeed.presenters.OwnerPostsDeletedFilter
import com.vk.newsfeed.presenters.PostComparator
import com.vk.dto.common.Attachment
import com.vk.core.serialize.Serializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The feed's list rules: which rows a deleted source or an easy-promote entry removes, sorting, events, prefetch. */
@RunWith(RobolectricTestRunner::class)
class NewsfeedRulesTest {

    /**
     * Builds a post whose owner photo is derived from the owner id, so a later cache-key check can
     * match it. Date defaults to 0, and the repost copy and caption default to none; the other
     * Post arguments are the same for every post.
     */
    private fun post(owner: Int, date: Int = 0, copy: Post? = null, caption: Post.Caption? = null) =
        Post(Owner(owner, photo = "https://127.0.0.1/p$owner.jpg"), 1, date, "text", copy, caption)

    @Test
    fun deletedSourceRemovesItsPostsRepostsAndCaptions() {
        // The owner id is negative and used as it stands. The filter matches it wherever it
        // appears: as the post's owner, as the row's second post, as the repost copy's owner or as
        // the caption's id.
        val filter = OwnerPostsDeletedFilter(-5)
        assertTrue(filter(PostDisplayItem(post(-5), null, 0)))
        assertTrue(filter(PostDisplayItem(post(7), post(-5), 0)))
        assertTrue(filter(PostDisplayItem(post(7, copy = post(-5)), null, 0)))
        assertTrue(filter(PostDisplayItem(post(7, caption = Post.Caption(-5, "liked")), null, 0)))
        // Negative case: a repost of another owner keeps the row.
        assertFalse(filter(PostDisplayItem(post(7, copy = post(8)), null, 0)))
    }

    @Test
    fun easyPromoteFilterMatchesOnlyItsButtonRows() {
        val entry = post(1)
        // Matching is on the entry and the type code. The same instance matches with codes 56 and
        // 57 but not with 0. A separately built post(1) with equal arguments does not match even
        // with 56.
        val filter = EasyPromoteEntryFilter(entry)
        assertTrue(filter(PostDisplayItem(entry, null, 56)))
        assertTrue(filter(PostDisplayItem(entry, null, 57)))
        assertFalse(filter(PostDisplayItem(entry, null, 0)))
        assertFalse(filter(PostDisplayItem(post(1), null, 56)))
    }

    @Test
    fun postsSortByDate() {
        // Dates 30, 10, 20 come out as 10, 20, 30, so the comparator orders ascending by date.
        val sorted = listOf(post(1, 30), post(2, 10), post(3, 20)).sortedWith(PostComparator())
        assertEquals(listOf(10, 20, 30), sorted.map { it.getDate() })
    }

    @Test
    fun subscribeToggleRepostsTheEntryAndCountersReplaceTheShared() {
        val entry = post(1)
        // The TestObserver subscribes before accept(), which is what lets it record the event sent
        // next.
        val events = NewsfeedController.getEventBus().events().test()
        // accept(false) puts exactly one value on the bus: the pair of 100 and the entry instance
        // itself.
        EntryRefreshConsumer(entry).accept(false)
        events.assertValue(100 to entry)

        // A counter is seeded first so the next assertion shows CountersConsumer replaces the
        // shared list rather than appending: [9] becomes [-3], not [9, -3].
        SubscriptionCountersController.counters.add(SubscriptionCounter(9, 9))
        CountersConsumer.accept(listOf(SubscriptionCounter(-3, 2)))
        assertEquals(listOf(-3), SubscriptionCountersController.counters.map { it.ownerId })
    }

    @Test
    fun prefetchHelperByItemClassThenTypeCode() {
        val attachment = object : Attachment() {
            override fun serializeTo(s: Serializer) {}
        }
        // An attachment row with type code 49 and one image URL gets the pretty-cards helper.
        val cards = AttachmentPostDisplayItem(post(1), attachment, 49, listOf("https://127.0.0.1/card.jpg"))
        assertTrue(PrefetchHelperFactory.getPrefetchHelper(cards) is PrettyCardsPrefetchHelper)
        // an attachment row never falls to the type table, even with a header's type code
        assertFalse(PrefetchHelperFactory.getPrefetchHelper(AttachmentPostDisplayItem(post(1), attachment, 0)) is HeaderPrefetchHelper)

        // Two header rows with type codes 0 and 20 get the very same helper instance, so the
        // factory hands out one shared helper per kind instead of a new one per call.
        val header = PostDisplayItem(post(4), null, 0)
        val helper = PrefetchHelperFactory.getPrefetchHelper(header)
        assertSame(helper, PrefetchHelperFactory.getPrefetchHelper(PostDisplayItem(post(5), null, 20)))
        // The header helper's key for index 0 is the owner photo that post() built for owner 4.
        assertEquals("https://127.0.0.1/p4.jpg", helper.getCacheKey(header, 0))

        // Type code 99 falls to the dummy helper, whose key is null even though the row lists an
        // image.
        val other = PostDisplayItem(post(4), null, 99, listOf("https://127.0.0.1/x.jpg"))
        assertTrue(PrefetchHelperFactory.getPrefetchHelper(other) is DummyPrefetchHelper)
        assertNull(PrefetchHelperFactory.getPrefetchHelper(other).getCacheKey(other, 0))
    }

    /** Presenter events (J13): notification 106 reloads the feed's pages, other types do not; loaded entries are added in order. */
    @Test
    fun notification106ReloadsAndEntriesAreAdded() {
        // reloads counts calls of reload(). loadNext echoes the offset and onNewData only
        // subscribes, so no data reaches any list.
        var reloads = 0
        val loader = object : PaginationHelper.PageLoader<Int> {
            override fun loadNext(offset: Int, helper: PaginationHelper) = Observable.just(offset)
            override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = Observable.just(0).also { reloads++ }
            override fun onNewData(observable: Observable<Int>, isReload: Boolean, helper: PaginationHelper) { observable.subscribe() }
        }
        val presenter = NewsfeedPresenter()
        val listener = RefreshNotificationListener(presenter)
        listener.onNotification(106, 0, null) // no helper yet: nothing to reload
        // Only from here on does a notification have a PaginationHelper to reload.
        presenter.paginationHelper = PaginationHelper.PaginationHelperBuilder(loader).build()
        listener.onNotification(105, 0, null)
        // The single reload counted here comes from before notification 105, since other types do
        // not reload; 106 then brings the count to 2.
        assertEquals(1, reloads)
        listener.onNotification(106, 0, null)
        assertEquals(2, reloads)

        val a = post(1)
        val b = post(2)
        // The entries a and b are appended to presenter.entries in the order given.
        NewsEntriesConsumer(presenter).accept(listOf(a, b))
        assertEquals(listOf(a, b), presenter.entries)
    }
}
