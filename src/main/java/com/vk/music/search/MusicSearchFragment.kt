/*
 * Hosts music search as a delegating fragment. Its delegate owns one MusicSearchModelImpl built
 * from the query and force flag in the arguments, and its container factory wraps that model in a
 * MusicSearchContainer. The created view is wrapped by the small player helper, which is released
 * in A_ before the superclass call.
 */
package com.vk.music.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.music.engine.ActiveModel
import com.vk.music.fragment.DelegatingFragment
import com.vk.music.fragment.FragmentDelegate
import com.vk.music.fragment.FragmentDelegateActiveModel
import com.vk.music.fragment.FragmentDelegateContainerFactory
import com.vk.music.utils.SmallPlayerHelper
import com.vk.navigation.interfaces.FragmentWithMiniAudioPlayer

class MusicSearchFragment : DelegatingFragment(), FragmentWithMiniAudioPlayer {
    private val smallPlayerHelper = SmallPlayerHelper()

    private val initialQuery: String
        get() {
            val args = arguments
            // Missing arguments and a missing key both give an empty query.
            return args?.getString("SearchFragment.arg.query", "") ?: ""
        }

    private val forceFlag: Boolean
        get() {
            val args = arguments
            // Defaults to false when there are no arguments.
            return args?.getBoolean("SearchFragment.arg.force")
                    ?: false
        }

    override fun A_() {
        smallPlayerHelper.release()
        super.A_()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return smallPlayerHelper.wrap(super.onCreateView(inflater, container, savedInstanceState))
    }

    override fun createFragmentDelegate(): FragmentDelegate {
        return FragmentDelegateActiveModel(object : FragmentDelegateContainerFactory {
            override fun createContainer(fd: FragmentDelegateActiveModel): View {
                // model(0) is the MusicSearchModelImpl at index 0 of the array passed below, so
                // this cast holds only while that array keeps it first.
                return MusicSearchContainer(this@MusicSearchFragment,
                        fd.model(0) as MusicSearchModelImpl)
            }
        }, arrayOf<ActiveModel>(MusicSearchModelImpl(initialQuery, forceFlag)))
    }
}
