/*
 * Receives the outcome of each catalogue load: onSectionsLoaded after a success, onError with the
 * API failure, each passed the model that loaded.
 */
package com.vk.music.sections;

import com.vk.api.sdk.exceptions.VKApiExecutionException;

/** What a screen hears from a MusicSectionsModel. */
public interface MusicSectionsModel$Callback {
    void onSectionsLoaded(MusicSectionsModel model);

    void onError(MusicSectionsModel model, VKApiExecutionException error);
}
