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
import com.vk.im.ui.components.msg_list.tasks.MsgListRefreshHistoryCmd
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

    private fun cached(peer: Int) = imEngine.submitBlocking(null, MsgHistoryGetCmd(MsgHistoryGetArgs.Builder()
        .dialogId(peer).fromLatest().limit(20).source(Source.CACHE).build()))

    @Test
    fun refreshBringsAServerHistoryAndItsDialogIntoTheCache() {
        // a community (a negative peer) writes to the signed-in user
        val community = ApiManager(VKApiConfig(ApiConfig.host(), "-7", ApiConfig.VERSION))
        (0 until 3).forEach { community.execute(MessagesSendApiCmd(1, "c$it", 0, "")) }
        assertTrue(cached(-7).list.isEmpty())

        imEngine.submitBlocking(null, MsgListRefreshHistoryCmd(-7, limit = 20, changerTag = "test"))

        val history = cached(-7)
        assertEquals(listOf("c0", "c1", "c2"), history.list.map { (it as MsgFromUser).text })
        assertFalse(imEngine.submitBlocking(null, DialogsGetByIdCmd(DialogsGetByIdArgs(-7))).isMissing(-7))

        // the list reloads a message by its local id; an id that the cache lacks comes back marked
        val ids = IntArraySet().apply { add(history.list[1].localId); add(-1) }
        val ext = imEngine.submitBlocking(null, MsgGetByIdExtCmd(MsgIdType.LOCAL_ID, ids))
        assertEquals("c1", (ext.msgs.get(history.list[1].localId) as MsgFromUser).text)
        assertTrue(ext.msgs.expired.contains(-1))
    }
}
