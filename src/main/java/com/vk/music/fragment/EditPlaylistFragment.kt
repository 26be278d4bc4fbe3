/*
 * Builds the edit model once per fragment from its arguments and starts its load before any view
 * exists; each view built later wraps that same model.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.fragments.FragmentImpl
import com.vk.music.model.EditPlaylistModel
import com.vk.music.model.impl.EditPlaylistModelImpl
import com.vk.music.view.EditPlaylistContainer

/** Edits one of the user's playlists (EditPlaylistContainer over an EditPlaylistModel). */
class EditPlaylistFragment : FragmentImpl() {
    private lateinit var model: EditPlaylistModel

    override fun b(savedInstanceState: Bundle?) {
        // Missing arguments leave both ids at 0 and the title empty.
        val args = arguments ?: Bundle()
        model = EditPlaylistModelImpl(args.getInt(PlaylistFragment.KEY_OWNER_ID), args.getInt(PlaylistFragment.KEY_PLAYLIST_ID),
                args.getString(PlaylistFragment.KEY_TITLE) ?: "")
        model.load()
    }

    /**
     * A rebuilt view shows the edits already made, because the model outlives it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            EditPlaylistContainer(requireActivity(), model)
}
