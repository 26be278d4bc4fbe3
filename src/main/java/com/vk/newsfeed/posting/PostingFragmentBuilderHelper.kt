/*
 * Configures how the post composer opens. build hands a PostingFragmentBuilder to
 * NavigatorExt.applyBuilder along with a dialog-activity builder carrying a theme and fullscreen
 * off. applyLayout sets shared window options and adds an orientation-based height only when a
 * tablet is detected.
 */
package com.vk.newsfeed.posting

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import com.vk.common.AppStateTracker
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.extensions.NavigatorExt
import com.vk.navigation.Navigator
import com.dalsaza.lite.R
import com.dalsaza.lite.TabletDialogActivity

/** Builds the navigator of the post composer: a dialog on tablets, the whole screen on phones. */
class PostingFragmentBuilderHelper {
    /**
     * The fragment builder receives the dialog settings from navigatorBuilder.
     */
    fun build(): PostingFragmentBuilder = NavigatorExt.applyBuilder(PostingFragmentBuilder(PostingFragment::class.java), navigatorBuilder())

    private fun navigatorBuilder() = tabletBuilder().theme(R.style.VKFragmentDialogTheme).fullscreen(false)

    /**
     * The background color set here is set again to the same value inside applyLayout.
     */
    fun tabletBuilder(): Navigator.NavigatorBuilder
            = applyLayout(TabletDialogActivity.TabletDialogBuilder().windowBackground(VKThemeHelper.resolveColor(R.attr.background_content)))

    fun applyLayout(navigator: TabletDialogActivity.TabletDialogBuilder, context: Context? = null): TabletDialogActivity.TabletDialogBuilder {
        // Falls back to the current activity; a null context counts as not a tablet, so no height
        // is set.
        val ctx: Context? = context ?: AppStateTracker.instance.getCurrentActivity()
        val isTablet = ctx != null && Screen.isTablet(ctx)
        return navigator.windowBackground(VKThemeHelper.resolveColor(R.attr.background_content)).gravity(Gravity.CENTER).softInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).maxWidth(Screen.dp(600f)).minHeight(PostingFragmentBuilder.getMinHeight()).withoutToolbar().withoutCloseButton().dimAmount(0f)
                .apply {
                    if (isTablet) {
                        // Orientation comes from the app context, not ctx; a 2000 px screen gives
                        // 1500 in portrait and 1800 in landscape, the same factors PostingFragment
                        // uses.
                        if (Screen.isPortrait(AppContextHolder.context)) {
                            height((Screen.getHeight() * 0.75).toInt())
                        } else {
                            height((Screen.getHeight() * 0.9).toInt())
                        }
                    }
                }
    }
}
