/*
 * MusicSearchModelImpl implements it: its listeners hear when the keyboard should hide, and
 * release, from ActiveModel, drops them and any pending search.
 */
package com.vk.music.search

import com.vk.music.engine.ActiveModel
import com.vk.music.sections.MusicSectionsModel

/** The music search: its query, whether it was forced, the catalogue sections of its start and its results. */
interface MusicSearchModel : ActiveModel {
    interface Listener {
        fun onHideKeyboard()
        fun onQueryChanged(query: String)
    }

    fun query(): String
    fun isForced(): Boolean
    fun updateQuery(query: String)
    fun sectionsModel(): MusicSectionsModel
    fun resultsModel(): MusicSearchResultsModel
    fun addListener(listener: Listener)
    fun removeListener(listener: Listener)
}
