/*
 * Checks single messenger UI pieces inside the launched activity. Each test builds one piece
 * directly and drives it by hand: header edit mode, mention spans, long press on links, sticky
 * dates, time-change broadcasts, padding decoration, the invite preview, the progress popup, the
 * empty requests stub and queue tasks. Views are measured and laid out with exact specs so that
 * RecyclerViews create rows without a real window. The main looper is idled to run posted work. A
 * local API server is started once for the class.
 */
package com.vk.im.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import com.vk.api.base.ApiConfig
import com.vk.api.server.ApiServer
import com.vk.im.engine.imEngine
import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.chat_invite.accept.Model
import com.vk.im.ui.components.chat_invite.accept.vc.ChatInviteAdapter
import com.vk.im.ui.views.avatars.AvatarView
import com.vk.im.ui.components.dialog_header.a.DialogHeaderEditComponent
import com.vk.im.ui.components.dialog_header.a.DialogHeaderEditComponentCallback
import com.vk.im.ui.components.msg_view.header.MsgViewHeaderComponent
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.showProgress
import com.vk.im.ui.components.viewcontrollers.msg_list.sticky_date_impl.StickyDateController
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateLabelController
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateListController
import com.vk.im.ui.utils.TimeChangeReceiver
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.subscribeCompletableToTask
import com.vk.im.ui.utils.ui_queue_task.subscribeSingleToTask
import com.vk.im.ui.components.dialogs_list.vc_impl.EmptyRequestsVc
import com.vk.im.ui.utils.d.FakePaddingDecoration
import com.vk.im.ui.views.msg.MsgStickyDateView
import com.vk.im.ui.views.span.SpanPressableTextView
import com.vk.mentions.MentionSpan
import com.vk.mentions.b.DefaultMentionSpanProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Parts of the messenger's screens, in the launcher Activity that the app's start shows. */
@RunWith(RobolectricTestRunner::class)
class MessengerPartsTest {

    private lateinit var activity: Activity

    @Before
    fun start() {
        activity = AppStartTest.launch()
    }

    @Test
    fun headerEditModeEndsOnBack() {
        // A ViewStub must have a parent before it can be inflated, so it is added to a frame
        // first.
        val parent = FrameLayout(activity)
        val stub = ViewStub(activity)
        parent.addView(stub)
        var finished = 0
        val component = DialogHeaderEditComponent(activity, imEngine)
        component.callback = object : DialogHeaderEditComponentCallback {
            override fun onEditFinished() { finished++ }
        }
        val view = component.createView(activity.layoutInflater, parent, stub, null)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it !is TextView }.performClick()
        assertEquals(1, finished)
    }

    @Test
    fun mentionSpanColoursTextLightBlue() {
        val provider = DefaultMentionSpanProvider(activity)
        val span = provider.createSpan(7)
        val paint = TextPaint()
        // updateDrawState writes the span's colour into the paint, which lets the colour be read
        // without drawing.
        span.updateDrawState(paint)
        assertEquals(activity.resources.getColor(R.color.light_blue), paint.color)
        assertEquals(MentionSpan::class.java, provider.getSpanClass())
    }

    @Test
    fun longPressOnPhoneLinkDialsAndTheReleaseClicksNothing() {
        val text = SpannableString("call 123")
        var clicks = 0
        // The span covers all 8 characters, so a touch at (5, 5) lands on it.
        text.setSpan(object : URLSpan("tel:123") {
            override fun onClick(widget: View) { clicks++ }
        }, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val view = SpanPressableTextView(activity)
        view.text = text
        // The bridge listener is what turns a long press on a tel: link into a dial intent.
        view.onSpanLongPressListener = com.vk.im.ui.views.span.ImBridgeOnSpanLongPressListener
        (activity.findViewById<ViewGroup>(android.R.id.content)).addView(view)
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 100)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // Idling the looper for one second runs past the long-press timeout, so the long press
        // fires while the finger is still down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val dial = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:123", dial.data.toString())
        // The release that follows the long press must not click the link.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(0, clicks)
        // A short tap, once the release hold-back (500 ms of the wall clock) is over, clicks the link.
        Thread.sleep(600)
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0))
        // The 600 ms real sleep passes the 500 ms hold-back, so the 50 ms tap clicks exactly once.
        assertEquals(1, clicks)
    }

    @Test
    fun stickyDateFollowsTheTopRowAndSticksTheDateUnderTheLabel() {
        val rv = RecyclerView(activity)
        val bound = ArrayList<Int>()
        val stuck = HashMap<Int, Boolean>()
        var shown: Boolean? = null
        // top is the position that findTopPosition reports. Changing it between refreshes is what
        // drives the controller.
        var top = 3
        val label = object : StickyDateLabelController {
            override fun setVisible(visible: Boolean) { shown = visible }
            override fun getBounds(out: Rect) = out.set(0, 0, 100, 20)
            override fun bind(position: Int) { bound.add(position) }
        }
        val list = object : StickyDateListController {
            override fun getItemId(position: Int) = position * 10L
            override fun getItemBounds(position: Int, out: Rect) = false
            override fun setSticky(position: Int, isDateSticky: Boolean) { stuck[position] = isDateSticky }
            override fun findTopPosition(bounds: Rect) = top
            // Position 4 is reported as sticky only while it is the top row. Every other case
            // gives -1.
            override fun findStickyPosition(bounds: Rect) = if (top == 4) 4 else -1
        }
        val controller = StickyDateController(rv, label, list)
        // The label is already hidden once the controller is created, before any refresh.
        assertEquals(false, shown)
        controller.refresh()
        // A refresh with row 3 at the top binds the label to that row and shows it.
        assertEquals(listOf(3), bound)
        assertEquals(true, shown)
        top = 4
        controller.refresh()
        // With row 4 at the top and sticky, that row's own date is marked sticky.
        assertEquals(true, stuck[4])
        top = -1
        controller.refresh()
        // With no top row (-1), the earlier sticky row is released and the label is hidden.
        assertEquals(false, stuck[4])
        assertEquals(false, shown)
    }

    @Test
    fun stickyDateShowsTodayForNow() {
        val view = MsgStickyDateView(activity)
        // The current time falls on today, so the view shows the "today" string. Time 0 is
        // expected to print with the year 1970.
        view.setDate(System.currentTimeMillis())
        assertEquals(activity.getString(R.string.vkim_date_today), view.text.toString())
        view.setDate(0L)
        assertTrue(view.text.toString().endsWith("1970"))
    }

    @Test
    fun timeChangeRedraws() {
        var calls = 0
        val receiver = TimeChangeReceiver(activity) { calls++ }
        receiver.register()
        activity.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        ShadowLooper.idleMainLooper()
        // After unregister the second broadcast reaches nothing, so the count stays at 1, from the
        // timezone change.
        receiver.unregister()
        activity.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        ShadowLooper.idleMainLooper()
        assertEquals(1, calls)
    }

    @Test
    fun fakePaddingGoesToTheFirstAndLastRowOnly() {
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(p: ViewGroup, t: Int) = object : RecyclerView.ViewHolder(TextView(activity)) {}
            override fun onBindViewHolder(h: RecyclerView.ViewHolder, p: Int) {}
            override fun getItemCount() = 3
        }
        // Only the first row should get 11 px above it and only the last row 22 px below it.
        rv.addItemDecoration(FakePaddingDecoration(topPadding = 11, bottomPadding = 22))
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 300, 900)
        val out = Rect()
        val rows = (0 until rv.childCount).map { rv.getChildAt(it) }
        assertEquals(3, rows.size)
        // Decorated bounds minus the view's own bounds give each row's top and bottom offsets. For
        // example, the first row yields (11, 0).
        val offsets = rows.map { rv.getDecoratedBoundsWithMargins(it, out); Pair(it.top - out.top, out.bottom - it.bottom) }
        assertEquals(listOf(Pair(11, 0), Pair(0, 0), Pair(0, 22)), offsets)
    }

    @Test
    fun invitePreviewShowsThreeAvatarsAndTheRestAsACount() {
        val members = (1..6).map { User(it, "First$it", "Last$it") }
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // Six members with a total of 6: the adapter shows three avatars plus a count of the rest,
        // 6 − 3 = 3, written "+3".
        rv.adapter = ChatInviteAdapter(activity, Model(Model.Info(members, 6)))
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 600, 100)
        assertEquals(4, rv.childCount)
        val avatars = (0 until 3).map { rv.getChildAt(it).findViewById<AvatarView>(R.id.vkim_avatar).initials }
        // Each set of initials takes the first letters of the first and last names, so every
        // avatar shows "FL".
        assertEquals(listOf("FL", "FL", "FL"), avatars)
        assertEquals("+3", (rv.getChildAt(3) as TextView).text.toString())
        assertEquals(3, (rv.adapter as ChatInviteAdapter).getVisibleCount())
    }

    @Test
    fun messageViewWorkShowsOneCancelableProgress() {
        val popup = PopupVc(activity)
        // Two subscriptions share one popup, and only one progress dialog may appear for both.
        io.reactivex.Single.just(1).doOnSubscribe(MsgViewHeaderComponent.PopupShowConsumer<Int>(popup)).subscribe()
        io.reactivex.Single.just(2).doOnSubscribe(MsgViewHeaderComponent.PopupShowConsumer<Int>(popup)).subscribe()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // Back cancels the progress dialog.
        dialog.onBackPressed()
        assertTrue(!dialog.isShowing)
        // shown again at once after it closed, the progress still closes when the work ends
        popup.delegate().showProgress()
        popup.delegate().dismissProgress()
        // The progress is shown again right after it was dismissed. Idling the looper runs any
        // posted show before the last dismiss, which must still close it.
        popup.delegate().showProgress()
        ShadowLooper.idleMainLooper()
        popup.delegate().dismissProgress()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun requestsEmptyStateInflatesWhenShownOnly() {
        val root = FrameLayout(activity)
        val stub = ViewStub(activity)
        // The same id is passed to EmptyRequestsVc, which finds the stub inside root by it.
        stub.id = 0x7f7f0001
        stub.layoutResource = R.layout.vkim_dialogs_list_item_requests_info
        root.addView(stub)
        val vc = EmptyRequestsVc(0x7f7f0001, root)
        // Hiding before the first show leaves the stub uninflated.
        vc.setShown(false)
        assertTrue(!vc.isInflated())
        vc.setShown(true)
        // The first show inflates the layout. Later hides only set it to GONE.
        assertEquals(View.VISIBLE, vc.inflatedView().visibility)
        vc.setShown(false)
        assertEquals(View.GONE, vc.inflatedView().visibility)
    }

    @Test
    fun queueTaskGetsTheResultOrTheErrorOnceAndNothingAfterCancel() {
        val got = ArrayList<Any>()
        // Each call makes a new task. run is empty because the results arrive through the
        // subscribe helpers.
        fun task() = object : UiQueueTask<Int>() {
            override fun run() {}
            override fun onSuccess(data: Int) { got.add(data) }
            override fun onError(e: Throwable) { got.add(e.message!!) }
        }
        // The Single's value goes to onSuccess and the Completable's error to onError, each adding
        // one entry to got.
        io.reactivex.Single.just(5).subscribeSingleToTask<Int>(task())
        io.reactivex.Completable.error(IllegalStateException("no network")).subscribeCompletableToTask(task())
        val cancelled = task()
        // A task cancelled before it is subscribed receives nothing, so 6 never appears in got.
        cancelled.cancel()
        io.reactivex.Single.just(6).subscribeSingleToTask<Int>(cancelled)
        assertEquals(listOf<Any>(5, "no network"), got)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startApiServer() {
            System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start())
        }
    }
}
