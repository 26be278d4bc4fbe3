/*
 * A contract for a loadable list of catalogue sections, whose listeners register with addCallback
 * and hear the outcome of each load.
 */
package com.vk.music.sections;

import com.vk.dto.music.Section;

import java.util.List;

/** The music catalogue's sections, loaded once and on demand again. */
public interface MusicSectionsModel {
    List<Section> getSections();

    boolean isLoaded();

    void load();

    void addCallback(MusicSectionsModel$Callback callback);

    void removeCallback(MusicSectionsModel$Callback callback);
}
