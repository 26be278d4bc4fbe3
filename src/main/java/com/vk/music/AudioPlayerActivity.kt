package com.vk.music

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R

/** Full-screen player: shows the player layout; PlayerContainer reports the artwork's final bounds. */
class AudioPlayerActivity : Activity() {
    /** Where the artwork stands after the last layout (empty while the artwork is hidden). */
    val artworkBounds = Rect()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_player)
    }

    fun onLayout(artwork: View) {
        if (artwork.right > 0 && artwork.bottom > 0) {
            artworkBounds.set(artwork.left, artwork.top, artwork.right, artwork.bottom)
        } else {
            artworkBounds.setEmpty()
        }
    }
}
