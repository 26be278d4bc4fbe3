/*
 * Exercises three dialog screen components inside the launched activity, with a local API server
 * started for the class. Each test puts users and dialogs straight into the engine's storage and
 * builds a component whose callbacks record what it reports. It attaches the component's view to
 * the activity's content and waits through waitFor for the asynchronous results. The mention and
 * bar tests then act on child views by position, so they depend on the components' layout order.
 * The do-not-disturb test reads the period picked from the popup's list.
 */
package com.vk.im.ui

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.commands.dialogs.DialogsBarHideCmd
import com.vk.im.engine.imEngine
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.components.dialog_bar.DialogBarComponent
import com.vk.im.ui.components.dialog_bar.DialogBarComponentCallback
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Suggestion
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.dialog_mention.DialogMentionComponent
import com.vk.im.ui.components.dialog_mention.DialogMentionComponentCallback
import com.vk.im.ui.components.viewcontrollers.popup.DelegateDialogs
import com.vk.im.ui.components.viewcontrollers.popup.PopupScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The dialog screens' parts (mentions, dialog bar, dialog popups), in the launcher Activity that the app's start shows. */
@RunWith(RobolectricTestRunner::class)
class DialogScreensTest {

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

    @Test
    fun mentionSuggestsTheChatMembersWhoseNameStartsWithTheQuery() {
        val chatId = 2000000007
        val storage = imEngine.environment.storageManager
        storage.users.put(User(5, "Alice", "Stone"))
        storage.users.put(User(6, "Bob", "Alton"))
        storage.users.put(User(8, "Carol", "Smith"))
        storage.dialogs.put(Dialog(chatId).apply { members = listOf(Member(1), Member(5), Member(6), Member(8)) })

        var suggestion: Suggestion? = null
        var picked: Member? = null
        val component = DialogMentionComponent(imEngine)
        component.setCallback(object : DialogMentionComponentCallback {
            // Only non-empty suggestions are kept, so waitFor ends on the first one that has
            // matches rather than on an early empty one.
            override fun onSuggestionChanged(s: Suggestion) { if (s.members.cached!!.isNotEmpty()) suggestion = s }
            override fun onMemberClick(member: Member, profiles: ProfilesInfo) { picked = member }
        })
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // createView returns the list itself, which is added to the content so that it can be laid
        // out.
        val list = component.createView(activity.layoutInflater, content, null, null) as RecyclerView
        content.addView(list)

        // Matching ignores case here, since "al" must match the capitalised "Alice" and "Alton".
        component.setDialogQuery(chatId, "al")
        waitFor { suggestion != null }
        // Alice by her first name, Bob by his last; not Carol, nor the signed-in user (1).
        assertEquals(listOf(5, 6), suggestion!!.members.cached!!.map { it.id })

        // An exact 400 by 400 measure and layout makes the RecyclerView create its rows, so
        // getChildAt can reach them. Rows follow the suggestion order, so row 1 is Bob.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 400)
        assertEquals("Bob Alton", (list.getChildAt(1) as TextView).text.toString())
        list.getChildAt(1).performClick()
        // Clicking the row must report its member through onMemberClick.
        assertEquals(Member(6), picked)
    }

    @Test
    fun dialogBarShowsTheCachedBarAndHidingItTellsTheServerAndDropsIt() {
        val storage = imEngine.environment.storageManager
        // Dialog 7 gets a bar with one button directly in storage, so the component finds it there
        // without any server call being set up.
        storage.dialogs.put(Dialog(7).apply { bar = ConversationBar("Add Alice to contacts?", listOf(ConversationBar.Button("Add", callbackData = "add"))) })
        val updates = ArrayList<ConversationBar?>()
        val component = DialogBarComponent(activity, imEngine)
        component.setCallback(object : DialogBarComponentCallback {
            override fun onBarLoading() {}
            override fun onBarLoaded(bar: ConversationBar?) { updates.add(bar) }
            override fun onBarUpdated(bar: ConversationBar?) { updates.add(bar) }
            override fun onLinkClick(link: String) {}
        })
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val view = component.createView(activity.layoutInflater, content, null, null) as ViewGroup
        content.addView(view)
        component.updateDialogExt(DialogExt(7))
        // The first update is the load of the stored bar, and the view shows its text in child 1.
        waitFor { updates.size == 1 }
        assertEquals("Add Alice to contacts?", updates[0]!!.text)
        assertEquals("Add Alice to contacts?", (view.getChildAt(1) as TextView).text.toString())

        // the bar's last button hides it
        val buttons = view.getChildAt(3) as ViewGroup
        // The click must lead to a second callback with a null bar, and the stored dialog must
        // lose its bar.
        buttons.getChildAt(buttons.childCount - 1).performClick()
        waitFor { updates.size == 2 }
        assertNull(updates[1])
        assertNull(storage.dialogs.get(7)!!.bar)
        // Running the hide command again on the engine environment returns false now that the bar
        // is gone.
        assertEquals(false, DialogsBarHideCmd(7, true, null).execute(imEngine.environment))
    }

    /**
     * Polls the condition every 10 ms for up to 5 s and idles the main looper between checks. On
     * timeout it returns quietly and leaves the next assertion to fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun doNotDisturbPeriodComesInMilliseconds() {
        var period: Long? = null
        // The callback receives the chosen period. Picking position 1 in the list must give eight
        // hours in milliseconds: 8 × 3,600,000 = 28,800,000.
        DelegateDialogs(activity, PopupScheduler()).showDndPeriodSelection({ period = it }, null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(TimeUnit.HOURS.toMillis(8), period)
    }
}
