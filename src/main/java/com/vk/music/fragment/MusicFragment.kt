/*
 * Creates the tabbed model once, for the current account's user, and puts a new subscription
 * button and a new tab container over it in each view.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.core.fragments.FragmentImpl
import com.vk.music.model.TabbedMusicModel
import com.vk.music.subscription.button.BuyMusicSubscriptionButton
import com.vk.music.view.MusicTabbedContainer

/** The user's music: the subscription button over their tracks and playlists in tabs (MusicTabbedContainer over a TabbedMusicModel). */
class MusicFragment : FragmentImpl() {
    private lateinit var model: TabbedMusicModel

    override fun b(savedInstanceState: Bundle?) {
        // The uid is read when the fragment is created; a later account change does not reach this
        // model.
        model = TabbedMusicModel(VKAccountManager.getCurrent().uid)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            LinearLayout(requireActivity()).apply {
                orientation = LinearLayout.VERTICAL
                addView(BuyMusicSubscriptionButton(requireActivity()))
                // A height of 0 with weight 1 lets the tabs take all the height the button leaves.
                addView(MusicTabbedContainer(requireActivity(), model), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
}
