/*
 * The model makes one with the generation current when a request starts and subscribes it to that
 * request. Each answer first asks isCurrent; once a reload has bumped the generation it changes
 * nothing, otherwise it clears loading and writes the model's package-level fields directly before
 * notifying.
 */
package com.vk.music.playlist;

import com.vk.dto.music.UserPlaylists;

/**
 * The end of one page load of a MusicPlaylistsModelImpl: a page is appended and told as loaded; a failure is
 * kept as the model's error and told as a change. A load that a reload has overtaken is dropped.
 */
class MusicPlaylistsModelImpl$LoadCallback {
    final MusicPlaylistsModelImpl model;
    private final int generation;

    MusicPlaylistsModelImpl$LoadCallback(MusicPlaylistsModelImpl model, int generation) {
        this.model = model;
        this.generation = generation;
    }

    void accept(UserPlaylists result) {
        if (!model.isCurrent(generation)) {
            return;
        }
        model.loading = false;
        model.total = result.getTotal();
        // Appended, not replaced: the page was asked for at offset playlists.size(), so it follows
        // the ones held.
        model.playlists.addAll(result.getPlaylists());
        model.notify(new UserPlaylistsNotifier<>(this, result));
    }

    void fail(Throwable th) {
        if (!model.isCurrent(generation)) {
            return;
        }
        model.loading = false;
        model.error = th;
        model.notify(new MusicPlaylistsModelImplCClosure<>(this));
    }
}
