/*
 * A plain subclass of the support AlertDialog.Builder that adds nothing.
 */
package com.vk.core.dialogs.alert

import android.content.Context
import android.support.v7.app.AlertDialog

/** The app's alert dialog. */
object VkAlertDialog {
    class Builder(context: Context) : AlertDialog.Builder(context)
}
