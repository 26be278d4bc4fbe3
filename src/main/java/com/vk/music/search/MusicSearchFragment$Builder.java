/*
 * Carries no arguments; only the fragment class is handed to Navigator.
 */
package com.vk.music.search;

import com.vk.navigation.Navigator;

/** Opens the music search (MusicSearchFragment). */
public class MusicSearchFragment$Builder extends Navigator {
    public MusicSearchFragment$Builder() {
        super(MusicSearchFragment.class);
    }
}
