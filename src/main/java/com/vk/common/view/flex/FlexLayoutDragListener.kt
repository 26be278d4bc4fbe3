package com.vk.common.view.flex

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.VibrationManager
import kotlin.math.roundToInt

/**
 * Helper class that handles drag-and-drop interaction for [FlexLayout].
 * Manages:
 * - Drop position calculation (up/down/left/right)
 * - Drag animation and visual feedback (scaling, repositioning)
 * - Visual drawing of the dragged overlay and drop indicators
 * - Passing the finished drag to the layout helper
 */
class FlexLayoutDragListener(
    private val flexLayout: FlexLayout,
    private val layoutHelper: FlexLayout.FlexLayoutHelper
) : View.OnLongClickListener {

    // Drag constants
    private companion object {
        val dragOffset = Screen.b(8).toFloat()
        val edgeInset = Screen.b(16).toFloat()
    }

    private val highlightPaint = Paint().apply {
        color = VKThemeHelper.a(R.attr.flex_layout_drag_highlight)
    }

    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = VKThemeHelper.a(R.attr.flex_layout_drop_indicator_color)
        strokeCap = Paint.Cap.ROUND
        strokeWidth = Screen.b(2).toFloat()
    }

    // Drag state
    private var draggedIndex = -1
    /**
     * Starts at -2, which differs from both -1 (no child found) and the initial draggedIndex;
     * finishDrag resets it to -1.
     */
    private var targetIndex = -2
    /**
     * Holds a side code from computeDropSide; -1 means no side chosen yet.
     */
    private var indicatorSide = -1

    private var touchDownX = 0f
    private var touchDownY = 0f

    private var touchX = 0f
    private var touchY = 0f

    private var dragAnimator: ViewPropertyAnimator? = null

    private var draggedView: View? = null

    /**
     * Finds the index of the child view at the given coordinates.
     * @return The child index, or -1 if no child is found.
     */
    private fun findChildIndexAt(touchX: Float, touchY: Float): Int {
        // Hit-testing uses layout bounds and ignores translation; the right and bottom edges are
        // exclusive, and points in gaps between children give -1.
        val tmpRect = Rect()
        for (childIndex in 0 until flexLayout.childCount) {
            val child = flexLayout.getChildAt(childIndex)
            tmpRect.set(child.left, child.top, child.right, child.bottom)
            if (tmpRect.contains(touchX.roundToInt(), touchY.roundToInt())) {
                return childIndex
            }
        }
        return -1
    }

    /**
     * Computes which side of the target child the drop will occur on.
     * @param targetIndex The index of the target child in the layout
     * @param touchX The X coordinate of the touch
     * @param touchY The Y coordinate of the touch
     * @return Drop side: 0 = right, 1 = bottom, 2 = left, 3 = top (2 if there is no child at the index)
     */
    private fun computeDropSide(targetIndex: Int, touchX: Float, touchY: Float): Int {
        val targetChild = flexLayout.getChildAt(targetIndex)
        if (targetChild == null) {
            return 2
        }

        // getChildAt returns null for an index out of range, so the first and last children have
        // no neighbour here.
        val previousChild = flexLayout.getChildAt(targetIndex - 1)
        val nextChild = flexLayout.getChildAt(targetIndex + 1)

        val originX = targetChild.left.toFloat()
        val originY = targetChild.top.toFloat()
        // A neighbour with the same left and right edges, strictly above or below, means the
        // target sits in a column, so top and bottom halves are used instead of left and right.
        val isPreviousGoTop = previousChild != null && targetChild.left == previousChild.left && targetChild.right == previousChild.right && targetChild.top > previousChild.bottom
        val isNextGoBottom = nextChild != null && targetChild.left == nextChild.left && targetChild.right == nextChild.right && targetChild.bottom < nextChild.top
        if (isPreviousGoTop || isNextGoBottom) {
            // Integer half of the height: for top 100 and height 81, touchY 139 gives 39 < 40, so
            // the result is top (3).
            return if (touchY - originY < targetChild.height / 2) {
                3
            } else {
                1
            }
        }

        if (touchX - originX < targetChild.width / 2) {
            return 2
        }

        return 0
    }

    /**
     * Calculates the actual array index where the item would be inserted based on drop position.
     * Accounts for the position of the dragged item (accounts for the fact that items shift).
     * @param targetIndex The index of the target child in the layout
     * @param dropSide Which side the drop occurs on
     * @return The adjusted target index for insertion
     */
    private fun computeTargetIndex(targetIndex: Int, dropSide: Int): Int {
        // -1 is returned unchanged, skipping the clamp below.
        if (targetIndex == -1) {
            return -1
        }
        val result = when {
            // Dragging forward, removing the dragged item shifts later items down one. With
            // dragged 1 and target 4, right/bottom gives 4 and left/top gives 3. Dragging back,
            // with dragged 5 and target 2, they give 3 and 2.
            draggedIndex < targetIndex -> {
                when {
                    dropSide == 0 -> {
                        targetIndex
                    }
                    dropSide == 1 -> {
                        targetIndex
                    }
                    else -> {
                        targetIndex - 1
                    }
                }
            }
            dropSide == 0 -> {
                targetIndex + 1
            }
            dropSide == 1 -> {
                targetIndex + 1
            }
            else -> {
                targetIndex
            }
        }

        // Clamped to 0..childCount-1. With 5 children and target == dragged == 4 on the right, 5
        // becomes 4.
        if (result < 0) {
            return 0
        }

        if (result >= flexLayout.childCount) {
            return flexLayout.childCount - 1
        }

        return result
    }

    /**
     * Updates drag position and visuals when the user moves the dragged view.
     * Handles:
     * - Moving the dragged view to follow the touch
     * - Detecting target index changes
     * - Animating visual feedback (slight item shifts to show drop position)
     */
    private fun updateDragPosition() {
        val currentDraggedView = draggedView
        if (currentDraggedView != null) {
            // The view follows the touch relative to the point captured in startDrag; its layout
            // position is unchanged.
            currentDraggedView.translationX = touchX - touchDownX
            currentDraggedView.translationY = touchY - touchDownY
        }

        val foundTargetIndex = findChildIndexAt(touchX, touchY)
        if (foundTargetIndex != draggedIndex && foundTargetIndex != -1) {
            val dropSide = computeDropSide(foundTargetIndex, touchX, touchY)

            val computedTargetIndex = computeTargetIndex(foundTargetIndex, dropSide)
            // With no callback, every drop is allowed. A veto returns early, leaving targetIndex
            // and the shifted neighbour as they were.
            if (layoutHelper.dropCallback?.canDrop(draggedIndex, computedTargetIndex) != false) {
                // The 100 ms shift restarts only when the target or side changes, not on every
                // MOVE.
                if (foundTargetIndex != targetIndex || dropSide != indicatorSide) {
                    val newAnimator = flexLayout.getChildAt(foundTargetIndex)?.animate()?.apply {
                        duration = 100
                        // The target moves away from the drop side by dragOffset. A right-side
                        // drop, for example, shifts it left, opening a gap.
                        when (dropSide) {
                            0 -> {
                                translationX(-dragOffset).translationY(0f)
                            }
                            1 -> {
                                translationY(-dragOffset).translationX(0f)
                            }
                            2 -> {
                                translationX(dragOffset).translationY(0f)
                            }
                            3 -> {
                                translationY(dragOffset).translationX(0f)
                            }
                        }
                    }
                    newAnimator?.start()
                    dragAnimator = newAnimator

                    indicatorSide = dropSide
                    flexLayout.invalidate()
                }
            } else {
                return
            }
        }

        if (foundTargetIndex != targetIndex) {
            // The dragged view's translation tracks the finger, so it must not be reset here.
            if (targetIndex != draggedIndex) {
                flexLayout.getChildAt(targetIndex)?.animate()
                        ?.translationX(0f)
                        ?.translationY(0f)
                        ?.setDuration(100)
                        ?.start()
            }
            targetIndex = foundTargetIndex
        }
    }

    /**
     * Begins the drag operation for the given view.
     * Handles:
     * - Disabling parent touch interception
     * - Haptic feedback
     * - Setting up drag state variables
     * - Animating the dragged view (fade, shrink)
     * - Requesting layout update
     */
    private fun startDrag(view: View) {
        // Stops ancestors from taking the gesture mid-drag; released at the end of finishDrag.
        flexLayout.requestDisallowInterceptTouchEvent(true)
        VibrationManager.b.vibrateTap()

        // The index comes from the view's own parent but is used against flexLayout's children, so
        // the view must be a direct child of flexLayout.
        draggedIndex = (view.parent as ViewGroup).indexOfChild(view)
        // A long click carries no coordinates. These are from the last event passed to
        // handleTouchEvent, so events must reach it before the long press fires.
        touchDownX = touchX
        touchDownY = touchY
        draggedView = view

        view.animate()
                .alpha(0.75f)
                .scaleX(0.8f)
                .scaleY(0.8f)
                .setDuration(100)
                .start()

        // Relayout happens while draggedIndex is set, which adjustForDraggedIndex depends on.
        flexLayout.requestLayout()
    }

    /**
     * Completes the drag operation when the touch is released or cancelled.
     * Handles:
     * - Calculating final drop position
     * - Validating drop via callback
     * - Restoring the dragged view to normal appearance
     * - Calling onDragFinished callback to perform the actual reorder
     * - Cleaning up drag state
     */
    private fun finishDrag() {
        val currentDraggedView = draggedView ?: return

        // Only started on the rejected path; an accepted drop sets these properties directly
        // instead.
        val draggedAnimation = currentDraggedView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(100)

        val foundTargetIndex = findChildIndexAt(touchX, touchY)
        // Over a gap the index is -1, so the side is 2 and the target is -1. canDrop is still
        // called with -1, but the move is rejected below.
        val dropSide = computeDropSide(foundTargetIndex, touchX, touchY)
        val computedTargetIndex = computeTargetIndex(foundTargetIndex, dropSide)

        val shouldMove = layoutHelper.dropCallback?.canDrop(draggedIndex, computedTargetIndex) != false

        if (shouldMove && foundTargetIndex >= 0 && foundTargetIndex != draggedIndex) {
            // Cancelled so a pending shift can't overwrite the zeroed translation below.
            dragAnimator?.cancel()

            val targetChild = flexLayout.getChildAt(foundTargetIndex)
            targetChild?.translationX = 0f
            targetChild?.translationY = 0f

            // Captured before translation is cleared, so onDragFinished receives the position
            // where the item was released.
            val originX = currentDraggedView.left + currentDraggedView.translationX
            val originY = currentDraggedView.top + currentDraggedView.translationY

            with(currentDraggedView) {
                alpha = 1f
                translationX = 0f
                translationY = 0f
                scaleX = 1f
                scaleY = 1f
            }

            layoutHelper.onDragFinished(draggedIndex, computedTargetIndex, originX, originY)
        } else {
            dragAnimator?.cancel()
            if (targetIndex != draggedIndex) {
                flexLayout.getChildAt(targetIndex)?.animate()
                        ?.translationX(0f)
                        ?.translationY(0f)
                        ?.setDuration(100)
                        ?.start()
            }

            draggedAnimation
                    .alpha(1f)
                    .translationX(0f)
                    .translationY(0f)
                    .start()

            flexLayout.invalidate()
        }

        draggedView = null
        draggedIndex = -1
        targetIndex = -1
        flexLayout.requestDisallowInterceptTouchEvent(false)
    }

    /**
     * Adjusts a child index to account for the dragged item being removed from the layout.
     */
    fun adjustForDraggedIndex(childCount: Int, index: Int): Int {
        // With 5 children and dragged 1: 0→0, 1→2, 2→3, 3→4, 4→1. The dragged child takes the last
        // slot.
        return if (draggedIndex != -1 && index >= draggedIndex) {
            if (index < childCount - 1) index + 1 else draggedIndex
        } else {
            index
        }
    }

    /**
     * Draws the drag overlay and drop indicator on the canvas.
     */
    fun drawDragOverlay(canvas: Canvas?) {
        if (canvas == null) {
            return
        }

        if (draggedIndex < 0) return

        val draggedChild = flexLayout.getChildAt(draggedIndex) ?: return
        canvas.drawRect(
                draggedChild.left.toFloat(),
                draggedChild.top.toFloat(),
                draggedChild.right.toFloat(),
                draggedChild.bottom.toFloat(),
                highlightPaint
        )

        // If we have a valid drop position, draw the indicator
        if (targetIndex < 0 || targetIndex == draggedIndex) return

        val targetChild = flexLayout.getChildAt(targetIndex) ?: return

        // With dragOffset 16 px and spacing 8 px, the line sits 4 px inside the target's edge.
        val indicatorOffset = dragOffset / 2f - flexLayout.spacing / 2f
        when (indicatorSide) {
            3 -> {
                val x0 = edgeInset + targetChild.left.toFloat()
                val y0 = indicatorOffset + targetChild.top.toFloat()
                val x1 = targetChild.right.toFloat() - edgeInset
                val y1 = y0
                canvas.drawLine(x0, y0, x1, y1, indicatorPaint)
            }
            0 -> {
                val x0 = targetChild.right.toFloat() - indicatorOffset
                val y0 = targetChild.top.toFloat() + edgeInset
                val x1 = x0
                val y1 = targetChild.bottom.toFloat() - edgeInset
                canvas.drawLine(x0, y0, x1, y1, indicatorPaint)
            }
            1 -> {
                val x0 = edgeInset + targetChild.left.toFloat()
                val y0 = targetChild.bottom.toFloat() - indicatorOffset
                val x1 = targetChild.right.toFloat() - edgeInset
                val y1 = y0
                canvas.drawLine(x0, y0, x1, y1, indicatorPaint)
            }
            2 -> {
                val x0 = targetChild.left.toFloat() + indicatorOffset
                val y0 = targetChild.top.toFloat() + edgeInset
                val x1 = x0
                val y1 = targetChild.bottom.toFloat() - edgeInset
                canvas.drawLine(x0, y0, x1, y1, indicatorPaint)
            }
            else -> {
                canvas.drawLine(0f, 0f, 0f, 0f, indicatorPaint)
            }
        }
    }

    /**
     * Processes a touch event and manages drag state.
     * @return true if the event was handled, false otherwise
     */
    fun handleTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return false
        }

        // Recorded before the drag check, so startDrag sees the latest position from events that
        // arrive before a drag.
        touchX = event.x
        touchY = event.y

        val currentDraggedView = draggedView
        // Outside a drag, events are left unhandled so normal touch handling continues.
        if (currentDraggedView == null || draggedIndex < 0) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                updateDragPosition()
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                finishDrag()
            }
        }

        return true
    }

    /**
     * Starts dragging the long-pressed view.
     */
    override fun onLongClick(view: View?): Boolean {
        if (view == null) {
            return false
        }

        // Returning true consumes the long click.
        startDrag(view)
        return true
    }
}
