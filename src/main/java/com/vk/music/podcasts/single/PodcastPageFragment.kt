/*
 * The views are built in code; a PodcastScreenPresenter does the loading and reports through
 * showEpisode or showError. The episode starts as a bare track holding only the owner id and id
 * that open() writes into the arguments, and the presenter swaps in the server's copy. The player
 * listener goes on when the views are made and comes off in A_, which also cancels the presenter's
 * request.
 */
package com.vk.music.podcasts.single

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.music.MusicTrack
import com.vk.music.PlayerRefer
import com.vk.music.model.PlayerModel
import com.vk.music.model.impl.PlayerModelImpl
import com.vk.music.podcasts.single.a.PodcastScreenHeaderViewHolder
import com.vk.music.podcasts.ui.PodcastEpisodeHolder
import com.vk.navigation.Navigator
import org.json.JSONObject

/**
 * One podcast episode: a header with its play button, then its owner's other episodes (a tap plays one).
 * The rows follow the player (PodcastPageFragmentRefresher); a failed load shows the generic error.
 */
class PodcastPageFragment : FragmentImpl(), `PodcastScreenContract$View` {
    private val player: PlayerModel = PlayerModelImpl.getInstance()
    private lateinit var presenter: PodcastScreenPresenter
    /**
     * Kept in a field so the same instance that was added can be removed in A_.
     */
    private val refresher = PodcastPageFragmentRefresher(this)
    /**
     * Readable outside the class, but set only here when the view is made.
     */
    lateinit var recyclerView: RecyclerView
        private set
    private lateinit var error: TextView
    private val adapter = PageAdapter()

    override fun b(savedInstanceState: Bundle?) {
        val args = arguments ?: Bundle()
        // Only owner_id and id are filled in; missing arguments give 0 for both.
        val episode = MusicTrack(JSONObject().put("owner_id", args.getInt(KEY_OWNER_ID)).put("id", args.getInt(KEY_EPISODE_ID)))
        presenter = PodcastScreenPresenter(this, player, episode)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val root = FrameLayout(ctx)
        root.setBackgroundColor(0xffffffff.toInt())
        recyclerView = RecyclerView(ctx)
        recyclerView.id = R.id.podcast_page_list
        recyclerView.layoutManager = LinearLayoutManager(ctx)
        recyclerView.adapter = adapter
        root.addView(recyclerView)
        error = TextView(ctx)
        error.id = R.id.podcast_page_error
        error.setText(R.string.music_error)
        error.gravity = android.view.Gravity.CENTER
        error.visibility = View.GONE
        // A tap on the error text runs the whole load again.
        error.setOnClickListener { presenter.load() }
        root.addView(error)
        player.addListener(refresher)
        presenter.load()
        return root
    }

    override fun A_() {
        player.removeListener(refresher)
        presenter.release()
    }

    override fun showEpisode(episode: MusicTrack, others: List<MusicTrack>) {
        error.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        adapter.episode = episode
        adapter.others = others
        adapter.notifyDataSetChanged()
    }

    override fun showError() {
        recyclerView.visibility = View.GONE
        error.visibility = View.VISIBLE
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var episode: MusicTrack? = null
        var others: List<MusicTrack> = emptyList()

        /**
         * Nothing until an episode arrives, then the header plus one row per other episode; for
         * example, 3 others give 4 items.
         */
        override fun getItemCount() = if (episode == null) 0 else 1 + others.size

        override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

        /**
         * Rows play their track straight through the player, which toggles when that track is
         * already current; the header gets the presenter for its button.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                if (viewType == 0) PodcastScreenHeaderViewHolder(parent, presenter, player)
                else PodcastEpisodeHolder(parent, player) { player.play(it, PlayerRefer.PODCAST_PAGE) }

        /**
         * Rows are shifted by the header, so position 2 shows others[1]; episode!! holds because
         * the header exists only once episode is set.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is PodcastScreenHeaderViewHolder -> holder.bind(episode!!)
                is PodcastEpisodeHolder -> holder.bind(others[position - 1])
            }
        }
    }

    companion object {
        /**
         * The same key the podcast list fragment reads its owner id from.
         */
        const val KEY_OWNER_ID = "Podcast.OwnerId"
        const val KEY_EPISODE_ID = "Podcast.EpisodeId"

        /**
         * Writes the two keys that b reads back, then opens this fragment through Navigator.
         */
        @JvmStatic
        fun open(context: android.content.Context, episode: MusicTrack) {
            val args = Bundle()
            args.putInt(KEY_OWNER_ID, episode.ownerId)
            args.putInt(KEY_EPISODE_ID, episode.id)
            Navigator(PodcastPageFragment::class.java, args).open(context)
        }
    }
}
