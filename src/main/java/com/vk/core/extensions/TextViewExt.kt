/*
 * Helpers for TextView compound drawables, text color and visibility. Every drawable setter goes
 * through the private setCompoundDrawables, which uses relative start and end slots at intrinsic
 * bounds and clears top and bottom. The resource variants treat 0 as none, for both the drawable
 * and the tint, and the tinted variants pass through tintDrawable.
 */
package com.vk.core.extensions

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.vk.core.util.attrValue
import com.vk.core.util.color
import com.vk.p.InitialValueObservable
import com.vk.p.TextViewTextChangeEvent
import com.vk.p.TextViewTextChangeEventObservable

/**
 * A null colors value returns the drawable untouched, and a null drawable returns null. Otherwise
 * the drawable is mutated so the tint doesn't reach other drawables sharing its state, then
 * wrapped and tinted.
 */
fun tintDrawable(drawable: Drawable?, colors: ColorStateList?): Drawable? {
    return if (colors == null) drawable else if (drawable != null) {
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTintList(wrapped, colors)
        wrapped
    } else null
}

fun TextView.textChangeEvents(): InitialValueObservable<TextViewTextChangeEvent> {
    return TextViewTextChangeEventObservable(this)
}

fun TextView.setTextSizePx(size: Float) = setTextSize(TypedValue.COMPLEX_UNIT_PX, size)

/**
 * Tint resource 0 means no tint, so the end drawable is set untinted.
 */
fun TextView.setEndDrawableRes(res: Int) = setEndDrawableResTinted(res, 0)

fun TextView.setStartDrawableRes(res: Int, tintRes: Int) = when {
    res == 0 -> setStartDrawable(null)
    tintRes == 0 -> setStartDrawable(ContextCompat.getDrawable(context, res))
    else -> setStartDrawableTinted(
        ContextCompat.getDrawable(context, res),
        ContextCompat.getColorStateList(context, tintRes)
    )
}

fun TextView.setStartDrawable(d: Drawable?) = setCompoundDrawables(d, null)

fun TextView.setStartDrawableTinted(d: Drawable?, colors: ColorStateList?) =
    setCompoundDrawables(tintDrawable(d, colors), null)

/**
 * Setting one side passes null for the other, so setting a start drawable removes any end drawable
 * and vice versa.
 */
private fun TextView.setCompoundDrawables(start: Drawable?, end: Drawable?) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(start, null, end, null)
}

/**
 * This checks editableText, which is null when the text isn't editable, so a non-editable view
 * counts as empty even while it shows text.
 */
fun TextView?.isTextEmpty() = this == null || TextUtils.isEmpty(editableText)

/**
 * Null or empty text hides the view with GONE and leaves the old text in place.
 */
fun TextView.setTextOrHide(text: CharSequence?) {
    if (TextUtils.isEmpty(text)) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(text)
    }
}

fun TextView.setTextColorRes(@ColorRes res: Int) {
    setTextColor(context.color(res))
}

/**
 * The resolved color value is applied as text color.
 */
fun TextView.setTextColorAttr(@AttrRes resId: Int, @ColorRes defaultResId: Int) {
    val color = context.color(resId, context.attrValue(defaultResId))
    setTextColor(color)
}

fun TextView.clearDrawables() {
    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
}

fun TextView.setEndDrawable(d: Drawable?) {
    setCompoundDrawables(null, d)
}

fun TextView.setEndDrawableTinted(d: Drawable?, colors: ColorStateList?) {
    setCompoundDrawables(null, tintDrawable(d, colors))
}

fun TextView.setEndDrawableResTinted(res: Int, tintRes: Int) = when {
    res == 0 -> setEndDrawable(null)
    tintRes == 0 -> setEndDrawable(ContextCompat.getDrawable(context, res))
    else -> setEndDrawableTinted(
        ContextCompat.getDrawable(context, res),
        ContextCompat.getColorStateList(context, tintRes)
    )
}
