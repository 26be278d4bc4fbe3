/*
 * Bound with the page's episode. The button reads pause only while the player is playing this very
 * track, matched by owner id and id, and play otherwise; the player is read at bind time, so the
 * text changes only when the holder is bound again.
 */
package com.vk.music.podcasts.single.a;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.vk.dto.music.MusicTrack;
import com.vk.music.model.PlayerModel;
import com.vk.music.podcasts.single.PodcastScreenContract$Presenter;
import com.vk.music.ui.common.MusicViewHolder;
import com.vk.music.utils.PodcastFormatter;

/** The podcast page's header: the episode's title, its subtitle and the play button (play or pause). */
public final class PodcastScreenHeaderViewHolder extends MusicViewHolder<MusicTrack> {
    private final PodcastScreenContract$Presenter presenter;
    private final PlayerModel player;
    private final TextView title;
    private final TextView subtitle;
    private final TextView play;

    public PodcastScreenHeaderViewHolder(ViewGroup parent, PodcastScreenContract$Presenter presenter, PlayerModel player) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.podcast_header, parent, false));
        this.presenter = presenter;
        this.player = player;
        this.title = itemView.findViewById(R.id.podcast_title);
        this.subtitle = itemView.findViewById(R.id.podcast_subtitle);
        this.play = itemView.findViewById(R.id.podcast_play);
    }

    /**
     * Gives code outside the class the holder's presenter.
     */
    static PodcastScreenContract$Presenter getPresenter(PodcastScreenHeaderViewHolder holder) {
        return holder.presenter;
    }

    @Override
    protected void onBind(MusicTrack track) {
        title.setText(track.getTitle());
        subtitle.setText(PodcastFormatter.INSTANCE.formatSubtitle(itemView.getContext(), track));
        MusicTrack current = player.getCurrentTrack();
        // Example: the player paused on this track, or playing another one, both give play.
        boolean playing = player.isPlaying() && current != null && current.getOwnerId() == track.getOwnerId() && current.getId() == track.getId();
        play.setText(playing ? R.string.podcast_pause : R.string.podcast_play);
        // A new click listener on every bind, so it carries the track now bound, with this holder
        // and its context.
        play.setOnClickListener(new PlayClickListener(this, itemView.getContext(), track));
    }
}
