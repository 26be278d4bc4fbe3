package com.google.android.youtube.player;

/** Stands in for the YouTube Player API's reasons that a player could not be initialised. */
public enum YouTubeInitializationResult {
    /**
     * Only this value exists here; the library's enum also has SUCCESS and further reasons.
     */
    SERVICE_MISSING
}
