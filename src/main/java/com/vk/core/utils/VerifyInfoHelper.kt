package com.vk.core.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import com.dalsaza.lite.R
import com.vk.dto.common.VerifyInfo

/** The badge shown beside the name of a verified owner, in the colours of the background it stands on. */
class VerifyInfoHelper {

    /** The background the badge stands on: white draws it white, for a dark or video background. */
    enum class ColorTheme(val color: Int) {
        white(Color.WHITE)
    }

    fun createBadgeDrawable(verifyInfo: VerifyInfo, context: Context, theme: ColorTheme): Drawable {
        val badge = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_verified_badge)!!.mutate())
        DrawableCompat.setTint(badge, theme.color)
        return badge
    }

    companion object {
        @JvmField
        val instance = VerifyInfoHelper()

        /** The badge of a verified name, on the background of [theme]. */
        fun getVerifyIcon(verifyInfo: VerifyInfo, context: Context, theme: ColorTheme) = instance.createBadgeDrawable(verifyInfo, context, theme)

        /** The badge of a verified name on a plain background, in its own colour. */
        fun getVerifiedIcon(context: Context, verifyInfo: VerifyInfo): Drawable = ContextCompat.getDrawable(context, R.drawable.ic_verified_badge)!!
    }
}
