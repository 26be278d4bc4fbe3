/*
 * Maps the attribute's integer values to scale modes. Any unknown value, such as 7, falls back to
 * CENTER_INSIDE.
 */
package com.vk.im.ui.views

/** How a [FrescoImageView] fits its image; [id] is the value of the view's `vkim_scaleType` attribute. */
enum class ScaleType(val id: Int) {
    CENTER_CROP(0),
    CENTER_INSIDE(1),
    FIT_START(2),
    FIT_CENTER(3),
    FIT_END(4),
    FIT_XY(5);

    companion object {
        @JvmStatic
        fun fromId(id: Int): ScaleType = values().firstOrNull { it.id == id } ?: CENTER_INSIDE
    }
}
