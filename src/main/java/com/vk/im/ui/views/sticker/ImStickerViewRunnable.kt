/*
 * Wraps a Kotlin function as a Runnable that calls it when run.
 */
package com.vk.im.ui.views.sticker

internal class ImStickerViewRunnable(private val func: ()->Unit) : Runnable {
    override fun run() = func.invoke()
}
