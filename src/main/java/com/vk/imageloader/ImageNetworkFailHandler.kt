/*
 * Records each failed VKImageView in a thread-safe list as a weak reference, so the list does not
 * keep the view alive.
 */
package com.vk.imageloader

import com.vk.imageloader.view.VKImageView
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the image views whose load failed after their retries. */
object ImageNetworkFailHandler {

    private val failed = CopyOnWriteArrayList<WeakReference<VKImageView>>()

    @JvmStatic
    fun onLoadFailed(view: VKImageView) {
        failed.add(WeakReference(view))
    }
}
