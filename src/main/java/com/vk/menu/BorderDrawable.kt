/*
 * Fills the given shape with a paint that is set to opaque white once, at construction.
 */
package com.vk.menu

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape

/**
 * The backing of a stacked app icon: [shape] filled white. The icon is drawn inside its border, so where icons
 * overlap this keeps the one below from showing through the border of the one above.
 */
class BorderDrawable(shape: Shape) : ShapeDrawable(shape) {

    init {
        // Full alpha, so nothing underneath shows through the fill.
        paint.color = 0xFFFFFFFF.toInt()
    }
}
