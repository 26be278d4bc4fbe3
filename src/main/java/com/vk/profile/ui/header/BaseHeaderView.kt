/*
 * Base for profile headers: subclasses supply the photo view, and may report that the subscription
 * button is shortened by a neighbour.
 */
package com.vk.profile.ui.header

import android.content.Context
import android.widget.LinearLayout
import com.vk.imageloader.view.VKImageView

/** The header of a profile screen: the profile's photo, name and buttons. */
abstract class BaseHeaderView(context: Context) : LinearLayout(context) {
    abstract fun getProfilePhoto(): VKImageView

    /** Whether the subscription button shares its row with another. */
    open fun getShortSubscriptionButton() = false
}
