/*
 * Turns an artist into its name, for use wherever a function from Artist to CharSequence is
 * expected.
 */
package com.vk.music.utils

import com.vk.dto.music.Artist

private object ArtistNameMapper : Function1<Artist, CharSequence> {
    override fun invoke(artist: Artist): CharSequence {
        return artist.name as CharSequence
    }
}
