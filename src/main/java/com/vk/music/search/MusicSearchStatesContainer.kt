/*
 * A FrameLayout stacking two lists and a status line: showingResults picks the visible list, and
 * update() refills both adapters from the models and sets the status. It listens to the sections
 * model, the results model and its own track model only while attached, and each of their calls
 * ends in update() or a toast. Scrolling near the end of the results asks for the next page.
 */
package com.vk.music.search

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.engine.`MusicTrackModel$Callback`
import com.vk.music.model.impl.MusicTrackModelImpl
import com.vk.music.sections.MusicSectionsModel
import com.vk.music.sections.`MusicSectionsModel$Callback`
import com.vk.music.ui.track.MusicTrackItemsAdapter
import com.vk.music.view.LastReachedScrollListener

/**
 * The search's two states: before a query, the catalogue's tracks (a tap searches for the track's artist
 * through [onQuery]); with a query, the tracks found (a tap adds the track to the user's tracks).
 */
@SuppressLint("ViewConstructor")
class MusicSearchStatesContainer(
        context: Context,
        private val sectionsModel: MusicSectionsModel,
        private val resultsModel: MusicSearchResultsModel,
        private val onQuery: (String) -> Unit
) : FrameLayout(context), `MusicSectionsModel$Callback`, MusicSearchResultsModel.Callback, `MusicTrackModel$Callback` {

    private val sectionsAdapter = MusicTrackItemsAdapter()
    private val resultsAdapter = MusicTrackItemsAdapter()
    private val sectionsList = list(sectionsAdapter, R.id.music_search_sections)
    private val resultsList = list(resultsAdapter, R.id.music_search_results)
    private val status = TextView(context)
    /**
     * Used only to add a tapped result; its answers come back as the toasts in onTrackChanged.
     */
    private val trackModel = MusicTrackModelImpl()
    /**
     * False at first, so the start state shows until showResults is called.
     */
    private var showingResults = false

    init {
        addView(sectionsList)
        addView(resultsList)
        status.id = R.id.music_search_status
        status.gravity = Gravity.CENTER
        status.setTextColor(0xff777777.toInt())
        addView(status)
        // A catalogue track's artist becomes the new query through onQuery.
        sectionsAdapter.onItemClickListener = { _, track -> onQuery(track.artist) }
        resultsAdapter.onItemClickListener = { _, track -> trackModel.addTrack(track, null) }
        val lm = resultsList.layoutManager as LinearLayoutManager
        resultsList.addOnScrollListener(LastReachedScrollListener(lm, 5).apply { setOnLastReachedListener { resultsModel.loadMore() } })
        resultsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the start of a drag counts; MusicSearchModelImpl turns it into
                // onHideKeyboard for its listeners.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) resultsModel.scrollStarted()
            }
        })
        // Sets visibilities and status before the first attach.
        update()
    }

    private fun list(adapter: MusicTrackItemsAdapter, id: Int) = RecyclerView(context).also {
        it.id = id
        it.layoutManager = LinearLayoutManager(context)
        it.adapter = adapter
    }

    /** Shows the start state; false when it was shown already. */
    fun showInitialState(): Boolean {
        if (!sectionsModel.isLoaded()) sectionsModel.load()
        val changed = showingResults
        showingResults = false
        update()
        return changed
    }

    fun showResults() {
        showingResults = true
        update()
    }

    private fun update() {
        sectionsList.visibility = if (showingResults) View.GONE else View.VISIBLE
        resultsList.visibility = if (showingResults) View.VISIBLE else View.GONE
        // Both adapters get fresh lists on every update: the sections' tracks flattened in section
        // order, and a copy of the results, so a later append to the model's list does not change
        // the adapter's list under it.
        sectionsAdapter.setItems(sectionsModel.getSections().flatMap { it.audios }.toMutableList())
        resultsAdapter.setItems(ArrayList(resultsModel.tracks))
        // The error wins over "nothing found"; total is 0 only after an answer said so, since it
        // is -1 before. In the start state the status is emptied.
        status.text = when {
            showingResults && resultsModel.error != null -> context.getString(R.string.music_error)
            showingResults && resultsModel.total == 0 -> context.getString(R.string.music_search_nothing)
            else -> ""
        }
    }

    /**
     * Registered only while attached, so the models hold this view only then; update() catches up
     * on changes missed while detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        sectionsModel.addCallback(this)
        resultsModel.addCallback(this)
        trackModel.addCallback(this)
        update()
    }

    override fun onDetachedFromWindow() {
        sectionsModel.removeCallback(this)
        resultsModel.removeCallback(this)
        trackModel.removeCallback(this)
        super.onDetachedFromWindow()
    }

    override fun onSectionsLoaded(model: MusicSectionsModel) = update()

    /**
     * Written directly and not kept: the next update() empties the status again in the start
     * state.
     */
    override fun onError(model: MusicSectionsModel, error: VKApiExecutionException) {
        if (!showingResults) status.text = context.getString(R.string.music_error)
    }

    override fun onResultsChanged(model: MusicSearchResultsModel) = update()

    override fun onTrackChanged(track: MusicTrack, playlist: Playlist?, error: VKApiExecutionException?, done: Boolean) {
        // A failure shows the API error's message; success shows the added-track text.
        if (error != null) ToastUtils.show(error.message) else ToastUtils.show(R.string.music_track_added)
    }

    /**
     * This container starts no removals.
     */
    override fun onTrackRemoved(track: MusicTrack, result: Playlist?, playlist: Playlist?, error: VKApiExecutionException?, done: Boolean) {}
}
