/*
 * Base activity that sets the status bar colour on each resume and toggles the action bar's up
 * button.
 */
package com.dalsaza.lite

import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

/**
 * The app's activity: its status bar takes the app's dark colour, unless the screen sets its own (handleStatusBar off);
 * while a screen turns its navigation off (it composes something), its action bar has no up button.
 */
open class VKActivity : AppCompatActivity() {
    @JvmField
    protected var handleStatusBar = true

    override fun onResume() {
        super.onResume()
        // Set again every time the screen comes back to the front.
        if (handleStatusBar) window.statusBarColor = ContextCompat.getColor(this, R.color.gray_800)
    }

    fun setNavigationEnabled(enabled: Boolean) {
        // Does nothing when the activity has no support action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }
}
