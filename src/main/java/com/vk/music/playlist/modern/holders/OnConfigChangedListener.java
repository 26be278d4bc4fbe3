/*
 * Gives an implementer each new Configuration it is handed, through one callback.
 */
package com.vk.music.playlist.modern.holders;

import android.content.res.Configuration;

/**
 * A holder that follows configuration changes (registered through OnConfigChangedListener1).
 */
public interface OnConfigChangedListener {
    void onConfigurationChanged(Configuration configuration);
}
