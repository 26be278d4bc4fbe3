/*
 * Keeps one list of catalogue sections filled from an AudioGetCatalog request, guarded by two
 * flags. While loading is true, a second load call returns at once. Loaded turns true after the
 * first success and is never reset, even when a later load fails. On success the list is replaced
 * and callbacks get onSectionsLoaded. On failure the error handler clears loading and forwards the
 * error.
 */
package com.vk.music.sections;

import com.vk.api.audio.AudioGetCatalog;
import com.vk.dto.music.Section;
import com.vk.music.engine.ObservableModel;

import java.util.ArrayList;
import java.util.List;

/** The catalogue's sections from audio.getCatalog. */
public class MusicSectionsModelImpl extends ObservableModel<MusicSectionsModel$Callback> implements MusicSectionsModel {
    /**
     * getSections returns this list as is, so callers see it cleared and refilled by each later
     * load.
     */
    private final List<Section> sections = new ArrayList<>();
    private boolean loaded;
    private boolean loading;

    @Override
    public List<Section> getSections() {
        return sections;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load() {
        if (loading) {
            return;
        }
        loading = true;
        new AudioGetCatalog().toUiObservable().subscribe(result -> {
            loading = false;
            loaded = true;
            sections.clear();
            sections.addAll(result);
            notifyCallbacks(c -> c.onSectionsLoaded(this));
        }, new MusicSectionsModelImpl$LoadErrorHandler(this));
    }

    void loadFailed(Throwable th) {
        loading = false;
    }

    void notify(ObservableModel.ModelAction<MusicSectionsModel$Callback> action) {
        notifyCallbacks(action);
    }
}
