/*
 * Holds the application Context in a static lateinit field; reading it before it is assigned
 * throws.
 */
package com.vk.core.util

import android.annotation.SuppressLint
import android.content.Context

/** The application context, set by the Application's onCreate for code that has no context at hand. */
@SuppressLint("StaticFieldLeak")
object AppContextHolder {

    @JvmStatic
    lateinit var context: Context
}
