/*
 * Drives message and dialog commands through imEngine and checks their effect in the engine's
 * storage and on the local API server, as read by user 1's client. Commands that run as background
 * jobs are followed by jobManager.awaitAll before the server is read. Each test uses its own peer,
 * from 301 to 308, so server histories do not mix. It also covers a send job that keeps its random
 * id through serialization, pinning and unpinning, a bar callback, the order of a stored sync
 * state and its event, and stored jobs run by a later manager over the same file.
 */
package com.vk.im.engine

import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.contacts.ContactsSetSyncStateCmd
import com.vk.im.engine.commands.dialogs.DialogsBarCallbackCmd
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgAttachCmd
import com.vk.im.engine.commands.dialogs.DialogsPinnedMsgDetachCmd
import com.vk.im.engine.commands.messages.MsgDeleteCmd
import com.vk.im.engine.commands.messages.MsgEditViaBgCmd
import com.vk.im.engine.commands.messages.MsgMarkAsReadViaBgCmd
import com.vk.im.engine.commands.messages.MsgSendUncheckedCmd
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsByIdApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesSendApiCmd
import com.vk.im.engine.internal.jobs.ImJobsHelper
import com.vk.im.engine.internal.jobs.msg.MsgSendUncheckedJob
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendOptions
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.vk.instantjobs.InstantJobManager
import com.vk.instantjobs.PersistedArgs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The engine's commands on messages and dialogs, through the engine that the Application creates. */
@RunWith(RobolectricTestRunner::class)
class MsgCommandsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * A getter, so every use reads imEngine's current environment.
     */
    private val env get() = imEngine.environment

    /** The dialog's messages on the server, as the signed-in user sees them, oldest first. */
    private fun serverTexts(peer: Int) = MsgHistoryTest.client(1).execute(MessagesGetHistoryApiCmd.Builder().peerId(peer).build())
        .history.map { (it as MsgFromUser).text }.reversed()

    /**
     * Sends through the background command and then waits for all jobs, so the send has finished
     * when the caller continues.
     */
    private fun sent(peer: Int, text: String) = imEngine.submitBlocking(null, MsgSendViaBgCmd(peer, text)).also { env.jobManager.awaitAll() }

    @Test
    fun sendUncheckedGoesToTheServerByAJob() {
        // The server read comes only after the job wait on the next line.
        imEngine.submitBlocking(null, MsgSendUncheckedCmd(301, "unchecked", "", null, "test"))
        env.jobManager.awaitAll()
        assertEquals(listOf("unchecked"), serverTexts(301))
    }

    @Test
    fun editChangesTheMessageOnServerAndInCache() {
        val msg = sent(302, "first")
        // No job wait follows, so both the cache and the server must show the new text once the
        // command returns.
        imEngine.submitBlocking(null, MsgEditViaBgCmd(302, msg.localId, "second"))
        assertEquals("second", (env.storageManager.messages.getByLocalId(msg.localId) as MsgFromUser).text)
        assertEquals(listOf("second"), serverTexts(302))
    }

    @Test
    fun deleteForAllRemovesTheMessageOnServerAndInCache() {
        val keep = sent(303, "keep")
        val gone = sent(303, "gone")
        // Only the second message is deleted for everyone; the first must stay both in the cache
        // and on the server.
        imEngine.submitBlocking(null, MsgDeleteCmd(303, IntCollectionUtils.single(gone.localId), isForAll = true))
        assertNull(env.storageManager.messages.getByLocalId(gone.localId))
        assertEquals(listOf(keep.localId), MsgHistoryTest.history(303, Source.CACHE, 10).list.map { it.localId })
        assertEquals(listOf("keep"), serverTexts(303))
    }

    @Test
    fun markAsReadClearsTheUnreadCountInCacheAndOnServer() {
        val other = MsgHistoryTest.client(304)
        // Client 304 sends three messages to user 1; the vkIds of the second and the last are kept
        // to mark reading up to them.
        other.execute(MessagesSendApiCmd(1, "a", 0, ""))
        val second = other.execute(MessagesSendApiCmd(1, "b", 0, ""))
        val last = other.execute(MessagesSendApiCmd(1, "c", 0, ""))
        // Loading the history puts dialog 304 in the cache, where three unread messages are
        // expected.
        MsgHistoryTest.history(304, Source.ACTUAL, 10)
        assertEquals(3, env.storageManager.dialogs.get(304)!!.countUnread)

        // reading up to the second message leaves the third unread
        imEngine.submitBlocking(null, MsgMarkAsReadViaBgCmd(304, second, null))
        // The cached count drops at once: reading up to the second of three leaves 1.
        assertEquals(1, env.storageManager.dialogs.get(304)!!.countUnread)
        imEngine.submitBlocking(null, MsgMarkAsReadViaBgCmd(304, last, null))
        // The server side of marking as read runs as a job, so the jobs are awaited before the
        // server is queried.
        env.jobManager.awaitAll()

        assertEquals(0, env.storageManager.dialogs.get(304)!!.countUnread)
        val onServer = MsgHistoryTest.client(1).execute(MessagesGetConversationsByIdApiCmd(listOf(304))).single()
        // On the server nothing is unread, and the incoming read mark is the last message's vkId.
        assertEquals(0 to last, onServer.countUnread to onServer.readTillInMsgVkId)
        // the other user sees that the messages were read
        assertEquals(last, other.execute(MessagesGetConversationsByIdApiCmd(listOf(1))).single().readTillOutMsgVkId)
    }

    @Test
    fun aRestoredSendJobKeepsItsRandomIdSoTheServerTakesTheMessageOnce() {
        // The job is serialized before it ever runs, so the random id the restored copy must share
        // already belongs to this job.
        val job = MsgSendUncheckedJob(308, "once", "", MsgSendOptions(false, false))
        // serialize writes the job into PersistedArgs and deserialize builds a second job from
        // them, as after a restart.
        val restored = MsgSendUncheckedJob.Serializer().run { deserialize(PersistedArgs().also { serialize(job, it) }) }
        job.execute(env)
        // Both jobs run, yet the server must hold one "once", because both carry the same random
        // id.
        restored.execute(env)
        assertEquals(listOf("once"), serverTexts(308))
    }

    @Test
    fun pinnedMessageIsAttachedAndDetached() {
        val msg = sent(305, "pin me")
        val stored = env.storageManager.messages.getByLocalId(msg.localId)!!
        // Attach returns true, and the dialog's cached pinned message then carries the stored
        // message's text and vkId.
        assertTrue(imEngine.submitBlocking(null, DialogsPinnedMsgAttachCmd(305, msg.localId, false, null)))
        assertEquals("pin me" to stored.vkId, env.storageManager.dialogs.get(305)!!.pinnedMsg!!.let { it.text to it.vkId })
        assertEquals(stored.vkId, MsgHistoryTest.client(1).execute(MessagesGetConversationsByIdApiCmd(listOf(305))).single().pinnedMsg!!.vkId)

        // Detach returns true and clears the pinned message both in the cache and on the server.
        assertTrue(imEngine.submitBlocking(null, DialogsPinnedMsgDetachCmd(305, false, null)))
        assertNull(env.storageManager.dialogs.get(305)!!.pinnedMsg)
        assertNull(MsgHistoryTest.client(1).execute(MessagesGetConversationsByIdApiCmd(listOf(305))).single().pinnedMsg)
        // the server has nothing left to unpin
        assertFalse(imEngine.submitBlocking(null, DialogsPinnedMsgDetachCmd(305, false, null)))
    }

    @Test
    fun dialogsBarCallbackGoesToTheServerAndNeedsADialog() {
        // Dialog 306 with a JSON payload goes to the server, which answers true.
        assertTrue(imEngine.submitBlocking(null, DialogsBarCallbackCmd(306, "{\"button\":1}", false, null)))
        // Dialog id 0 is refused by the constructor itself, so nothing is submitted.
        assertTrue(runCatching { DialogsBarCallbackCmd(0, "x", false, null) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun contactsSyncStateIsStoredBeforeItsEvent() {
        // The map reads the stored state when each event is delivered, so a single DONE shows that
        // storage was written before the event went out.
        val seen = imEngine.observeEvents().ofType(OnContactsSyncStateChangedEvent::class.java)
            .map { env.storageManager.contacts().getSyncState() }.test()
        imEngine.submitBlocking(null, ContactsSetSyncStateCmd(ContactSyncState.DONE, "tag"))
        seen.assertValue(ContactSyncState.DONE)
    }

    @Test
    fun storedJobsComeBackAfterARestart() {
        val context = RuntimeEnvironment.getApplication()
        // Each call creates a fresh manager over the same jobs-restart.sqlite file, with the
        // engine's jobs registered so stored ones can be built again.
        fun manager() = InstantJobManager.createInstance(context, "jobs-restart.sqlite", "t",
            InstantJobManager.getLogger(), InstantJobManager.getDefaultLogLevel()).also { ImJobsHelper.registerJobs(it) }
        // submitted to a manager that never starts: only stored
        manager().apply { submit(MsgSendUncheckedJob(307, "after restart", "", MsgSendOptions())) }.release()

        // The second manager finds the stored job and runs it with the engine's environment;
        // awaitAll lets the server read see the sent text.
        manager().apply { start(env) }.awaitAll()
        assertEquals(listOf("after restart"), serverTexts(307))
    }
}
