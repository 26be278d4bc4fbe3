/*
 * Creates the delegate at the first view and reuses it for every later view of the fragment.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.fragments.FragmentImpl

/** A fragment whose view and lifecycle are handled by the FragmentDelegate it creates once. */
abstract class DelegatingFragment : FragmentImpl() {
    private var delegate: FragmentDelegate? = null

    abstract fun createFragmentDelegate(): FragmentDelegate

    private fun delegate(): FragmentDelegate = delegate ?: createFragmentDelegate().also { delegate = it }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            delegate().onCreateView(inflater, container, savedInstanceState)

    override fun A_() {
        // Reads the field, not delegate(), so a fragment that never built a view creates no
        // delegate just to destroy it.
        delegate?.onDestroyView()
    }

    override fun onDestroyed() {
        delegate?.onDestroy()
    }
}
