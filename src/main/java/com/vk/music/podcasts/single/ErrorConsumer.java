/*
 * Handles a failed RxJava stream by asking the presenter's view to show its error state.
 */
package com.vk.music.podcasts.single;

import com.vk.dto.music.MusicTrack;

import io.reactivex.functions.Consumer;

final class ErrorConsumer<T> implements Consumer<Throwable> {
    final PodcastScreenContract$Presenter presenter;
    final MusicTrack track;

    ErrorConsumer(PodcastScreenContract$Presenter presenter, MusicTrack musicTrack) {
        this.presenter = presenter;
        this.track = musicTrack;
    }

    @Override
    public final void accept(Throwable it) {
        // The throwable is not inspected, so every failure type produces the same error display.
        this.presenter.getView().showError();
    }
}
