/*
 * Lets the user swipe a message row left to reply. ItemTouchHelper reports the drag through
 * onChildDraw, which rebuilds SwipeState from every attached VhMsg of the same message and slides
 * them together. It also fades in a reply icon, pulses haptics once past a threshold, and calls
 * onSwipe after release if the swipe went far enough. The helper's own swipe completion is
 * disabled, so clearView puts the rows back and re-arms the one-shot flags. No row can be swiped
 * until setDialog has been given a dialog.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.HapticFeedbackConstants
import android.view.ViewConfiguration
import com.vk.core.extensions.addIf
import com.vk.core.util.ContextExt
import com.vk.core.util.Screen
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.MsgPermissionHelper
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.VhMsg

class SwipeToReplyItemTouchCallback(
    context: Context,
    private val onSwipe: (msg: Msg) -> Unit
) : ItemTouchHelper.Callback() {

    private val touchSlop: Float
    /**
     * Largest travel past touchSlop, and also the translation the rows reach at full offset.
     */
    private val swipeThreshold: Float
    private val animationDuration: Long
    private val replyIcon: Drawable
    private val iconMarginEnd: Int
    /**
     * Fraction of offset after which the reply icon starts to appear and slide.
     */
    private val activationThreshold: Float
    private val iconOffsetMax: Int
    private val hapticThreshold: Float
    private val triggerThreshold: Float

    private val swipeState = SwipeState()

    private var dialog: Dialog? = null
    /**
     * One-shot flags: true means the haptic pulse or the reply callback may still fire in this
     * gesture. clearView resets both.
     */
    private var hapticReady = true
    private var replyTriggered = true

    init {
        with(ViewConfiguration.get(context)) {
            touchSlop = scaledTouchSlop.toFloat()
        }

        swipeThreshold = Screen.dp(80).toFloat()

        animationDuration = 200L

        replyIcon = ContextExt.getDrawableCompat(context, R.drawable.vkim_ic_swipe_to_reply_20)!!
        iconMarginEnd = Screen.dp(8)
        activationThreshold = 0.7f
        iconOffsetMax = Screen.dp(12)
        hapticThreshold = 0.7f
        triggerThreshold = 0.7f
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Left swipe is offered only for a VhMsg that the current dialog allows replying to. Drag
        // is never offered.
        val movementDirection = if (canReply(viewHolder)) {
            ItemTouchHelper.LEFT
        } else {
            0
        }
        return makeMovementFlags(0, movementDirection)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // No distance or fling velocity reaches Float.MAX_VALUE, so ItemTouchHelper never
        // completes the swipe and onSwiped stays a no-op. The reply fires from onChildDraw
        // instead.
        return Float.MAX_VALUE
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        return Float.MAX_VALUE
    }

    override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
        return animationDuration
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // nop
    }

    override fun onChildDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        if (viewHolder !is VhMsg) {
            // nop
            return
        }

        updateSwipeState(recyclerView, viewHolder, dX, touchSlop, swipeThreshold)

        // The list is empty whenever the holder has no msg, so the steps below can rely on msg
        // being set.
        if (swipeState.viewHolders.isEmpty()) {
            // nop
            return
        }

        moveGroupViews()

        drawReplyIcon(canvas, recyclerView)

        maybeHaptic(viewHolder)

        // The reply is checked only after release, while the row animates back, and fires if the
        // offset is still at or above triggerThreshold.
        if (!isCurrentlyActive) {
            maybeTriggerReply(viewHolder)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is VhMsg) {
            // Recollects all holders of the message with zero dX, so every one of them is moved
            // back, not only the swiped one.
            updateSwipeState(recyclerView, viewHolder, 0f, touchSlop, swipeThreshold)
            swipeState.viewHolders.forEach { it.itemView.translationX = 0f }
            hapticReady = true
            replyTriggered = true
        }
    }

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    private fun drawReplyIcon(
        canvas: Canvas,
        recyclerView: RecyclerView
    ) {
        // For example, offset 0.85 with activationThreshold 0.7 gives progress 0.15 / 0.3 = 0.5.
        // The icon then shifts 6dp further left (half of iconOffsetMax) and is drawn with alpha
        // 127.
        val progress = if (activationThreshold < 0.01f) {
            swipeState.offset
        } else {
            if (swipeState.offset > activationThreshold) {
                (swipeState.offset - activationThreshold) / (1f - activationThreshold)
            } else {
                0f
            }
        }
        val iconExtraOffset = (progress * iconOffsetMax).toInt()
        val left = recyclerView.right - iconMarginEnd - replyIcon.intrinsicWidth - iconExtraOffset
        val top = swipeState.centerY - replyIcon.intrinsicHeight / 2
        replyIcon.setBounds(left, top, left + replyIcon.intrinsicWidth, top + replyIcon.intrinsicHeight)
        replyIcon.alpha = (progress * 255).toInt()
        replyIcon.draw(canvas)
    }

    private fun updateSwipeState(
        recyclerView: RecyclerView,
        viewHolder: VhMsg,
        dX: Float,
        touchSlop: Float,
        maxOffset: Float
    ) {
        swipeState.viewHolders.clear()

        collectGroupHolders(recyclerView, viewHolder, swipeState.viewHolders)

        val travel = Math.max(Math.abs(dX) - touchSlop, 0f)
        val travelLimited = Math.min(travel, maxOffset)

        // For example, dX -100px, touchSlop 16px and maxOffset 160px give travel 84 and offset
        // 0.525. Offset always stays within 0..1.
        swipeState.offset = travelLimited / maxOffset

        swipeState.top = Int.MAX_VALUE
        swipeState.bottom = Int.MIN_VALUE

        swipeState.viewHolders.forEach {
            swipeState.top = Math.min(swipeState.top, it.itemView.top)
            swipeState.bottom = Math.max(swipeState.bottom, it.itemView.bottom)
        }

        // Clamped to the list's bounds so the icon is centred on the on-screen part of a tall
        // message.
        swipeState.top = Math.max(0, swipeState.top)
        swipeState.bottom = Math.min(recyclerView.height, swipeState.bottom)
    }

    private fun collectGroupHolders(
        recyclerView: RecyclerView,
        viewHolder: VhMsg,
        outHolders: MutableList<VhMsg>
    ) {
        val msg = viewHolder.msg ?: return
        // All attached rows sharing the swiped message's localId are collected, so a message
        // spread over several adapter rows moves as one.
        val groupKey = msg.localId

        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val holder = (recyclerView.getChildViewHolder(child) as? VhMsg) ?: continue
            outHolders.addIf(holder, holder.msg?.localId == groupKey)
        }
    }

    private fun maybeTriggerReply(
        viewHolder: VhMsg
    ) {
        if (swipeState.offset >= triggerThreshold) {
            if (replyTriggered) {
                // This value is non-null because onChildDraw returns before this point whenever
                // the holder's msg is null.
                val msg = viewHolder.msg!!
                onSwipe.invoke(msg)
                replyTriggered = false
            }
        }
    }

    private fun maybeHaptic(viewHolder: RecyclerView.ViewHolder) {
        val hapticNow = swipeState.offset >= hapticThreshold
        if (hapticNow && hapticReady) {
            viewHolder.itemView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            hapticReady = false
        }
        // Re-arms the pulse once the offset falls back below the threshold, so crossing it again
        // in the same gesture vibrates again.
        if (!hapticNow) {
            hapticReady = true
        }
    }

    private fun moveGroupViews() {
        swipeState.viewHolders.forEach {
            // offset * swipeThreshold equals the travel past touchSlop, so rows follow the finger
            // leftwards up to 80dp.
            it.itemView.translationX = -swipeState.offset * swipeThreshold
        }
    }

    private fun canReply(viewHolder: RecyclerView.ViewHolder): Boolean {
        val dialog = this@SwipeToReplyItemTouchCallback.dialog
        val msg = (viewHolder as? VhMsg)?.msg
        return if (dialog != null && msg != null) {
            MsgPermissionHelper.canReply(dialog, msg)
        } else {
            false
        }
    }

    private class SwipeState(
        val viewHolders: MutableList<VhMsg> = mutableListOf(),
        var offset: Float = 0f,
        var top: Int = 0,
        var bottom: Int = 0
    ) {
        val centerY: Int
            get() = top + (bottom - top) / 2
    }
}
