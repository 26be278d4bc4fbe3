/*
 * Click handler for the podcast header play control, where each click asks the holder's presenter
 * to start playback.
 */
package com.vk.music.podcasts.single.a;

import android.content.Context;
import android.view.View;

import com.vk.dto.music.MusicTrack;

final class PlayClickListener implements View.OnClickListener {
    final PodcastScreenHeaderViewHolder holder;
    final Context context;
    final MusicTrack track;

    PlayClickListener(PodcastScreenHeaderViewHolder holder, Context context, MusicTrack musicTrack) {
        this.holder = holder;
        this.context = context;
        this.track = musicTrack;
    }

    @Override
    public final void onClick(View it) {
        // The presenter is looked up through the holder's static accessor on each click instead of
        // being stored here.
        PodcastScreenHeaderViewHolder.getPresenter(this.holder).play();
    }
}
