/*
 * Helpers for Android views: visibility, click listeners, lookups, inflation, padding, size, theme
 * backgrounds and one-shot layout callbacks. The object holds the forms that Java can call, most
 * of which accept a null view. The top-level extension functions forward to those forms or set the
 * view directly. The click helpers share one TimeoutLock, the only state in this file. Every safe
 * listener on any view, and every isFastClick caller, consults that same lock.
 */
package com.vk.extensions

import android.content.res.ColorStateList
import android.support.annotation.AttrRes
import android.support.annotation.ColorInt
import android.support.annotation.StyleRes
import android.support.v4.widget.ImageViewCompat
import android.support.v4.widget.TextViewCompat
import android.widget.ImageView
import android.widget.TextView
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.vk.core.util.TimeoutLock
import com.vk.core.util.attrValue

/** View helpers called as ViewExt.x(view, ...) from Java and Kotlin; the extension forms are below. */
object ViewExt {

    private val fastClickLock = TimeoutLock(400L)

    @JvmStatic
    fun show(view: View?) {
        // A null view is ignored, here and in hide, setVisible and the click setters.
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun setVisible(view: View?, visible: Boolean) {
        // Hidden means GONE, so the view gives up its space; View.invisible below is the only
        // helper that keeps the space.
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun setOnClick(view: View?, click: (View) -> Unit) {
        view?.setOnClickListener { click(it) }
    }

    @JvmStatic
    fun onClick(view: View?, click: (View) -> Unit) = setOnClick(view, click)

    /** A click listener that lets no second click through within 400 ms of the first. */
    @JvmStatic
    fun setSafeClickListener(view: View?, listener: View.OnClickListener?) {
        // A null listener clears the view's listener instead of being wrapped.
        view?.setOnClickListener(if (listener == null) null else View.OnClickListener {
            // A click that comes too soon is dropped, not queued.
            if (!isFastClick()) listener.onClick(it)
        })
    }

    @JvmStatic
    fun setSafeOnClickListener(view: View?, listener: View.OnClickListener?) = setSafeClickListener(view, listener)

    /** The extension form: [listener] gets no second click within 400 ms of the first. */
    fun View.setSafeOnClickListener(listener: (View) -> Unit) = setSafeClickListener(this, View.OnClickListener { listener(it) })

    /** True when a click came within 400 ms of the last one let through. */
    @JvmStatic
    fun isFastClick(): Boolean = !fastClickLock.checkAndMaybeLock()

    @JvmStatic
    @JvmOverloads
    fun findView(view: View?, @IdRes id: Int, init: ((View) -> Unit)? = null): View? {
        val v = view?.findViewById<View>(id)
        // init runs only when the id was found.
        if (v != null) init?.invoke(v)
        return v
    }

    @JvmStatic
    fun <T : View> find(view: View, @IdRes id: Int): T = view.findViewById<T>(id)

    @JvmStatic
    fun inflate(parent: ViewGroup, @LayoutRes layout: Int, attach: Boolean): View =
            LayoutInflater.from(parent.context).inflate(layout, parent, attach)

    @JvmStatic
    @JvmOverloads
    fun updatePadding(view: View, left: Int = view.paddingLeft, top: Int = view.paddingTop,
                      right: Int = view.paddingRight, bottom: Int = view.paddingBottom) {
        view.setPadding(left, top, right, bottom)
    }

    /** The background a theme attribute names. */
    @JvmStatic
    fun setBackgroundAttr(view: View, @AttrRes attr: Int) {
        // attrValue reads the theme attribute into the resource id that setBackgroundResource
        // loads.
        view.setBackgroundResource(view.context.attrValue(attr))
    }

    /** Runs [action] once, at the view's next layout. */
    @JvmStatic
    fun runOnLayout(view: View, action: () -> Unit) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed before action runs, so a layout that action triggers
                // does not run it again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }
}

fun View.setOnClick(click: (View) -> Unit) = ViewExt.setOnClick(this, click)

fun View.click(click: (View) -> Unit) = ViewExt.setOnClick(this, click)

fun View.setVisible(visible: Boolean) = ViewExt.setVisible(this, visible)

fun View.setVisibleOrGone(visible: Boolean) = ViewExt.setVisible(this, visible)

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.updatePadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
        setPadding(left, top, right, bottom)

fun <T : View> View.findView(@IdRes id: Int): T = findViewById(id)

/** The view [id] in this view's tree, or in the tree of one of its parents. */
fun <T : View> View.findViewByIdFromParent(@IdRes id: Int): T? {
    // Each step searches one view and all its descendants, then moves up a level. The walk ends at
    // the first parent that is not a View. Starting from a button, it finds a sibling's child
    // through their shared parent.
    var v: View? = this
    while (v != null) {
        v.findViewById<T>(id)?.let { return it }
        v = v.parent as? View
    }
    return null
}

fun ViewGroup.inflate(@LayoutRes layout: Int, attach: Boolean = false): View = ViewExt.inflate(this, layout, attach)

fun View.setHeight(height: Int) {
    // Nothing happens before the view has layout params. Setting them back makes the view lay out
    // again at the new size.
    layoutParams = layoutParams?.also { it.height = height }
}

fun View.setWidth(width: Int) {
    layoutParams = layoutParams?.also { it.width = width }
}

fun isFastClick() = ViewExt.isFastClick()

fun TextView.setTextAppearanceCompat(@StyleRes res: Int) = TextViewCompat.setTextAppearance(this, res)

/** Tints the image with one colour (the support library's tint, so older platforms take it too). */
fun ImageView.setTintColorCompat(@ColorInt color: Int) = ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
