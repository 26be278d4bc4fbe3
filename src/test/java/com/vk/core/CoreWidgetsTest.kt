/*
 * Builds the app's shared widgets inside the launcher activity and drives them by clicks, touch
 * events and measure calls. Dialog and sheet callbacks, dismissals and clicks are posted, so each
 * test idles the main looper before checking. The listener helper logs which dialog button was
 * pressed, as the platform's BUTTON_POSITIVE and BUTTON_NEGATIVE codes.
 */
package com.vk.core

import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.AppStartTest
import android.support.v7.widget.Toolbar
import android.widget.Button
import com.vk.common.view.ToolbarSpinnerContainer
import com.vk.common.view.disableable.DisableableLinearLayout
import com.vk.common.view.flex.FlexLayout
import com.vk.common.view.flex.FlexLayoutDragListener
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalBottomSheetDialog
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.core.dialogs.snackbar.VkSnackbarContentLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The core UI pieces: modal sheets, the snackbar layout and tile dragging, in the launcher activity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoreWidgetsTest {

    /**
     * The cast provides the supportFragmentManager that the sheet test needs.
     */
    private fun launch() = AppStartTest.launch() as AppCompatActivity

    private fun listener(clicks: MutableList<Int>) = object : ModalDialogInterface.ButtonClickListener {
        override fun onButtonClick(which: Int) {
            clicks += which
        }
    }

    @Test
    fun sheetDialogShowsTitleAndPositiveButtonClosesIt() {
        val activity = launch()
        val clicks = ArrayList<Int>()
        val dialog = ModalBottomSheetDialog(activity, R.style.ModalBottomSheetTheme)
        dialog.setDialogTitle("Share")
        dialog.setPositiveButton("Send", listener(clicks))
        dialog.setContentView(TextView(activity).apply { text = "body" }, null)
        dialog.show()
        assertEquals("Share", dialog.findViewById<TextView>(com.vk.resources.R.id.tvTitle)!!.text.toString())
        dialog.getPositiveButton().performClick()
        // Idling runs the dismissal that the click posted, so the dialog counts as closed.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE), clicks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sheetBuiltFromParamsKeepsOnlyWhatIsSetAndDismissesOnClick() {
        val activity = launch()
        val clicks = ArrayList<Int>()
        val sheet = ModalBottomSheet()
        sheet.params.title = "Leave the group?"
        sheet.params.message = "You can join again later"
        sheet.params.negativeText = "No"
        sheet.params.negativeListener = listener(clicks)
        sheet.params.positiveText = "Yes"
        // A positive text is set but no positive listener.
        sheet.show(activity.supportFragmentManager, "sheet")
        shadowOf(Looper.getMainLooper()).idle()
        val root = sheet.dialog!!.window!!.decorView
        // The positive text came without a listener, so the sheet shows the negative button alone.
        assertEquals(View.GONE, root.findViewById<View>(R.id.positive_button).visibility)
        // The divider is not in the view tree at all, rather than hidden.
        assertEquals(null, root.findViewById<View>(R.id.buttons_divider))
        assertEquals("You can join again later", root.findViewById<TextView>(R.id.message).text.toString())
        root.findViewById<View>(R.id.negative_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DialogInterface.BUTTON_NEGATIVE), clicks)
        // The negative click dismisses the sheet and removes it from the fragment manager.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun snackbarStacksALongMessage() {
        val activity = launch()
        val row = VkSnackbarContentLayout(activity)
        row.findViewById<TextView>(R.id.tv_message).text = "Saved"
        row.findViewById<TextView>(R.id.btn_action).text = "Undo"
        // The row is given exactly 600 px of width and any height it wants.
        val width = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        val height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        row.measure(width, height)
        // A short message and its action fit side by side within 600 px.
        assertEquals(LinearLayout.HORIZONTAL, row.orientation)
        row.findViewById<TextView>(R.id.tv_message).text = "word ".repeat(80)
        row.measure(width, height)
        // 80 copies of "word " make 400 characters, which no longer fit next to the action, so the
        // next measure stacks them.
        assertEquals(LinearLayout.VERTICAL, row.orientation)
    }

    @Test
    fun dragMovesATileOntoTheRightSideOfAnother() {
        val activity = launch()
        val flex = FlexLayout(activity)
        // The layout gets three tiles, each 100 by 100.
        repeat(3) { flex.addView(View(activity), ViewGroup.LayoutParams(100, 100)) }
        val drops = ArrayList<String>()
        flex.dragListener = FlexLayoutDragListener(flex, object : FlexLayout.FlexLayoutHelper() {
            override fun onDragFinished(from: Int, to: Int, x: Float, y: Float) {
                drops += "$from->$to"
            }
        })
        flex.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        // The layout is measured and placed within 1000 px of width, so that touch coordinates
        // land on the tiles.
        flex.layout(0, 0, 1000, 100)
        val t = SystemClock.uptimeMillis()
        // Every event shares the same down and event time and the same y of 50, so only the action
        // and x change.
        fun touch(action: Int, x: Float) = flex.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 50f, 0))
        touch(MotionEvent.ACTION_DOWN, 50f)
        // A long click on the first tile starts the drag, and assertTrue checks that the click was
        // handled.
        assertTrue(flex.getChildAt(0).performLongClick())
        touch(MotionEvent.ACTION_MOVE, 280f)
        touch(MotionEvent.ACTION_UP, 280f)
        // Dropping at x 280 is reported once, as a move from 0 to 2.
        assertEquals(listOf("0->2"), drops)
    }

    @Test
    fun toolbarSpinnerReplacesTheTitleAndDisabledLayoutKeepsTouchesFromItsChildren() {
        val activity = launch()
        val toolbar = Toolbar(activity).apply { title = "Music" }
        val spinner = ToolbarSpinnerContainer(activity, toolbar)
        spinner.setItems(listOf("All", "Mine"))
        spinner.setItems(listOf("Albums"))
        // The spinner takes the title's place, so the toolbar title becomes null.
        assertEquals(null, toolbar.title)
        // The second setItems replaces the first list instead of adding to it.
        assertEquals(1, spinner.spinner.adapter.count)

        val layout = DisableableLinearLayout(activity)
        var clicks = 0
        val button = Button(activity).apply { setOnClickListener { clicks++ } }
        layout.addView(button, ViewGroup.LayoutParams(100, 100))
        activity.setContentView(layout)
        shadowOf(Looper.getMainLooper()).idle()
        val t = SystemClock.uptimeMillis()
        fun tap() {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50f, 50f, 0))
            // Idling runs the click that the UP event posted.
            shadowOf(Looper.getMainLooper()).idle()
        }
        tap()
        layout.setTouchEnabled(false)
        tap()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the tap made before setTouchEnabled(false) counts.
        assertEquals(1, clicks)
    }
}
