/*
 * Checks typing state in two ways. Another user's typing arrives through the long poll and ends
 * after six seconds of main-looper time. The composing manager can also start text or other
 * composing for given users directly. In the first test the observers are attached before the long
 * poll starts, and the activity is sent only after CONNECTED, so the begin event cannot be missed.
 * The long poll is stopped in finally, so a failed wait does not leave it running.
 */
package com.vk.im.engine

import android.os.Looper
import android.util.SparseArray
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.composing.ComposingGetByDialogIdCmd
import com.vk.im.engine.events.OnSyncStateUpdateEvent
import com.vk.im.engine.events.OnTypingBeginEvent
import com.vk.im.engine.events.OnTypingEndEvent
import com.vk.im.engine.internal.api_commands.messages.MessagesSetActivityApiCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.SyncState
import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Who is typing where: another user's typing comes by the long poll, and ends 6 s after it was last told. */
@RunWith(RobolectricTestRunner::class)
class ComposingTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    /**
     * Reads the current composing list of one dialog through the engine, blocking until the
     * command returns.
     */
    private fun composing(peer: Int) = imEngine.submitBlocking(null, ComposingGetByDialogIdCmd(peer))

    /**
     * Builds the map the composing manager takes: one entry keyed by the peer, holding the given
     * user ids.
     */
    private fun users(peer: Int, vararg ids: Int) = SparseArray<IntSet>().apply { put(peer, IntArraySet().apply { ids.forEach { add(it) } }) }

    @Test
    fun typingOfAnotherUserComesByTheLongPollAndTimesOut() {
        val connected = imEngine.observeEvents().ofType(OnSyncStateUpdateEvent::class.java).filter { it.state == SyncState.CONNECTED }.test()
        val begin = imEngine.observeEvents().ofType(OnTypingBeginEvent::class.java).test()
        val end = imEngine.observeEvents().ofType(OnTypingEndEvent::class.java).test()
        imEngine.startLongPoll()
        try {
            connected.awaitCount(1, {}, 10000)
            // User 501 reports typing in its dialog with user 1; for user 1 that dialog is 501,
            // which the begin event must carry.
            MsgHistoryTest.client(501).execute(MessagesSetActivityApiCmd(1, "typing"))
            begin.awaitCount(1, {}, 10000)
        } finally {
            imEngine.stopLongPoll()
        }
        val typing = MsgComposing(Member(501), ComposingType.TEXT)
        assertEquals(501 to typing, begin.values().single().let { it.dialogId to it.composing })
        assertEquals(listOf(typing), composing(501))

        // Advances the main looper's clock by six seconds, so the timeout fires at once instead of
        // after a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(typing, end.values().single().composing)
        // After the end event the dialog's composing list is empty again.
        assertTrue(composing(501).isEmpty())
    }

    @Test
    fun textComposingStartsAndTheUsersOwnTypingIsNotTracked() {
        val manager = imEngine.environment.composingManager
        // User 7 is another user, so the text composing is recorded for dialog 502.
        manager.startTextComposing(users(502, 7))
        assertEquals(listOf(MsgComposing(Member(7), ComposingType.TEXT)), composing(502))

        // User 1 is the engine's own member and is left out; only user 8's audio composing
        // remains.
        manager.startComposingFor(users(503, 1, 8), ComposingType.AUDIO)
        assertEquals(listOf(MsgComposing(Member(8), ComposingType.AUDIO)), composing(503))
    }
}
