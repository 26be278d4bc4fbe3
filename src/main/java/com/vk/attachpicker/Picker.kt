/*
 * Shared helpers for the attach picker: the app context, a main-looper handler for posting work,
 * the callback type for results, and the Intent format of the picked file.
 */
package com.vk.attachpicker

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.vk.core.util.AppContextHolder
import java.io.File

/** The attach picker's context and main-thread queue. */
object Picker {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun getContext(): Context = AppContextHolder.context

    @JvmStatic
    fun post(runnable: Runnable) = handler.post(runnable)

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMs: Long) = handler.postDelayed(runnable, delayMs)
}

/** Takes what the picker (or its editor) hands back. */
interface AttachResulter {
    /**
     * Called with the result Intent. GalleryFragment sets it as its activity's result.
     */
    fun onResult(intent: Intent)
}

/** The picker's result: the file picked. */
object SelectionContext {
    private const val EXTRA_FILE = "file"

    @JvmStatic
    fun createResultIntent(file: File): Intent = Intent().putExtra(EXTRA_FILE, file.path)

    @JvmStatic
    fun getResultFile(intent: Intent?): File? = intent?.getStringExtra(EXTRA_FILE)?.let { File(it) }
}
