/*
 * Covers engine pieces that need no long poll. A money request update task runs its checkRequired,
 * loadInfo and applyChanges steps in that order. The message count is reported once a day. A
 * search query is split into tokens, and the group-allow call is built. The money test first
 * stores a message with a request attach and pins it in its dialog, so the task has two copies to
 * rewrite, and both are read back afterwards.
 */
package com.vk.im.engine

import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.internal.api_commands.messages.MessagesAllowMessagesFromGroup
import com.vk.im.engine.internal.server_events_manager.Changes
import com.vk.im.engine.internal.server_events_manager.Info
import com.vk.im.engine.internal.server_events_manager.RequiredInfo
import com.vk.im.engine.internal.server_events_manager.tasks.MoneyRequestUpdateTask
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.content.MoneyAmount
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.events.MoneyRequestUpdateServerEvent
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.reporters.StartupReporter
import com.vk.im.engine.utils.MsgSearchTokenizer
import com.vk.im.engine.utils.MsgSearchTokens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The engine's smaller jobs: money request updates, the daily message count, search words, allowing a group. */
@RunWith(RobolectricTestRunner::class)
class EngineTasksTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    private val env get() = imEngine.environment

    @Test
    fun moneyRequestUpdateRewritesStoredAndPinnedMessages() {
        // The first two values of the request repeat in the update event below; the message lives
        // in dialog 601.
        val request = AttachMoneyRequest(moneyRequest = MoneyRequestChat(7, 2, 601, totalAmount = MoneyAmount(500, "RUB")))
        val msg = MsgFromUser().apply {
            // A generated local id and a vkId are set so the message can be stored and later read
            // back by its local id.
            localId = env.localIdGenerator.generate(); dialogId = 601; vkId = 9; attachList = mutableListOf(request)
        }
        env.storageManager.messages.putMsg(msg)
        // The pinned copy is kept with the dialog apart from the stored message, and the loop
        // below checks that both were rewritten.
        env.storageManager.dialogs.putPinnedMsg(601, PinnedMsg(msg))

        // The transferred amount equals the total of 500, and member 1 is in both member lists, so
        // the request must end up completed and paid by the current member.
        val task = MoneyRequestUpdateTask(MoneyRequestUpdateServerEvent(7, 2, MoneyAmount(500, "RUB"), MoneyAmount(500, "RUB"),
            1, listOf(Member(1)), listOf(Member(1))))
        // Collects what the task touched; it is read only after applyChanges.
        val changes = Changes()
        // The three steps run in the task's order: check what is required, load it, then apply.
        task.checkRequired(env, RequiredInfo())
        task.loadInfo(env, Info())
        task.applyChanges(env, changes)

        val stored = (env.storageManager.messages.getByLocalId(msg.localId) as MsgFromUser).attachList.single() as AttachMoneyRequest
        val pinned = env.storageManager.dialogs.get(601)!!.pinnedMsg!!.attachList.single() as AttachMoneyRequest
        for (chat in listOf(stored.moneyRequest, pinned.moneyRequest) as List<MoneyRequestChat>) {
            assertTrue(chat.isCompleted && chat.isPaidByCurrentMember)
            assertEquals(500L, chat.transferredAmount.value)
        }
        // Dialog 601 is reported as changed, and the message's local id maps to that dialog.
        assertEquals(listOf(601), changes.dialogIds.toList())
        assertEquals(601, changes.msgLocalIds.get(msg.localId))
    }

    @Test
    fun messageCountIsTrackedOnceADay() {
        // Called twice in a row, yet only one log line is expected.
        StartupReporter.reportMessageCount(env)
        StartupReporter.reportMessageCount(env)
        // Lines under the VkTracker tag are filtered by the event name, so other events logged
        // under that tag do not count.
        val logged = ShadowLog.getLogsForTag("VkTracker").map { it.msg }.filter { it.startsWith("CRUCIAL.IM.MSG_COUNT") }
        // The logged count is whatever the message store holds at that point, including messages
        // stored by earlier tests.
        assertEquals(listOf("CRUCIAL.IM.MSG_COUNT {count=${env.storageManager.messages.count()}}"), logged)
    }

    @Test
    fun searchQueryIsSplitIntoWordsOfBothLayouts() {
        // With normalize set, the capital is lowered and the exclamation mark dropped; the
        // Cyrillic word goes to ru, the Latin one to en, and any holds both.
        assertEquals(MsgSearchTokens(ru = listOf("привет"), en = listOf("ghbdtn"), any = listOf("ghbdtn", "привет")),
            MsgSearchTokenizer.tokenize("Привет ghbdtn!", normalize = true))
    }

    @Test
    fun messagesFromAGroupAreAllowedOnlyWithAllSet() {
        // With allow set, the call reaches the server and returns true.
        assertTrue(env.apiManager.execute(MessagesAllowMessagesFromGroup.Builder().setGroupId(5).setAllow(true).build()))
        // Without setAllow, build throws IllegalArgumentException, so no call is made.
        assertTrue(runCatching { MessagesAllowMessagesFromGroup.Builder().setGroupId(5).build() }.exceptionOrNull() is IllegalArgumentException)
    }
}
