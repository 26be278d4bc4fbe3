/*
 * Fetches the owner's episodes MAX_EPISODES at a time and looks through each page for the wanted
 * id, going on only while pages come back full. The page that holds it also supplies the others
 * shown below, and the found track replaces the bare one, so play then uses the server's copy.
 */
package com.vk.music.podcasts.single;

import com.vk.api.audio.PodcastsGetEpisodes;
import com.vk.dto.music.MusicTrack;
import com.vk.music.PlayerRefer;
import com.vk.music.model.PlayerModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * The podcast page's presenter: the episode named by owner and id, found among its owner's episodes (which
 * are shown below it); any failure shows the generic error (ErrorConsumer).
 */
public class PodcastScreenPresenter implements PodcastScreenContract$Presenter {
    static final int MAX_EPISODES = 100;

    private final PodcastScreenContract$View view;
    private final PlayerModel player;
    private MusicTrack episode;
    private Disposable request;

    public PodcastScreenPresenter(PodcastScreenContract$View view, PlayerModel player, MusicTrack episode) {
        this.view = view;
        this.player = player;
        this.episode = episode;
    }

    @Override
    public PodcastScreenContract$View getView() {
        return view;
    }

    public MusicTrack getEpisode() {
        return episode;
    }

    @Override
    public void load() {
        // Cancels a load still running first, so a retry never leaves two answers competing.
        release();
        loadPage(episode, 0);
    }

    private void loadPage(MusicTrack wanted, int offset) {
        // Each page replaces request, so release cancels whichever page is in flight.
        request = new PodcastsGetEpisodes(wanted.getOwnerId(), offset, MAX_EPISODES).toUiObservable().subscribe(page -> {
            MusicTrack found = null;
            List<MusicTrack> others = new ArrayList<>();
            for (MusicTrack t : page.getList()) {
                if (t.getId() == wanted.getId()) {
                    found = t;
                } else {
                    others.add(t);
                }
            }
            if (found == null) {
                // Example: the episode is the 150th; the first page has 100 without it, so the
                // next is asked for at offset 100, and the others shown come only from that page.
                // A short page without it ends in the error.
                if (page.getList().size() >= MAX_EPISODES) {
                    loadPage(wanted, offset + MAX_EPISODES);
                    return;
                }
                view.showError();
                return;
            }
            episode = found;
            view.showEpisode(found, others);
        }, new ErrorConsumer<>(this, wanted));
    }

    @Override
    public void play() {
        player.play(episode, PlayerRefer.PODCAST_PAGE);
    }

    @Override
    public void release() {
        if (request != null) {
            request.dispose();
        }
    }
}
