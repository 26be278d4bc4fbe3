package com.vk.core.dialogs

import android.app.ProgressDialog
import android.content.Context

/** The app's progress dialog: a spinner with an optional title and message. */
@Suppress("DEPRECATION")
open class VKProgressDialog(context: Context) : ProgressDialog(context)
