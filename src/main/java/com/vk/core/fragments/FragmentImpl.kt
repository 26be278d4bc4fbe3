package com.vk.core.fragments

import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * The app's fragment: lifecycle hooks under the names the screens override (b = create,
 * A_ = view destroyed, H = destroyed), back handling and finish.
 */
open class FragmentImpl : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b(savedInstanceState)
    }

    /** Runs in onCreate. */
    open fun b(savedInstanceState: Bundle?) {}

    override fun onDestroyView() {
        A_()
        super.onDestroyView()
    }

    /** Runs when the view is destroyed. */
    open fun A_() {}

    override fun onDestroy() {
        H()
        super.onDestroy()
    }

    /** Runs when the fragment is destroyed. */
    open fun H() {}

    /** Whether the fragment is added to an activity. */
    fun o_(): Boolean = isAdded

    /** True when the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    /** Closes the screen: pops this fragment, or ends the activity that hosts only it. */
    open fun finish() {
        val fm = fragmentManager ?: return
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        } else {
            activity?.finish()
        }
    }
}
