/*
 * Subclasses must supply the view; the destroy hooks do nothing unless overridden, and
 * DelegatingFragment calls them.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** What a DelegatingFragment hands its view and lifecycle to. */
abstract class FragmentDelegate {
    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    open fun onDestroyView() {}

    open fun onDestroy() {}
}
