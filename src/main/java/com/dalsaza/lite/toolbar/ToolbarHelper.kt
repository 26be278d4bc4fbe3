/*
 * Gives a LoaderFragment's toolbar a back arrow that finishes the fragment, and later tells
 * whether a toolbar carries a navigation icon.
 */
package com.dalsaza.lite.toolbar

import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import com.dalsaza.lite.R
import com.vk.core.fragments.FragmentImpl
import me.grishka.appkit.fragments.LoaderFragment

/** Sets up the toolbars of screens: a back arrow where the screen has one to go back from. */
object ToolbarHelper {

    /** The screen's toolbar gets the back arrow, which closes the screen, when it sits over another screen. */
    @JvmStatic
    fun setupToolbar(fragment: LoaderFragment) {
        // A fragment without a toolbar is left as it is.
        val toolbar = fragment.toolbar ?: return
        // A screen that is the root of its task gets no arrow here, so hasBackButton reports false
        // for it unless some other code set an icon.
        if (fragment.isNotTaskRoot) {
            toolbar.setNavigationIcon(R.drawable.ic_back_24dp)
            toolbar.setNavigationOnClickListener { fragment.finish() }
        }
    }

    /** Whether [toolbar] of [fragment] shows a back arrow. */
    @JvmStatic
    fun hasBackButton(fragment: Fragment, toolbar: Toolbar?): Boolean = toolbar?.navigationIcon != null
}
