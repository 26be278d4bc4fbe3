/*
 * show redraws the title and the play label from the player. It runs once in onCreate and again
 * from the listener on every track change, on play or pause, and on reset. The listener is added
 * in onCreate and removed in onDestroy, so a destroyed activity hears nothing more.
 */
package com.vk.music

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.music.model.PlayerModel
import com.vk.music.model.impl.PlayerModelImpl

/**
 * Full-screen player: the player model's current track (title and artist) and a play control that plays and pauses it;
 * PlayerContainer reports the artwork's final bounds.
 */
class AudioPlayerActivity : Activity() {
    /** Where the artwork stands after the last layout (empty while the artwork is hidden). */
    val artworkBounds = Rect()
    private val player = PlayerModelImpl.getInstance()
    private val listener = object : PlayerModel.Listener.PlayerModelListener() {
        override fun onModelUpdated(model: PlayerModel) = show()
        override fun onPlaybackStateChanged(model: PlayerModel) = show()
        override fun onModelReset(model: PlayerModel) = show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_player)
        // The current track toggles between playing and paused.
        findViewById<View>(R.id.play_pause).setOnClickListener { player.currentTrack?.let { player.play(it, null) } }
        player.addListener(listener)
        show()
    }

    override fun onDestroy() {
        player.removeListener(listener)
        super.onDestroy()
    }

    private fun show() {
        val track = player.currentTrack
        // With no track the title block is empty, as after a reset.
        findViewById<TextView>(R.id.title_block).text = if (track == null) "" else track.title + "\n" + track.artist
        // The label names what a tap would do: pause while playing, play otherwise.
        findViewById<TextView>(R.id.play_pause).setText(if (player.isPlaying) R.string.podcast_pause else R.string.podcast_play)
    }

    fun onLayout(artwork: View) {
        // A right or bottom edge at 0 or less, as with a view laid out at 0, 0, 0, 0, leaves no
        // area to report, so the bounds are emptied.
        if (artwork.right > 0 && artwork.bottom > 0) {
            artworkBounds.set(artwork.left, artwork.top, artwork.right, artwork.bottom)
        } else {
            artworkBounds.setEmpty()
        }
    }
}
