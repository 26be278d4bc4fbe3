/*
 * Dialog button handler that opens the system location settings screen with the given context,
 * whichever button was pressed.
 */
package com.vk.l

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/** Opens the system's location settings. */
class LocationSettingsClickListener(private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
