package com.vk.core.extensions

import android.app.Dialog

/** True when the dialog is there and on screen. */
fun Dialog?.isShowingEx(): Boolean = this != null && isShowing
