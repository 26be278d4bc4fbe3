/*
 * Bundles the image's size, the filters before, at and after the pager's current page, and an
 * intensity that the editor sets and reads back.
 */
package com.vk.attachpicker.editor.filters

import com.vk.attachpicker.editor.api.ApiFilterWrapper
import com.vk.attachpicker.state.ImageInfo

/** The filter of the current page, with its neighbours (for the swipe between them), at an intensity 0..1. */
class AllInOneFilter(val imageInfo: ImageInfo, val previous: ApiFilterWrapper, val current: ApiFilterWrapper, val next: ApiFilterWrapper) {
    /**
     * Starts at 0 and is not clamped: setIntensity stores whatever value it is given.
     */
    private var intensity = 0f

    fun getIntensity() = intensity

    fun setIntensity(value: Float) {
        intensity = value
    }
}
