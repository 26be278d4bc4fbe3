package com.vk.im.ui.components.common

/** Tells the user of a failure. */
fun showError(t: Throwable) = NotifyIdUtils.showError(t)
