/*
 * Runs as a plain function: it registers the listener with the handler before starting the
 * recogniser's intent under VoiceUtils.REQUEST_CODE, so the listener is in place before any
 * answer.
 */
package com.vk.music.search

import com.vk.core.utils.VoiceUtils
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener

/** The search bar's voice button: starts the speech recogniser; its answer reaches [listener] through [handler]. */
internal class MusicSearchContainerVoiceButtonActionClosure(
        private val handler: LifecycleHandler,
        private val listener: LifecycleListener
) : () -> Unit {
    override fun invoke() {
        handler.addListener(listener)
        handler.startActivityForResult(VoiceUtils.createIntent(), VoiceUtils.REQUEST_CODE)
    }
}
