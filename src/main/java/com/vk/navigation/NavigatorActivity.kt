/*
 * Makes one frame the content view and adds to it the fragment named in the intent. On a recreated
 * activity the fragment manager restores the fragment, so it is not added twice.
 */
package com.vk.navigation

import android.os.Bundle
import android.widget.FrameLayout
import com.dalsaza.lite.R
import com.dalsaza.lite.VKActivity
import com.vk.core.fragments.FragmentImpl

/** Hosts the fragment that a Navigator opens, full screen, in the theme its builder gave; back goes to the fragment first. */
open class NavigatorActivity : VKActivity() {

    /** The window options of the navigator's builder. */
    val windowOptions: Bundle
        get() = intent.getBundleExtra(NavigatorKeys.ARGUMENTS)?.getBundle(KEY_WINDOW) ?: Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate to apply; 0, what getInt returns when no
        // theme was given, keeps the activity's own theme.
        windowOptions.getInt(KEY_THEME).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.navigator_fragment_container
        setContentView(container)
        if (savedInstanceState == null) {
            // An intent without a fragment name closes the activity at once.
            val name = intent.getStringExtra(KEY_FRAGMENT) ?: return finish()
            val fragment = android.support.v4.app.Fragment.instantiate(this, name)
            fragment.arguments = intent.getBundleExtra(NavigatorKeys.ARGUMENTS)
            // commitNow adds the fragment synchronously, so the fragment property finds it as soon
            // as onCreate returns.
            supportFragmentManager.beginTransaction().add(R.id.navigator_fragment_container, fragment).commitNow()
        }
    }

    val fragment: android.support.v4.app.Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.navigator_fragment_container)

    override fun onBackPressed() {
        // The fragment may consume back, but only a FragmentImpl is asked.
        if ((fragment as? FragmentImpl)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {
        const val KEY_FRAGMENT = "navigator_fragment"
        const val KEY_WINDOW = "navigator_window"
        const val KEY_THEME = "theme"
    }
}
