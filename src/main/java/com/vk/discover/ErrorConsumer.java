package com.vk.discover;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

// Resets the observable held by DiscoverData when an error arrives.
final class ErrorConsumer<T> implements Consumer<Throwable> {

    /**
     * The consumer keeps no state, so one shared instance serves every subscription.
     */
    public static final ErrorConsumer INSTANCE = new ErrorConsumer();

    @Override
    public final void accept(final Throwable throwable) {
        DiscoverData.setObservable(DiscoverData.INSTANCE, (Observable) null);
    }
}
