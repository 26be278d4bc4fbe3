/*
 * Starts a local API server for the class and launches the app before each test. It then builds
 * the invite link component for a dialog and reads the link shown in the first child of the
 * component's view. Links come back under the server's host with a join path, and a fresh one is
 * asked for by clicking the view's second child. Loading is asynchronous, so waitForText pumps the
 * main looper until text appears.
 */
package com.vk.im.ui

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.messages.MsgSendViaBgCmd
import com.vk.im.engine.imEngine
import com.vk.im.ui.components.chat_invite.make_link.ChatMakeLinkComponent
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The chat invite link part, through the engine that the app's start creates. */
@RunWith(RobolectricTestRunner::class)
class ChatMakeLinkTest {

    private lateinit var activity: Activity

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }

    @Before
    fun start() {
        activity = AppStartTest.launch()
    }

    /**
     * The component inflates its view with the activity's content as parent, and the first child
     * of that view is the text view that holds the link or the error.
     */
    private fun shown(dialogId: Int): Pair<ChatMakeLinkComponent, TextView> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val component = ChatMakeLinkComponent(imEngine, dialogId)
        val view = component.createView(activity.layoutInflater, content, null, null) as ViewGroup
        return component to view.getChildAt(0) as TextView
    }

    /**
     * Polls every 10 ms for up to 5 s and idles the main looper each time, so results posted to
     * the UI thread get applied. On timeout it returns whatever text is there, possibly empty.
     */
    private fun waitForText(view: TextView): String {
        val deadline = System.currentTimeMillis() + 5000
        while (view.text.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        return view.text.toString()
    }

    @Test
    fun showsTheLinkTheServerGivesAndTheActionMakesANewOne() {
        val chat = 2000000031
        // A message is sent and its delivery awaited first, so the chat has a delivered message
        // before its link is asked for.
        imEngine.submitBlocking(null, MsgSendViaBgCmd(chat, "hi"))
        imEngine.environment.jobManager.awaitAll()
        val (_, link) = shown(chat)
        val first = waitForText(link)
        // ApiServer.start() is called again only to get the host; the prefix check expects the
        // same host as at class start.
        assertTrue(first, first.startsWith(ApiServer.start() + "/join/"))
        ((link.parent as ViewGroup).getChildAt(1)).performClick()
        // Clearing the text makes waitForText wait for the new link instead of returning the old
        // one at once.
        link.text = ""
        val second = waitForText(link)
        assertTrue(second, second.startsWith(ApiServer.start() + "/join/"))
        assertNotEquals(first, second)
    }

    @Test
    fun aServerErrorReachesOnLoadLinkError() {
        // Dialog 5 is not a chat, so the server answers with an error, and its message is shown in
        // place of a link.
        val (_, link) = shown(5)
        assertTrue(waitForText(link).contains("not a chat"))
    }
}
