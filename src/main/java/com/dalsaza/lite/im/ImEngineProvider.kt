/*
 * get and getInstance return the same global engine to different callers; the counter decides when
 * its long poll runs.
 */
package com.dalsaza.lite.im

import com.vk.im.engine.ImEngine
import com.vk.im.engine.imEngine

/**
 * The app's messenger engine, and its long poll kept running while a messenger screen is started: the first
 * screen to start starts it, the last to stop stops it.
 */
object ImEngineProvider {
    private var counted: ImEngine? = null
    private var started = 0

    @JvmStatic
    fun get(): ImEngine = imEngine

    @JvmStatic
    fun getInstance(): ImEngine = imEngine

    fun onScreenStarted() {
        val engine = imEngine
        // If the global engine was replaced, the count restarts at 0 for the new one.
        if (counted !== engine) {
            counted = engine
            started = 0
        }
        if (started++ == 0) engine.startLongPoll()
    }

    fun onScreenStopped() {
        // For example, two starts give 2 and one startLongPoll; two stops bring it back to 0 and
        // call stopLongPoll; a stop after the engine was replaced leaves the count alone.
        if (counted === imEngine && --started == 0) imEngine.stopLongPoll()
    }
}
