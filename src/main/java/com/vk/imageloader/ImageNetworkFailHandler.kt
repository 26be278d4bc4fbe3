package com.vk.imageloader

import com.vk.imageloader.view.VKImageView
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the image views whose load failed after their retries, and loads them again when the
 * network comes back.
 */
object ImageNetworkFailHandler {

    private val failed = CopyOnWriteArrayList<WeakReference<VKImageView>>()

    @JvmStatic
    fun onLoadFailed(view: VKImageView) {
        failed.add(WeakReference(view))
    }

    /** Retries every failed view still alive; called when the network is available again. */
    @JvmStatic
    fun onNetworkAvailable() {
        val views = failed.mapNotNull { it.get() }
        failed.clear()
        views.forEach { it.retryLoad() }
    }

    @JvmStatic
    fun failedCount() = failed.count { it.get() != null }
}
