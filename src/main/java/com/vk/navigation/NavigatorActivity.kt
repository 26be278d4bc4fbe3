package com.vk.navigation

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout
import com.dalsaza.lite.R
import com.vk.core.fragments.FragmentImpl

/** Hosts the fragment that a Navigator opens, full screen; back goes to the fragment first. */
class NavigatorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.navigator_fragment_container
        setContentView(container)
        if (savedInstanceState == null) {
            val name = intent.getStringExtra(KEY_FRAGMENT) ?: return finish()
            val fragment = android.support.v4.app.Fragment.instantiate(this, name)
            fragment.arguments = intent.getBundleExtra(NavigatorKeys.ARGUMENTS)
            supportFragmentManager.beginTransaction().add(R.id.navigator_fragment_container, fragment).commitNow()
        }
    }

    val fragment: android.support.v4.app.Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.navigator_fragment_container)

    override fun onBackPressed() {
        if ((fragment as? FragmentImpl)?.onBackPressed() == true) return
        super.onBackPressed()
    }

    companion object {
        const val KEY_FRAGMENT = "navigator_fragment"
    }
}
