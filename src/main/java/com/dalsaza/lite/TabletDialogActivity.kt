/*
 * The builder stores window options under string keys, and the activity reads the same keys back
 * from windowOptions to shape its window. onCreate reads the height and the soft-input mode, then
 * calls applyLayoutParams. applyLayoutParams works out width, height, gravity and dim from those
 * options and the screen size.
 */
package com.dalsaza.lite

import android.os.Bundle
import android.view.WindowManager
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorActivity

/** On a tablet, hosts a screen in a dialog window: its background, gravity, size limits and dim as the builder set them. */
class TabletDialogActivity : NavigatorActivity() {

    /** The window options of a screen shown in a dialog on tablets. */
    class TabletDialogBuilder : Navigator.NavigatorBuilder() {
        /**
         * Every setter returns the builder, so calls chain.
         */
        fun windowBackground(color: Int) = apply { options.putInt("background", color) }

        fun gravity(gravity: Int) = apply { options.putInt("gravity", gravity) }

        fun softInputMode(mode: Int) = apply { options.putInt("input_mode", mode) }

        fun maxWidth(width: Int) = apply { options.putInt("max_width", width) }

        fun minHeight(height: Int) = apply { options.putInt("min_height", height) }

        fun height(height: Int) = apply { options.putInt("height", height) }

        fun withoutToolbar() = apply { options.putBoolean("no_toolbar", true) }

        fun withoutCloseButton() = apply { options.putBoolean("no_close", true) }

        fun dimAmount(amount: Float) = apply { options.putFloat("dim", amount) }
    }

    private var height = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing height gives 0, which later makes the window wrap its content.
        height = windowOptions.getInt("height")
        // Without an input_mode option the window resizes for the keyboard.
        window.setSoftInputMode(windowOptions.getInt("input_mode", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE))
        applyLayoutParams()
    }

    fun setHeight(height: Int) {
        // Only stores the value; the window changes at the next applyLayoutParams call.
        this.height = height
    }

    /** Sizes the window: at most the builder's width, the height set (at least its minimum), at its gravity and dim. */
    fun applyLayoutParams() {
        val options = windowOptions
        val params = window.attributes
        // The screen width capped by max_width. On a 1080-pixel screen, 720 gives 720 and 1600
        // gives 1080; no option means full width.
        params.width = Math.min(resources.displayMetrics.widthPixels, options.getInt("max_width", resources.displayMetrics.widthPixels))
        // A set height is raised to min_height: height 400 with minimum 600 gives 600.
        params.height = if (height > 0) Math.max(height, options.getInt("min_height")) else WindowManager.LayoutParams.WRAP_CONTENT
        // When gravity or dim is unset, the window keeps its current value.
        params.gravity = options.getInt("gravity", params.gravity)
        params.dimAmount = options.getFloat("dim", params.dimAmount)
        // Assigning the attributes back is what makes the window take the new values.
        window.attributes = params
    }
}
