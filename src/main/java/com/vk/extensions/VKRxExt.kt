/*
 * Disposes a subscription when the fragment that owns it is destroyed.
 */
package com.vk.extensions

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import io.reactivex.disposables.Disposable

/** Ties Rx subscriptions to the screens that hold them. */
object VKRxExt {
    /** Disposes [d] when [fragment] is destroyed; at once when it is not attached. */
    @JvmStatic
    fun addTo(d: Disposable, fragment: Fragment): Disposable {
        val fm = fragment.fragmentManager
        // A fragment with no manager is not attached, so there is nothing to wait for and the work
        // stops now.
        if (fm == null) {
            d.dispose()
            return d
        }
        fm.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(manager: FragmentManager, f: Fragment) {
                // The callback hears about every fragment of this manager, so only the owner's
                // destruction counts. The callback then removes itself, so it fires once.
                if (f === fragment) {
                    d.dispose()
                    manager.unregisterFragmentLifecycleCallbacks(this)
                }
            }
        }, false)
        return d
    }
}
