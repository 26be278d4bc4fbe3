/*
 * Copies a builder's window options into a navigator's arguments before the navigator is started.
 */
package com.vk.extensions

import com.dalsaza.lite.TabletDialogActivity
import com.vk.core.util.Screen
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorActivity

object NavigatorExt {

    /** [navigator] opens with the window options of [builder]: a tablet dialog's in a dialog window on a tablet. */
    @JvmStatic
    fun <T : Navigator> applyBuilder(navigator: T, builder: Navigator.NavigatorBuilder): T {
        navigator.args.putBundle(NavigatorActivity.KEY_WINDOW, builder.options)
        // Only a TabletDialogBuilder on a tablet switches the target to TabletDialogActivity;
        // otherwise the navigator keeps its own activity class.
        if (builder is TabletDialogActivity.TabletDialogBuilder && Screen.isTablet()) navigator.activityClass = TabletDialogActivity::class.java
        return navigator
    }
}
