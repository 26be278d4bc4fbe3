/*
 * A vertical header that loads an app's icon into a 72dp square image.
 */
package com.vk.identity.views

import android.content.Context
import android.widget.LinearLayout
import com.dalsaza.lite.data.ApiApplication
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView

/** The header of an app's request for the user's card data: the icon of the app that asks. */
class IdentityHeaderView(context: Context) : LinearLayout(context) {
    private val iconView = VKImageView(context)

    init {
        orientation = VERTICAL
        addView(iconView, LayoutParams(Screen.dp(72), Screen.dp(72)))
    }

    fun setApp(app: ApiApplication) {
        // An icon with no images loads nothing; otherwise the chosen image is the one for 72dp,
        // the size the view is laid out at.
        if (app.icon.images.isNotEmpty()) iconView.load(app.icon.getImageByWidth(Screen.dp(72)).url)
    }
}
