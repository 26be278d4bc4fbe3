/*
 * Checks that a service message written by one ImEnvironment is read back equal by a second
 * environment over the same database file. It also checks that the local id generator goes on
 * above the ids already handed out. Finally, the history merge builder must throw
 * IllegalArgumentException for a message without a vkId and for a message from another dialog.
 */
package com.vk.im.engine

import com.vk.im.engine.internal.merge.messages.MsgHistoryFromServerMergeTask
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.messages.MsgChatTitleUpdate
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.analytics.eventtracking.VkTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The engine's cache: what it keeps across a restart, and what the history merge refuses. */
@RunWith(RobolectricTestRunner::class)
class ImCacheTest {

    @Test
    fun messagesOfEveryKindAndLocalIdsOutliveARestart() {
        val env = imEngine.environment
        // A chat title update rather than a plain message shows that messages of other kinds
        // survive the restart as well.
        val title = MsgChatTitleUpdate().apply {
            localId = env.localIdGenerator.generate()
            dialogId = 2000000001
            vkId = 7
            from = Member(5)
            chatTitle = "New title"
        }
        env.storageManager.messages.putMsg(title)

        // a second engine over the same database file, as after the app's restart
        val app = RuntimeEnvironment.getApplication()
        // The second environment opens the same im.sqlite path as the running engine, with member
        // 1 as its user.
        val again = ImEnvironment(app, ImConfig(VkTracker, Member(1), app.getDatabasePath("im.sqlite")))
        assertEquals(title, again.storageManager.messages.getByVkId(7))
        // New ids must stay above those used before the restart, or a new message could take the
        // title update's local id.
        assertTrue(again.localIdGenerator.generate() > title.localId)
    }

    @Test
    fun historyMergeRefusesLocalMessagesAndOtherDialogs() {
        // No vkId is set, so this is a message that exists only locally.
        val local = MsgFromUser().apply { dialogId = 5 }
        // Its vkId 3 equals the anchor, but its dialog 6 differs from the builder's dialog 5.
        val foreign = MsgFromUser().apply { dialogId = 6; vkId = 3 }
        listOf(local, foreign).forEach { msg ->
            val error = runCatching {
                // The check happens by build at the latest, so runCatching around the whole chain
                // catches the error.
                MsgHistoryFromServerMergeTask.Builder().setDialogId(5).setMsgListWithAnchor(listOf(msg), 3).build()
            }.exceptionOrNull()
            assertTrue(error is IllegalArgumentException)
        }
    }
}
