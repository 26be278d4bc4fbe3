/*
 * Click handler that opens the music search screen with a fresh MusicSearchFragment$Builder, using
 * the container's activity.
 */
package com.vk.music.view;

import android.view.View;

import com.vk.music.search.MusicSearchFragment$Builder;

class MusicTabbedContainer$1 implements View.OnClickListener {
    final MusicTabbedContainer container;

    MusicTabbedContainer$1(MusicTabbedContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View view) {
        new MusicSearchFragment$Builder().open(this.container.activity);
    }
}
