/*
 * Runs the engine's long poll against the local API server and checks both directions. Messages
 * and deletions made by another client land in the cache and reach observers. A message sent
 * through the engine shows up in the other client's own long poll. It also checks that messages
 * sent before the first connection reach an already cached dialog, and that a member removal made
 * elsewhere updates the cached members. Each test subscribes to CONNECTED before starting the
 * poll, waits at most ten seconds, and stops the poll in finally.
 */
package com.vk.im.engine

import com.vk.api.base.ApiConfig
import com.vk.api.internal.HttpUrlCall
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.events.OnMsgAddEvent
import com.vk.im.engine.events.OnSyncStateUpdateEvent
import com.vk.im.engine.internal.api_commands.c.MessagesGetLongPollServerApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesDeleteApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.SyncState
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgFromUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The engine's long poll: what other users do reaches the cache and the observers, and the other way round. */
@RunWith(RobolectricTestRunner::class)
class LongPollTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    @Test
    fun messagesOfOthersReachTheCacheAndTheObservers() {
        // Filtered to dialog 201, so message events from other dialogs are ignored.
        val added = imEngine.observeEvents().ofType(OnMsgAddEvent::class.java).filter { it.dialogId == 201 }.test()
        val connected = imEngine.observeEvents().ofType(OnSyncStateUpdateEvent::class.java).filter { it.state == SyncState.CONNECTED }.test()
        imEngine.startLongPoll()
        try {
            connected.awaitCount(1, {}, 10000)
            val other = MsgHistoryTest.client(201)
            // Sent to user 1; the returned vkId is what the cached copy must carry.
            val vkId = other.execute(MessagesSendApiCmd(1, "ping", 0, ""))

            added.awaitCount(1, {}, 10000)
            // single() on both levels: exactly one event holding one local id is expected.
            val localId = added.values().single().msgLocalIds.single()
            val stored = imEngine.environment.storageManager.messages.getByLocalId(localId) as MsgFromUser
            assertEquals("ping" to vkId, stored.text to stored.vkId)
            // The state is CONNECTED while the poll runs; after it stops, the last assertion
            // expects DISCONNECTED.
            assertEquals(SyncState.CONNECTED, imEngine.syncState)
            assertEquals(vkId, imEngine.environment.storageManager.dialogs.get(201)!!.lastMsgVkId)

            // deleted for everybody by its author: it leaves the cache as well
            other.execute(MessagesDeleteApiCmd(listOf(vkId), forAll = true, spam = false))
            // The removal arrives asynchronously, so the cache is polled every 50 ms for up to ten
            // seconds before the final check.
            val deadline = System.currentTimeMillis() + 10000
            while (imEngine.environment.storageManager.messages.getByVkId(vkId) != null && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertNull(imEngine.environment.storageManager.messages.getByVkId(vkId))
        } finally {
            imEngine.stopLongPoll()
        }
        assertEquals(SyncState.DISCONNECTED, imEngine.syncState)
    }

    @Test
    fun messagesSentBeforeTheFirstLongPollReachTheCachedDialog() {
        val other = MsgHistoryTest.client(203)
        other.execute(MessagesSendApiCmd(1, "seen", 0, ""))
        // Loads the history from the network, so dialog 203 is cached with "seen" before any long
        // poll has run.
        MsgHistoryTest.history(203, Source.NETWORK, 10)
        // Sent after the cache was filled and before the long poll, so only the catch-up on
        // connect can bring it in.
        other.execute(MessagesSendApiCmd(1, "missed", 0, ""))
        val connected = imEngine.observeEvents().ofType(OnSyncStateUpdateEvent::class.java).filter { it.state == SyncState.CONNECTED }.test()
        imEngine.startLongPoll()
        try {
            connected.awaitCount(1, {}, 10000)
        } finally {
            imEngine.stopLongPoll()
        }
        // Compared as a set, because only the presence of both texts matters, not their order.
        assertEquals(setOf("seen", "missed"), MsgHistoryTest.history(203, Source.CACHE, 10).list.map { (it as MsgFromUser).text }.toSet())
    }

    @Test
    fun messageSentThroughTheEngineReachesTheOtherClientsLongPoll() {
        val other = MsgHistoryTest.client(202)
        // The other client's poll server, key and ts are taken before the engine sends, so the
        // poll below starts before the message exists.
        val server = other.execute(MessagesGetLongPollServerApiCmd(false))

        imEngine.submitBlocking(null, MsgSendViaBgCmd(202, "hi 202"))
        // The send runs as a job; awaiting all jobs means the message is on the server before the
        // poll is made.
        imEngine.environment.jobManager.awaitAll()

        // wait=5 lets the server hold the request for up to five seconds, within the call's
        // ten-second timeout.
        val url = "http://${server.lpLiveServer}?act=a_check&key=${server.lpLiveKey}&ts=${server.lpLiveTs}&wait=5"
        val answer = other.execute(HttpUrlCall(url, TimeUnit.SECONDS.toMillis(10)), VKApiResponseParser { JSONObject(it) })
        val update = answer.getJSONArray("updates").getJSONArray(0)
        // The first update is read by position: element 0 must be 4, element 3 must be 1, the
        // engine's user, and element 5 the sent text.
        assertEquals(4, update.getInt(0))
        assertEquals(1, update.getInt(3))
        assertTrue(update.getString(5) == "hi 202")
    }

    @Test
    fun leavingAChatElsewhereTakesTheUserOutOfItsCachedMembers() {
        // Dialog 2000000007 is addressed as chat_id 7 in the removeChatUser call below.
        val chat = 2000000007
        // A lambda, so each call reads the dialog afresh; it gives null while the dialog is not
        // cached.
        val members = { imEngine.environment.storageManager.dialogs.get(chat)?.members }
        // Sent before the long poll starts, so the chat already has a message on the server.
        MsgHistoryTest.client(1).execute(MessagesSendApiCmd(chat, "hi all", 0, ""))
        // The cached members are set to users 1 and 2; after the removal only user 2 may remain.
        imEngine.environment.storageManager.dialogs.put(Dialog(chat).apply { this.members = listOf(Member(1), Member(2)) })
        val connected = imEngine.observeEvents().ofType(OnSyncStateUpdateEvent::class.java).filter { it.state == SyncState.CONNECTED }.test()
        imEngine.startLongPoll()
        try {
            connected.awaitCount(1, {}, 10000)
            MsgHistoryTest.client(1).execute(MethodCall.Builder().method("messages.removeChatUser").param("chat_id", 7).param("member_id", 1).build(), VKApiResponseParser { it })
            val deadline = System.currentTimeMillis() + 10000
            // The update arrives asynchronously, so the members are polled every 50 ms for up to
            // ten seconds.
            while (members() != listOf(Member(2)) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        } finally {
            imEngine.stopLongPoll()
        }
        assertEquals(listOf(Member(2)), members())
    }
}
