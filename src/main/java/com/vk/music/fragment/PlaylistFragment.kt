/*
 * In b the arguments fix the owner, the playlist and whether the user owns it, and that choice
 * sets the row button's label and action. The header comes from the arguments at once. Each resume
 * asks audio.get for up to 1000 tracks and replaces the list and the count with the answer. The
 * track model answers adds and removals through this fragment's callback methods.
 */
package com.vk.music.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.api.audio.AudioGet
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.engine.MusicTrackModel
import com.vk.music.engine.`MusicTrackModel$Callback`
import com.vk.music.model.impl.MusicTrackModelImpl
import com.vk.music.ui.track.AlbumMusicTrackItemAdapter
import com.vk.navigation.Navigator
import io.reactivex.disposables.Disposable

/**
 * One playlist: its title, track count and tracks. In the user's own playlist each track has a "remove" button
 * (MusicTrackModel.removeTrackFromPlaylist) and the page an "edit" button (EditPlaylistFragment); in another owner's an "add" button that adds it to the user's tracks.
 */
class PlaylistFragment : FragmentImpl(), `MusicTrackModel$Callback` {
    /**
     * Created with the fragment; this fragment is its callback from b until onDestroyed.
     */
    private val trackModel: MusicTrackModel = MusicTrackModelImpl()
    private lateinit var adapter: AlbumMusicTrackItemAdapter
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private var ownerId = 0
    private var playlistId = 0
    private var load: Disposable? = null

    override fun b(savedInstanceState: Bundle?) {
        val args = arguments ?: Bundle()
        ownerId = args.getInt(KEY_OWNER_ID)
        playlistId = args.getInt(KEY_PLAYLIST_ID)
        // Decided once, in b; a view rebuilt later keeps the same choice.
        val own = VKAccountManager.isCurrentUser(ownerId)
        adapter = AlbumMusicTrackItemAdapter(getString(if (own) R.string.music_remove_from_playlist else R.string.music_add_track))
        // Each click sends a Playlist built at that moment from the page's current state, not from
        // the arguments.
        adapter.onItemClickListener = { _, track ->
            if (own) trackModel.removeTrackFromPlaylist(track, playlist()) else trackModel.addTrack(track, playlist())
        }
        trackModel.addCallback(this)
    }

    /**
     * Reads title, so it may run only after onCreateView; count is the number of tracks shown, not
     * the server's total.
     */
    private fun playlist() = Playlist(org.json.JSONObject().put("id", playlistId).put("owner_id", ownerId)
            .put("title", title.text).put("count", adapter.itemCount))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val root = LinearLayout(ctx)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(0xffffffff.toInt())
        title = TextView(ctx).apply {
            textSize = 20f
            setTextColor(0xff222222.toInt())
            setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), 0)
            text = arguments?.getString(KEY_TITLE)
        }
        subtitle = TextView(ctx).apply {
            setTextColor(0xff777777.toInt())
            setPadding(Screen.dp(16), 0, Screen.dp(16), Screen.dp(8))
            // Shows the count passed in, or 0 if absent, until the load answers with the total.
            text = getString(R.string.music_playlist_count, arguments?.getInt(KEY_COUNT) ?: 0)
        }
        root.addView(title)
        root.addView(subtitle)
        if (VKAccountManager.isCurrentUser(ownerId)) {
            root.addView(TextView(ctx).apply {
                id = R.id.music_playlist_edit
                setText(R.string.music_edit)
                setTextColor(0xff2a5885.toInt())
                setPadding(Screen.dp(16), 0, Screen.dp(16), Screen.dp(8))
                // Passes a copy of this page's arguments, so the editor reads the same owner,
                // playlist id and title keys.
                setOnClickListener { Navigator(EditPlaylistFragment::class.java, Bundle(arguments)).open(ctx) }
            })
        }
        val list = RecyclerView(ctx)
        list.id = R.id.music_playlist_tracks
        list.layoutManager = LinearLayoutManager(ctx)
        list.adapter = adapter
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    /** The tracks anew each time the page shows (an edit may have changed them). */
    override fun onResume() {
        super.onResume()
        loadTracks()
    }

    private fun loadTracks() {
        // Cancels a load still pending, so an older answer can't overwrite a newer one after quick
        // resumes.
        load?.dispose()
        load = AudioGet(ownerId, playlistId, 0, MAX_TRACKS).toUiObservable().subscribe({
            adapter.setItems(it.list.toMutableList())
            // The total can exceed the tracks shown, for example 1200 in the playlist against 1000
            // loaded.
            subtitle.text = getString(R.string.music_playlist_count, it.total)
        }, {
            // On failure the subtitle becomes a retry button, and a tap loads again.
            subtitle.setText(R.string.music_error)
            subtitle.setOnClickListener { loadTracks() }
        })
    }

    override fun onDestroyed() {
        // Stops a pending load and keeps the track model's answers from reaching this finished
        // fragment.
        load?.dispose()
        trackModel.removeCallback(this)
    }

    override fun onTrackChanged(track: MusicTrack, playlist: Playlist?, error: VKApiExecutionException?, done: Boolean) {
        if (error != null) ToastUtils.show(error.message) else ToastUtils.show(R.string.music_track_added)
    }

    override fun onTrackRemoved(track: MusicTrack, result: Playlist?, playlist: Playlist?, error: VKApiExecutionException?, done: Boolean) {
        // A null result is handled like an error, and the list is left as it is.
        if (error != null || result == null) {
            ToastUtils.show(error?.message)
            return
        }
        // Drops every row that matches both owner and id, so a track listed twice goes from both
        // places: [A, B, A] becomes [B].
        adapter.setItems(adapter.list.filterNot { it.ownerId == track.ownerId && it.id == track.id }.toMutableList())
        // The count comes from the server's copy of the playlist, not from the rows left.
        subtitle.text = getString(R.string.music_playlist_count, result.count)
    }

    companion object {
        const val KEY_OWNER_ID = "owner_id"
        const val KEY_PLAYLIST_ID = "playlist_id"
        const val KEY_TITLE = "title"
        const val KEY_COUNT = "count"
        /**
         * The single load asks for at most this many tracks, with no paging.
         */
        private const val MAX_TRACKS = 1000

        @JvmStatic
        fun open(context: Context, playlist: Playlist) {
            val args = Bundle()
            args.putInt(KEY_OWNER_ID, playlist.ownerId)
            args.putInt(KEY_PLAYLIST_ID, playlist.id)
            args.putString(KEY_TITLE, playlist.title)
            args.putInt(KEY_COUNT, playlist.count)
            Navigator(PlaylistFragment::class.java, args).open(context)
        }
    }
}
