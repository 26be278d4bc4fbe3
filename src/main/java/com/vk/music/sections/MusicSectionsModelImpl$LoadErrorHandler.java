/*
 * Serves as the error consumer of the subscription that MusicSectionsModelImpl.load makes.
 * Clearing the flag before notifying means a load started in reaction to onError is not ignored.
 */
package com.vk.music.sections;

import io.reactivex.functions.Consumer;

/** A failed catalogue load: the model stops loading and its callbacks get the error. */
class MusicSectionsModelImpl$LoadErrorHandler implements Consumer<Throwable> {
    final MusicSectionsModelImpl model;

    MusicSectionsModelImpl$LoadErrorHandler(MusicSectionsModelImpl model) {
        this.model = model;
    }

    @Override
    public void accept(Throwable th) {
        model.loadFailed(th);
        model.notify(new SectionsErrorCallback<>(this, th));
    }
}
