/*
 * Adds a long-press-and-drag gesture over the list's children on top of normal RecyclerView touch
 * handling. A down event starts a long-press timer. When the timer fires over a child tagged with
 * R.id.id, the gesture becomes active, that child is scaled down and reported to the listener, and
 * later moves hit-test cached screen-space child rectangles to switch the pressed child. An idle
 * timer ends the gesture through the listener after a second without a switch, and up or cancel
 * resets the state.
 */
package com.vk.stickers

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class LongtapRecyclerView @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null,
                                                         defStyle: Int = 0) : RecyclerView(context, attrs, defStyle) {

    companion object {
        /**
         * Shared by every instance: the id of the view that took the last down event, or 0 after
         * an up or cancel. A view with any other id passes events straight to the base class.
         */
        private var activeViewId = 0
    }

    interface LongtapListener {
        fun onLongtapStart()
        fun onLongtapView(view: View)
        fun onLongtapEnd()
    }

    internal val config: ViewConfiguration by lazy(LongtapRecyclerViewConfigClosure2(this))
    /**
     * A move farther than this from the down point on either axis disposes the pending long-press
     * timer.
     */
    private val touchSlop: Int by lazy(LongtapRecyclerViewTouchSlopClosure2(this))

    private var downX = 0
    private var downY = 0
    /**
     * Kept so the timer callback can replay the down event once the long press starts; it is
     * replaced only on the next down.
     */
    private var downEvent: MotionEvent? = null
    private var longPressDisposable: Disposable? = null
    private var idleDisposable: Disposable? = null

    private var longtapListener: LongtapListener? = null
    /**
     * True from the long press firing until up or cancel; decides whether moves and the final up
     * go to the base class or to the gesture.
     */
    private var longtapActive = false
    /**
     * Child shown scaled down and reported to the listener; it stays set after the gesture ends,
     * with only its scale reset.
     */
    private var pressedView: View? = null

    /**
     * Screen-space bounds of each child, indexed like getChildAt, captured when the long press
     * fires and not refreshed while dragging.
     */
    private val childRects = mutableListOf<Rect>()
    /**
     * Rectangle of the child last hit; hitTestChild treats a point still inside it as no change.
     */
    private var hitRect: Rect? = null

    // Timer to track that user has started a longtap
    private fun startLongPressTimer() {
        // Fires after the platform long-press timeout and runs on the main thread, where the touch
        // fields and views are read.
        longPressDisposable = Observable.timer(ViewConfiguration.getLongPressTimeout().toLong(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    cacheChildRects()
                    // If the down point is not over a tagged child, nothing starts.
                    if (!hitTestChild(downX, downY)) {
                        return@subscribe
                    }

                    longtapActive = true
                    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    // A copy of the down event, relocated to the view-local position of the stored
                    // raw coordinates, is replayed through the base dispatch.
                    val event = MotionEvent.obtain(downEvent)
                    val viewLocation = intArrayOf(0, 0)
                    getLocationOnScreen(viewLocation)
                    // Example: the view is at screen (0, 200) and the down was at raw (50, 260),
                    // so the copy is placed at (50, 60).
                    event.setLocation((downX - viewLocation[0]).toFloat(), (downY - viewLocation[1]).toFloat())
                    dispatchTouchEventSuper(event)
                    notifyListenerView()

                    // Start the idle timer
                    startIdleTimer()
                }
    }

    private fun cancelLongPressTimer() {
        longPressDisposable?.dispose()
        longPressDisposable = null
    }

    private fun startIdleTimer() {
        cancelIdleTimer()
        // Restarted on every switch to a new child, so onLongtapEnd fires after one second spent
        // on the same child.
        idleDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    longtapListener?.onLongtapEnd()
                    cancelIdleTimer()
                }
    }

    private fun cancelIdleTimer() {
        idleDisposable?.dispose()
        idleDisposable = null
    }

    /**
     * Rectangles are offset by each child's screen location so they compare directly with raw
     * touch coordinates.
     */
    private fun cacheChildRects() {
        // We want to have full control over longtapping gesture
        parent.requestDisallowInterceptTouchEvent(true)

        hitRect = null
        childRects.clear()
        val location = intArrayOf(0, 0)
        for (i in 0 until childCount) {
            val rect = Rect()
            val child = getChildAt(i)
            child.getDrawingRect(rect)
            child.getLocationOnScreen(location)
            rect.offset(location[0], location[1])
            childRects.add(rect)
        }
    }

    private fun notifyListenerView() {
        pressedView?.apply { longtapListener?.onLongtapView(this) }
    }

    private fun animateScaleUp() {
        pressedView?.animate()
                ?.scaleX(1f)
                ?.scaleY(1f)
                ?.setDuration(300)
                ?.start()
    }

    private fun animateScaleDown() {
        pressedView?.animate()
                ?.scaleX(0.9f)
                ?.scaleY(0.9f)
                ?.setDuration(300)
                ?.start()
    }

    private fun handleLongtapDrag(event: MotionEvent) {
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()

        if (hitTestChild(x, y)) {
            // When the user moves onto another child, we restart the idle timer
            notifyListenerView()
            cancelIdleTimer()
            startIdleTimer()
        }
    }

    /**
     * Sends the final up or cancel to the child whose cached rectangle holds the original down
     * point, not the current finger position.
     */
    private fun dispatchToHitChild(event: MotionEvent) {
        for (i in 0 until childRects.size) {
            val childRect = childRects[i]
            if (childRect.contains(downX, downY)) {
                hitRect = childRect
                getChildAt(i)?.dispatchTouchEvent(event)
            }
        }
    }

    private fun dispatchTouchEventSuper(event: MotionEvent) = super.dispatchTouchEvent(event)

    /**
     * Returns true only when the point enters a different cached rectangle whose child has an
     * R.id.id tag. Staying inside hitRect, hitting no rectangle, or hitting an untagged child
     * returns false; in the last case hitRect still moves to that child.
     */
    private fun hitTestChild(x: Int, y: Int) = if (hitRect?.contains(x, y) == true) {
        false
    } else {
        var result = false
        for (i in 0 until childRects.size) {
            val childRect = childRects[i]
            if (childRect.contains(x, y)) {
                hitRect = childRect

                val child = getChildAt(i)
                result = if (child?.getTag(R.id.id) != null) {
                    // The previous pressed child returns to full size before the new one shrinks
                    // to 0.9.
                    animateScaleUp()
                    pressedView = child
                    animateScaleDown()

                    true
                } else false
                break
            }
        }
        result
    }

    fun isLongtapActive() = longtapActive

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Another instance owns the current gesture, so this one behaves like a plain
        // RecyclerView.
        if (activeViewId != 0 && activeViewId != id) {
            return super.dispatchTouchEvent(event)
        }

        when (event.action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX.toInt()
                downY = event.rawY.toInt()
                // A copy of the event is kept for later copying.
                downEvent = MotionEvent.obtain(event)
                startLongPressTimer()
                dispatchTouchEventSuper(event)
                activeViewId = id
                // Returning true keeps this view receiving the rest of the gesture.
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (!longtapActive) {
                    dispatchTouchEventSuper(event)
                } else {
                    // During a gesture the up or cancel skips the base class, which never saw the
                    // drag moves.
                    dispatchToHitChild(event)
                }
                longtapActive = false
                cancelLongPressTimer()
                cancelIdleTimer()

                longtapListener?.onLongtapEnd()

                // Back to normal, allow any other event processing
                parent.requestDisallowInterceptTouchEvent(false)
                animateScaleUp()
                activeViewId = 0
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (Math.abs(event.rawX - downX) > touchSlop || Math.abs(event.rawY - downY) > touchSlop) {
                    longPressDisposable?.dispose()
                }

                // Before activation, moves reach the base class so normal scrolling works; once
                // the gesture is active they only drive child switching.
                if (!longtapActive) {
                    return dispatchTouchEventSuper(event)
                } else {
                    handleLongtapDrag(event)
                    return true
                }
            }
        }

        return false
    }

    fun setLongtapListener(listener: LongtapListener) {
        longtapListener = listener
    }
}
