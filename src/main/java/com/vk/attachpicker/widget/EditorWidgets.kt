/*
 * Small independent views and helpers for the editor's panels. Each keeps its own state and
 * reports to its caller only through the listener or Property it exposes.
 */
package com.vk.attachpicker.widget

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.Property
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dalsaza.lite.R

/** Keeps its children at an aspect ratio (width / height), as large as fits; 0: no ratio. */
class AspectRatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var ratio = 0f

    fun getAspectRatio() = ratio

    fun setAspectRatio(ratio: Float) {
        // An unchanged ratio returns early to skip a needless layout pass.
        if (this.ratio == ratio) return
        this.ratio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // With no ratio, or a zero width or height, measuring falls back to the plain FrameLayout.
        if (ratio <= 0f || width == 0 || height == 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // If the full width's height fits, width decides; otherwise height does. E.g. for
        // 1080×1500 with ratio 0.75, 1080/0.75 = 1440 ≤ 1500 gives 1080×1440. With ratio 0.5, 2160
        // > 1500 gives 750×1500.
        val w = if (width / ratio <= height) width else (height * ratio).toInt()
        val h = if (width / ratio <= height) (width / ratio).toInt() else height
        // EXACTLY makes the frame and its children take the fitted size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
    }
}

/** A frame whose background colour animates (BACKGROUND_COLOR). */
class BgColorFrameLayout(context: Context) : FrameLayout(context) {
    /**
     * Kept so BACKGROUND_COLOR's get can return the colour last set.
     */
    private var color = Color.TRANSPARENT

    override fun setBackgroundColor(color: Int) {
        this.color = color
        super.setBackgroundColor(color)
    }

    companion object {
        @JvmField
        val BACKGROUND_COLOR: Property<BgColorFrameLayout, Int> = object : Property<BgColorFrameLayout, Int>(Int::class.java, "backgroundColor") {
            override fun get(view: BgColorFrameLayout) = view.color
            override fun set(view: BgColorFrameLayout, value: Int) = view.setBackgroundColor(value)
        }
    }
}

/** The brush colours in a row; a tap picks one. */
class ColorSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface OnColorSelectedListener {
        fun onColorChanged(color: Int)
    }

    private var listener: OnColorSelectedListener? = null

    init {
        gravity = Gravity.CENTER
        COLORS.forEachIndexed { index, color ->
            addView(View(context).apply {
                background = ColorDrawable(color)
                // Each cell's click picks the index it was given when the row was built.
                setOnClickListener { setSelectedColor(index) }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f).apply { setMargins(8, 8, 8, 8) })
        }
    }

    fun setOnColorSelectedListener(listener: OnColorSelectedListener) {
        this.listener = listener
    }

    /** Picks the colour at [index] of the row. */
    fun setSelectedColor(index: Int) {
        // The picked cell gets full opacity and the others half. The listener hears the colour
        // even if it was already picked. An index outside COLORS dims every cell, then throws on
        // the COLORS lookup.
        for (i in 0 until childCount) getChildAt(i).alpha = if (i == index) 1f else 0.5f
        listener?.onColorChanged(COLORS[index])
    }

    private companion object {
        /**
         * The order matches the row's cells, so setSelectedColor's index is a position in this
         * array.
         */
        val COLORS = intArrayOf(Color.WHITE, Color.BLACK, 0xFFE64646.toInt(), 0xFFFFA000.toInt(), 0xFF4BB34B.toInt(), 0xFF3F8AE0.toInt())
    }
}

/** Cancel and apply buttons under a tool's panel. */
class EditorBottomPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val cancelButton = button(R.string.editor_discard_cancel)
    private val applyButton = button(R.string.editor_done)

    /**
     * Each button adds itself to the panel as the fields initialise, so cancel comes first in the
     * row and apply second.
     */
    private fun button(text: Int) = TextView(context).apply {
        setText(text)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        addView(this, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    fun setOnApplyClickListener(listener: View.OnClickListener) = applyButton.setOnClickListener(listener)

    fun setOnCancelClickListener(listener: View.OnClickListener) = cancelButton.setOnClickListener(listener)
}

/** The filters' pager; its hint (the pages sliding a little) says it can be swiped. */
class FiltersViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    fun showHint() {
        // Slides the pager left by an eighth of its width, then back, e.g. 135 px on a 1080-px
        // pager.
        animate().translationX(-width / 8f).withEndAction { animate().translationX(0f) }
    }

    fun hideHint() {
        // Cancelling stops the slide wherever it is, so translationX is reset to leave the pager
        // in place.
        animate().cancel()
        translationX = 0f
    }
}

/** A pager adapter whose pages are views made by instantiateItem. */
abstract class ViewPagerAdapter : PagerAdapter() {
    abstract fun instantiateItem(position: Int, container: ViewPager): View

    /**
     * Adds the new view to the container and returns that view as the page's key. isViewFromObject
     * compares that key by identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        instantiateItem(position, container as ViewPager).also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    override fun isViewFromObject(view: View, item: Any) = view === item
}

/** A 0..1 slider. */
class VkSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SeekBar(context, attrs) {
    interface SimpleValueListener {
        fun onValueChanged(value: Float)
    }

    init {
        // Gives 100 steps, so the value runs 0..1 in steps of 0.01.
        max = STEPS
    }

    fun setValue(value: Float) {
        // Rounds to the nearest step, e.g. 0.456 becomes round(45.6) = 46.
        progress = Math.round(value * STEPS)
    }

    fun setOnSeekBarChangeListener(listener: SimpleValueListener) = setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
        // Fires for both user and code changes, so setValue also reaches the listener when the
        // progress changes.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = listener.onValueChanged(progress.toFloat() / STEPS)
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })

    private companion object {
        const val STEPS = 100
    }
}

/** A progress dialog that cannot be cancelled. */
object LoadingDialog {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun create(activity: Activity, message: Int?): Dialog = ProgressDialog(activity).apply {
        if (message != null) setMessage(activity.getString(message))
        setCancelable(false)
    }

    @JvmStatic
    fun dismiss(dialog: Dialog?) {
        // A null dialog or one not showing is left alone.
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }
}
