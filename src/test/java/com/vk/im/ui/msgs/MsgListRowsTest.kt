/*
 * Checks the message list's row behaviour on a bare RecyclerView that is measured and laid out by
 * hand instead of being attached to a window. Each test builds messages with msg, hands
 * AdapterEntry rows to the shared MsgListAdapter through show, and then reads laid-out children,
 * decoration insets, view translations or callback results. start must run first, because the
 * list, its layout manager and the adapter are only wired together there.
 */
package com.vk.im.ui.msgs

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import com.dalsaza.lite.AppStartTest
import com.vk.core.util.Screen
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.components.viewcontrollers.msg_list.ItemDecorationImpl
import com.vk.im.ui.components.viewcontrollers.msg_list.SwipeToReplyItemTouchCallback
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntry
import com.vk.im.ui.components.viewcontrollers.msg_list.sticky_date_impl.ListControllerImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The message list's rows: spacing, the sticky date's row, and swipe to reply, in the launcher Activity. */
@RunWith(RobolectricTestRunner::class)
class MsgListRowsTest {

    private lateinit var activity: Activity
    private lateinit var rv: RecyclerView
    private lateinit var llm: LinearLayoutManager
    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets an empty adapter,
     * and start attaches it to that test's list.
     */
    private val adapter = MsgListAdapter()

    /**
     * Builds a message from a user: localId and vkId as given, a USER member with id from as
     * sender, time as minute converted to milliseconds, and text as m plus the local id, so msg(4,
     * 14, 6, 2) has time 120000 and text m4.
     */
    private fun msg(localId: Int, vkId: Int, from: Int, minute: Int) = MsgFromUser().apply {
        this.localId = localId
        this.vkId = vkId
        this.from = Member(MemberType.USER, from)
        time = minute * 60_000L
        text = "m$localId"
    }

    @Before
    fun start() {
        activity = AppStartTest.launch()
        rv = RecyclerView(activity)
        llm = LinearLayoutManager(activity)
        rv.layoutManager = llm
        rv.adapter = adapter
        // With no item animator, setEntries and the next layout leave rows at their final places,
        // so the bounds and translations read straight afterwards are not caught mid-animation.
        rv.itemAnimator = null
    }

    /**
     * Replaces the adapter's entries, lays the list out again and returns the views now laid out,
     * in child order.
     */
    private fun show(vararg entries: AdapterEntry): List<View> {
        adapter.setEntries(entries.toList())
        return relayout()
    }

    private fun relayout(): List<View> {
        // The list is never attached to a window, so nothing lays it out by itself: it is measured
        // at exactly 300 by 900 pixels and laid out at the origin, which creates and binds the
        // child rows read afterwards.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 300, 900)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun rowsAreSpacedByTheKindsOfNeighboursAndTheDateRowIsFound() {
        rv.addItemDecoration(ItemDecorationImpl(adapter))
        val a1 = msg(1, 11, 5, 0)
        val b = msg(3, 13, 5, 1)
        val c = msg(4, 14, 6, 2)
        val rows = show(
            AdapterEntry(AdapterEntry.TYPE_DATE, date = 0L),
            AdapterEntry(AdapterEntry.TYPE_MSG_TEXT, a1),
            AdapterEntry(52, a1),                      // a flat part of the same message
            AdapterEntry(AdapterEntry.TYPE_MSG_TEXT, b), // same sender a minute later
            AdapterEntry(AdapterEntry.TYPE_MSG_TEXT, c)) // another sender
        val out = Rect()
        // The decorated bounds include the insets that ItemDecorationImpl adds, so their bottom
        // minus the child's own bottom is the extra space under each row; the single Rect is
        // reused because each value is read before the next row overwrites it.
        val below = rows.map { rv.getDecoratedBoundsWithMargins(it, out); out.bottom - it.bottom }
        // only a flat part above a bubble of its sender's group gets space; a bubble above another sender gets none
        assertEquals(listOf(0, 0, Screen.dp(5), 0, 0, 0), below)

        // The controller shares the list, layout manager and adapter, so the positions it returns
        // are adapter positions.
        val controller = ListControllerImpl(rv, llm, adapter)
        // A 10 pixel strip at the top of the list falls on position 0, the date entry.
        assertEquals(0, controller.findStickyPosition(Rect(0, 0, 300, 10)))
        controller.setSticky(0, true)
        // setSticky only shows on the row itself once the list lays out again.
        relayout()
        assertEquals(View.INVISIBLE, rv.findViewHolderForAdapterPosition(0)!!.itemView.visibility)
    }

    @Test
    fun swipingASentMessageLeftRepliesOnceAndMovesAllItsParts() {
        // sent has vkId 11 and local has vkId 0; both come from user 5, the same id the dialog
        // below is built with.
        val sent = msg(1, 11, 5, 0)
        val local = msg(2, 0, 5, 1)
        show(AdapterEntry(AdapterEntry.TYPE_MSG_TEXT, sent), AdapterEntry(52, sent), AdapterEntry(AdapterEntry.TYPE_MSG_TEXT, local))
        val replies = ArrayList<Msg>()
        val callback = SwipeToReplyItemTouchCallback(activity) { replies.add(it) }
        callback.setDialog(Dialog(5))
        val holders = (0..2).map { rv.findViewHolderForAdapterPosition(it) as VhMsg }

        // The entry with vkId 11 may only be swiped left; the one with vkId 0 gets no movement
        // flags at all.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT), callback.getMovementFlags(rv, holders[0]))
        assertEquals(0, callback.getMovementFlags(rv, holders[2]))

        // A drag 200 dp to the left, well past the 80 dp at which the rows stop.
        val far = -Screen.dp(200).toFloat()
        // While the finger is still down (isCurrentlyActive true) nothing is replied; the swiped
        // row and the other row of the same message both shift by the clamped 80 dp, and the row
        // of the other message stays put.
        callback.onChildDraw(Canvas(), rv, holders[0], far, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, true)
        assertEquals(emptyList<Msg>(), replies)
        assertEquals(listOf(-Screen.dp(80).toFloat(), -Screen.dp(80).toFloat(), 0f), holders.map { it.itemView.translationX })
        // Two draws after release still add a single reply, so the reply fires once per swipe and
        // not once per draw.
        callback.onChildDraw(Canvas(), rv, holders[0], far, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, false)
        callback.onChildDraw(Canvas(), rv, holders[0], far, 0f, ItemTouchHelper.ACTION_STATE_SWIPE, false)
        assertEquals(listOf<Msg>(sent), replies)

        // clearView resets every row it moved, not only the holder that was swiped.
        callback.clearView(rv, holders[0])
        assertEquals(listOf(0f, 0f, 0f), holders.map { it.itemView.translationX })
    }
}
