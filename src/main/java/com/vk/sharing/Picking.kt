/*
 * Holds the Navigator builder that opens a given fragment class as the picking screen; it is open
 * so that it can be subclassed.
 */
package com.vk.sharing

import android.support.v4.app.Fragment
import com.vk.navigation.Navigator

/** Picking a target to share to or act as (a community of the user): its screen. */
object Picking {
    open class Builder(fragment: Class<out Fragment>) : Navigator(fragment)
}
