/*
 * Holds the selected theme id and lazily builds one themed wrapper of the app context. Theme
 * attribute colours are resolved against that wrapper.
 */
package com.vk.core.ui.themes

import android.content.Context
import android.support.annotation.AttrRes
import android.view.ContextThemeWrapper
import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder
import com.vk.core.util.color

/** The app's colour theme: its style id and the colours of its attributes. */
object VKThemeHelper {

    private var themeId = R.style.VkLightTheme
    private var themed: Context? = null

    @JvmStatic
    fun currentThemeId(): Int = themeId

    @JvmStatic
    fun isLightTheme() = themeId == R.style.VkLightTheme

    @JvmStatic
    fun setTheme(id: Int) {
        themeId = id
        // Dropping the cached wrapper makes the next themedContext build one for the new id. A
        // wrapper taken before this keeps the old theme.
        themed = null
    }

    /** The app context under the current theme. */
    @JvmStatic
    fun themedContext(): Context =
            themed ?: ContextThemeWrapper(AppContextHolder.context, themeId).also { themed = it }

    /** The colour the current theme gives [attr]; 0 when it has none. */
    @JvmStatic
    fun resolveColor(@AttrRes attr: Int): Int = themedContext().color(attr, 0)

    @JvmStatic
    fun a(@AttrRes attr: Int): Int = resolveColor(attr)
}
