/*
 * Owns one sections model and one results model and passes the results' scroll start on to its
 * listeners as onHideKeyboard. updateQuery compares trimmed text: the query is kept as typed,
 * while the results are searched for the trimmed form.
 */
package com.vk.music.search

import com.vk.music.sections.MusicSectionsModel
import com.vk.music.sections.MusicSectionsModelImpl

/**
 * The search's state, kept while the screen lives: the query last sent (the one given at the start, at first),
 * the sections shown before a query and the results of the query. Results are asked for only when the query
 * changes; listeners hear when the user starts to look through the results (the keyboard should go).
 */
class MusicSearchModelImpl(private var query: String, private val forced: Boolean) : MusicSearchModel {
    private val sections = MusicSectionsModelImpl()
    private val results = MusicSearchResultsModel()
    private val listeners = ArrayList<MusicSearchModel.Listener>()

    init {
        // Loops over a copy, so a listener may remove itself while it is being told.
        results.onScrollStarted = { listeners.toList().forEach { it.onHideKeyboard() } }
        if (query.isNotEmpty()) results.search(query)
    }

    override fun query() = query

    override fun isForced() = forced

    override fun updateQuery(query: String) {
        val q = query.trim()
        // Example: with "rock" searched, updateQuery("rock ") changes nothing, not even the stored
        // text; an emptied query clears the results once, and a later blank one is ignored.
        if (q == this.query.trim() && (q.isEmpty() || results.query == q)) return
        this.query = query
        if (q.isEmpty()) results.clear() else results.search(q)
    }

    override fun sectionsModel(): MusicSectionsModel = sections

    override fun resultsModel() = results

    override fun addListener(listener: MusicSearchModel.Listener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: MusicSearchModel.Listener) {
        listeners.remove(listener)
    }

    override fun release() {
        listeners.clear()
        results.release()
    }
}
