/*
 * Checks the message list's refresh and cache commands against a local API server started for the
 * class. Communities with negative peer ids write to the signed-in user, and the refresh command
 * pulls that history and its dialog into the cache. The cached helper then reads back the newest
 * 20 from the cache only. The tests go on to load messages by local id and to load cache pages for
 * the list. They check how a page merges with an earlier history and how the date and unread rows
 * are built around the messages.
 */
package com.vk.im.ui.msgs

import com.vk.api.base.ApiConfig
import com.vk.api.internal.ApiManager
import com.vk.api.sdk.VKApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgGetByIdExtCmd
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryGetCmd
import com.vk.im.engine.imEngine
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.msg_list.tasks.MsgListLoadHistoryFromCacheCmd
import com.vk.im.ui.components.msg_list.tasks.MsgListRefreshHistoryCmd
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message list's network refresh and its look-ups by id, through the engine that the Application creates, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MsgListRefreshTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * Reads up to the newest 20 messages of a peer from the cache alone, so it shows exactly what
     * the refresh stored.
     */
    private fun cached(peer: Int) = imEngine.submitBlocking(null, MsgHistoryGetCmd(MsgHistoryGetArgs.Builder()
        .dialogId(peer).fromLatest().limit(20).source(Source.CACHE).build()))

    @Test
    fun refreshBringsAServerHistoryAndItsDialogIntoTheCache() {
        // a community (a negative peer) writes to the signed-in user
        val community = ApiManager(VKApiConfig(ApiConfig.host(), "-7", ApiConfig.VERSION))
        (0 until 3).forEach { community.execute(MessagesSendApiCmd(1, "c$it", 0, "")) }
        // Before the refresh, the cache holds nothing for the community, although the server has
        // three messages.
        assertTrue(cached(-7).list.isEmpty())

        // The refresh is submitted blocking, so everything it stores is visible to the next cache
        // read.
        imEngine.submitBlocking(null, MsgListRefreshHistoryCmd(-7, limit = 20, changerTag = "test"))

        val history = cached(-7)
        assertEquals(listOf("c0", "c1", "c2"), history.list.map { (it as MsgFromUser).text })
        // isMissing being false shows that the refresh stored the dialog itself as well as its
        // messages.
        assertFalse(imEngine.submitBlocking(null, DialogsGetByIdCmd(DialogsGetByIdArgs(-7))).isMissing(-7))

        // the list reloads a message by its local id; an id that the cache lacks comes back marked
        val ids = IntArraySet().apply { add(history.list[1].localId); add(-1) }
        val ext = imEngine.submitBlocking(null, MsgGetByIdExtCmd(MsgIdType.LOCAL_ID, ids))
        assertEquals("c1", (ext.msgs.get(history.list[1].localId) as MsgFromUser).text)
        assertTrue(ext.msgs.expired.contains(-1))
    }

    @Test
    fun cachePagesAddUpWithTheirRowsAndTheUnreadMark() {
        val community = ApiManager(VKApiConfig(ApiConfig.host(), "-8", ApiConfig.VERSION))
        (0 until 4).forEach { community.execute(MessagesSendApiCmd(1, "p$it", 0, "")) }
        imEngine.submitBlocking(null, MsgListRefreshHistoryCmd(-8, limit = 20, changerTag = "test"))
        val all = cached(-8).list
        // Messages up to and including p1 count as read, so p2 is the first unread one.
        val readTill = all[1].vkId

        // An empty MsgHistory is passed as the earlier history. Going back from Weight.max with a
        // limit of 2 gives p2 and p3, listed oldest first.
        val newest = imEngine.submitBlocking(null, MsgListLoadHistoryFromCacheCmd(-8, Weight.max, Direction.BEFORE, 2, MsgHistory(), readTill))
        assertEquals(listOf("p2", "p3"), newest.history.list.map { (it as MsgFromUser).text })
        assertTrue(newest.history.hasHistoryBefore)

        // Passing the first page as the earlier history makes the result the merged list of both
        // pages, p0 to p3.
        val older = imEngine.submitBlocking(null, MsgListLoadHistoryFromCacheCmd(-8, Weight(newest.history.list[0].weight - 1), Direction.BEFORE, 2, newest.history, readTill))
        assertEquals(listOf("p0", "p1", "p2", "p3"), older.history.list.map { (it as MsgFromUser).text })
        assertFalse(older.history.hasHistoryBefore)
        // one day: a date row, then the messages, with the unread row before the first one past the read mark
        val rows = (0 until older.entryList.size).map { older.entryList.getEntry(it) }
        // Four messages give six rows: one date row at the start and one unread row between p1 and
        // p2.
        assertEquals(listOf(AdapterEntry.TYPE_DATE, 50, 50, AdapterEntry.TYPE_UNREAD, 50, 50), rows.map { it.type })
        // Searching from row 4 in the AFTER direction finds p2, the first message after the unread
        // row at index 3.
        assertEquals(all[2].localId, older.entryList.findMsg(4, Direction.AFTER)!!.localId)
    }
}
