/*
 * One request at a time; each answer is checked against the query it was sent for, so an answer
 * for an earlier query is ignored. Every change, whether a page, an error or a clear, is told
 * through onResultsChanged.
 */
package com.vk.music.search

import com.vk.api.audio.AudioSearch
import com.vk.dto.music.MusicTrack
import com.vk.music.engine.ObservableModel
import io.reactivex.disposables.Disposable

/** The tracks found for the search's query, page by page; a new query drops the old answer. */
class MusicSearchResultsModel : ObservableModel<MusicSearchResultsModel.Callback>() {
    interface Callback {
        fun onResultsChanged(model: MusicSearchResultsModel)
    }

    var query: String = ""
        private set
    val tracks = ArrayList<MusicTrack>()
    var total = -1
        private set
    var error: Throwable? = null
        private set
    var onScrollStarted: () -> Unit = {}
    private var request: Disposable? = null

    /**
     * A subscription reports itself disposed once its answer or error has come, so this is true
     * only while a request is pending.
     */
    val isLoading: Boolean get() = request?.isDisposed == false

    fun hasMore() = total < 0 || tracks.size < total

    fun search(query: String) {
        clear()
        this.query = query
        loadMore()
    }

    fun loadMore() {
        // An empty query, which is also what clear leaves, has nothing to load.
        if (query.isEmpty() || isLoading || !hasMore()) return
        error = null
        val q = query
        request = AudioSearch(q, tracks.size, PAGE_SIZE).toUiObservable().subscribe({
            if (q != query) return@subscribe
            total = it.total
            tracks.addAll(it.list)
            notifyCallbacks { c -> c.onResultsChanged(this) }
        }, {
            if (q != query) return@subscribe
            error = it
            notifyCallbacks { c -> c.onResultsChanged(this) }
        })
    }

    fun clear() {
        // The pending request is cancelled before the query goes, so its answer cannot land in the
        // emptied list.
        request?.dispose()
        query = ""
        tracks.clear()
        total = -1
        error = null
        notifyCallbacks { c -> c.onResultsChanged(this) }
    }

    /** The user began to scroll the results. */
    fun scrollStarted() = onScrollStarted()

    fun release() = request?.dispose()

    companion object {
        const val PAGE_SIZE = 50
    }
}
