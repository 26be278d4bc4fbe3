/*
 * The adapter is a field, so episodes already fetched survive a rebuilt view and onCreateView
 * fetches only into an empty list. Each page asks for PAGE_SIZE episodes from offset itemCount and
 * appends them; scrolling near the end asks for the next, until the server's total is reached.
 */
package com.vk.music.podcasts.list

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.R
import com.vk.api.audio.PodcastsGetEpisodes
import com.vk.core.fragments.FragmentImpl
import com.vk.music.model.impl.PlayerModelImpl
import com.vk.music.podcasts.single.PodcastPageFragment
import com.vk.music.podcasts.ui.PodcastEpisodesAdapter
import com.vk.music.view.LastReachedScrollListener
import io.reactivex.disposables.Disposable

/** An owner's podcast episodes (owner id under "Podcast.OwnerId"), page by page; a tap opens the episode's page. */
class PodcastsListFragment : FragmentImpl() {
    private val adapter = PodcastEpisodesAdapter(PlayerModelImpl.getInstance()) { PodcastPageFragment.open(requireContext(), it) }
    private var ownerId = 0
    private var total = -1
    private var request: Disposable? = null

    override fun b(savedInstanceState: Bundle?) {
        // With no arguments or no such key the owner id stays 0.
        ownerId = arguments?.getInt("Podcast.OwnerId") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(requireContext())
        list.id = R.id.podcasts_list
        list.setBackgroundColor(0xffffffff.toInt())
        val lm = LinearLayoutManager(requireContext())
        list.layoutManager = lm
        list.adapter = adapter
        list.addOnScrollListener(LastReachedScrollListener(lm, 5).apply { setOnLastReachedListener { loadMore() } })
        if (adapter.itemCount == 0) loadMore()
        return list
    }

    private fun loadMore() {
        // Skips while a request is in flight (a finished subscription reports itself disposed) and
        // once a known total is held. Example: a total of 65 gives pages at offsets 0 and 30, then
        // one at 60 that brings 5, and 65 ends it.
        if (request?.isDisposed == false || (total >= 0 && adapter.itemCount >= total)) return
        // A failure resets total to unknown, so a later scroll tries again.
        request = PodcastsGetEpisodes(ownerId, adapter.itemCount, PAGE_SIZE).toUiObservable().subscribe({
            total = it.total
            adapter.appendItems(it.list)
        }, { total = -1 })
    }

    override fun A_() {
        request?.dispose()
    }

    companion object {
        const val PAGE_SIZE = 30
    }
}
