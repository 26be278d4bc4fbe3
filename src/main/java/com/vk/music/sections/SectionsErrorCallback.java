/*
 * Delivers a sections load failure to one observer, passing the owning handler's model and the
 * error.
 */
package com.vk.music.sections;

import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.music.engine.ObservableModel;

final class SectionsErrorCallback<T> implements ObservableModel.ModelAction<MusicSectionsModel$Callback> {
    final MusicSectionsModelImpl$LoadErrorHandler owner;
    final Throwable error;

    SectionsErrorCallback(MusicSectionsModelImpl$LoadErrorHandler owner, Throwable th) {
        this.owner = owner;
        this.error = th;
    }

    @Override
    public final void accept(MusicSectionsModel$Callback it) {
        // The cast requires the captured Throwable to be a VKApiExecutionException; any other type
        // throws ClassCastException when accept runs.
        it.onError(this.owner.model, (VKApiExecutionException) this.error);
    }
}
