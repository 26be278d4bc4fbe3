/*
 * Tracks soft-keyboard visibility from height reports and tells listeners only when visibility
 * changes, storing every positive height.
 */
package com.vk.core.vc

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the soft keyboard is shown and how tall it is. The height last seen is kept in the
 * "keyboard" preferences, so a panel can take the keyboard's place before it first opens.
 */
object KeyboardController {

    interface Listener {
        fun onKeyboardOpen(height: Int)
        fun onKeyboardClose()
    }

    private const val KEY_HEIGHT = "keyboard_height"

    /**
     * Copy-on-write lets a listener add or remove listeners during dispatch, and addIfAbsent keeps
     * each listener only once.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    /**
     * Starts as false, so the first positive report opens the keyboard.
     */
    private var visible = false

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun isKeyboardVisible() = visible

    /** The keyboard's height when last open; 0 before it ever opened. */
    @JvmStatic
    fun getKeyboardHeight(): Int = KeyboardControllerPreferencesClosure2.getPreferences().getInt(KEY_HEIGHT, 0)

    /** Told by the window that the keyboard now covers [height] px (0: closed). */
    @JvmStatic
    fun onKeyboardHeightChanged(height: Int) {
        val nowVisible = height > 0
        // The height is stored before the visibility check, so a resize while open updates it
        // without callbacks: 0→700 opens with 700, 700→750 only stores 750, and 750→0 closes.
        if (nowVisible) KeyboardControllerPreferencesClosure2.getPreferences().edit().putInt(KEY_HEIGHT, height).apply()
        if (nowVisible == visible) return
        visible = nowVisible
        for (l in listeners) if (nowVisible) l.onKeyboardOpen(height) else l.onKeyboardClose()
    }
}
