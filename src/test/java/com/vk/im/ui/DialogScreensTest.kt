package com.vk.im.ui

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.im.engine.imEngine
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The dialog screens' parts (mentions, dialog popups), in the launcher Activity that the app's start shows. */
@RunWith(RobolectricTestRunner::class)
class DialogScreensTest {

    private lateinit var activity: Activity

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
            override fun onSuggestionChanged(s: Suggestion) { if (s.members.cached!!.isNotEmpty()) suggestion = s }
            override fun onMemberClick(member: Member, profiles: ProfilesInfo) { picked = member }
        })
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val list = component.createView(activity.layoutInflater, content, null, null) as RecyclerView
        content.addView(list)

        component.setDialogQuery(chatId, "al")
        val deadline = System.currentTimeMillis() + 5000
        while (suggestion == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // Alice by her first name, Bob by his last; not Carol, nor the signed-in user (1).
        assertEquals(listOf(5, 6), suggestion!!.members.cached!!.map { it.id })

        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 400)
        assertEquals("Bob Alton", (list.getChildAt(1) as TextView).text.toString())
        list.getChildAt(1).performClick()
        assertEquals(Member(6), picked)
    }

    @Test
    fun doNotDisturbPeriodComesInMilliseconds() {
        var period: Long? = null
        DelegateDialogs(activity, PopupScheduler()).showDndPeriodSelection({ period = it }, null)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 1, 1)
        assertEquals(TimeUnit.HOURS.toMillis(8), period)
    }
}
