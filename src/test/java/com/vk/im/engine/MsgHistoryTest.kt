/*
 * Drives a dialog's history through the shared engine, against a local API server that is started
 * once for the class. Messages are sent or put on the server, then read back with the history
 * command from the cache, the network or the actual source. The history helper builds every read
 * the same way, from a since-weight going backwards, so tests differ only in peer, source, limit
 * and starting weight. Each test writes to a peer of its own (101, 102, 103), so reads from the
 * shared cache see only that test's messages.
 */
package com.vk.im.engine

import com.vk.api.base.ApiConfig
import com.vk.api.internal.ApiManager
import com.vk.api.sdk.VKApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.messages.MsgHistoryClearCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryGetCmd
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgSyncState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A dialog's history through the engine that the Application creates, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MsgHistoryTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            // The server's start call returns its host, and that host goes into the host setting
            // before any test runs, so API calls made after it reach that server.
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }

        /** An API client of another user, writing to the signed-in one. */
        fun client(userId: Int) = ApiManager(VKApiConfig(ApiConfig.host(), userId.toString(), ApiConfig.VERSION))

        /**
         * Weight.max with Direction.BEFORE reads the newest page. Passing the weight just below a
         * page's first message reads the page older than it.
         */
        fun history(peer: Int, source: Source, limit: Int, since: Weight = Weight.max): MsgHistory =
            imEngine.submitBlocking(null, MsgHistoryGetCmd(MsgHistoryGetArgs.Builder()
                .dialogId(peer).sinceWeight(since, Direction.BEFORE).limit(limit).source(source).build()))
    }

    /**
     * Every message in these dialogs is a user message, so the cast gets the text. Any other kind
     * would throw ClassCastException.
     */
    private fun texts(h: MsgHistory) = h.list.map { (it as MsgFromUser).text }

    @Test
    fun sentMessageIsStoredThenReadBackFromCacheAndServer() {
        // Sending in the background returns the locally stored message at once. awaitAll waits for
        // the job that delivers it, so by the next read the cached copy is synced and has a server
        // id.
        val sent = imEngine.submitBlocking(null, MsgSendViaBgCmd(101, "hello"))
        imEngine.environment.jobManager.awaitAll()

        // single() also asserts that the dialog holds exactly one stored message.
        val cached = history(101, Source.CACHE, 20).list.single()
        assertEquals(sent.localId, cached.localId)
        assertEquals(MsgSyncState.DONE, cached.syncState)
        assertTrue(cached.vkId > 0)

        // the server's copy is matched to the stored one by its vk id
        val fromServer = history(101, Source.NETWORK, 20)
        // Comparing (vkId, localId) pairs shows that the network read added no second row: the
        // server message takes the local id of the one already sent.
        assertEquals(listOf(cached.vkId to sent.localId), fromServer.list.map { it.vkId to it.localId })
        assertEquals(listOf("hello"), texts(fromServer))
    }

    @Test
    fun actualHistoryPagesFromServerAndThenComesFromCache() {
        val other = client(102)
        (0 until 5).forEach { other.execute(MessagesSendApiCmd(1, "m$it", 0, "")) }

        // The server holds m0..m4. A limit of 3 from the newest gives m2, m3, m4 in ascending
        // order, with older ones left before and nothing after.
        val newest = history(102, Source.ACTUAL, 3)
        assertEquals(listOf("m2", "m3", "m4"), texts(newest))
        assertTrue(newest.hasHistoryBefore)
        assertFalse(newest.hasHistoryAfter)

        // Starting one below m2's weight gives the rest, m0 and m1, and nothing older remains.
        val older = history(102, Source.ACTUAL, 3, Weight(newest.list.first().weight - 1))
        assertEquals(listOf("m0", "m1"), texts(older))
        assertFalse(older.hasHistoryBefore)

        // the whole dialog is now known: the cache alone gives it, with nothing left on either side
        val all = history(102, Source.CACHE, 10)
        assertEquals(listOf("m0", "m1", "m2", "m3", "m4"), texts(all))
        assertFalse(all.hasHistoryBefore || all.hasHistoryAfter || all.isDirty())
    }

    @Test
    fun clearDeletesTheHistoryOnServerAndInCache() {
        client(103).execute(MessagesSendApiCmd(1, "to be cleared", 0, ""))
        // Reading the actual history first puts the message in the cache, so the clear has a
        // cached row to delete as well.
        assertEquals(1, history(103, Source.ACTUAL, 10).size())
        // Subscribing before the clear records the invalidate event it raises. test() returns an
        // observer whose values are counted at the end.
        val invalidated = imEngine.observeEvents().ofType(OnCacheInvalidateEvent::class.java).test()

        assertTrue(imEngine.submitBlocking(null, MsgHistoryClearCmd(103, false, "tag")))

        val cached = history(103, Source.CACHE, 10)
        assertTrue(cached.isEmpty())
        assertFalse(cached.isDirty() || cached.hasHistoryBefore)
        // Reading as user 1 through the API checks that the server copy is gone too, not only the
        // cached one.
        assertTrue(client(1).execute(MessagesGetHistoryApiCmd.Builder().peerId(103).build()).history.isEmpty())
        // Exactly one invalidate event is expected for the single clear.
        invalidated.assertValueCount(1)
    }
}
