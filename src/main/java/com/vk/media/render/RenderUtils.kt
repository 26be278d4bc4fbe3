/*
 * Gives Java and Kotlin callers a new EglDrawable through one static call.
 */
package com.vk.media.render

import com.vk.media.gles.EglDrawable

/** Render helpers: the drawable that draws an input texture. */
object RenderUtils {
    @JvmStatic
    fun createDrawable(texture: RenderTexture?): EglDrawable = EglDrawable()
}
