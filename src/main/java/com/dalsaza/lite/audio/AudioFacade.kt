package com.dalsaza.lite.audio

/** The app's sound as other screens see it: the music player and the videos that share the speaker with it. */
object AudioFacade {

    /**
     * A video paused: music that waited for the video may go on. The music player is not stopped for videos here
     * (it is a stand-in that only keeps its track), so nothing waits.
     */
    @JvmStatic
    fun onVideoPaused() {
    }
}
