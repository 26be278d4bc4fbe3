/*
 * Registration contract for config-change listeners, where add subscribes a listener and remove
 * unsubscribes it.
 */
package com.vk.music.playlist.modern.holders;

public interface OnConfigChangedListener1 {
    void addListener(OnConfigChangedListener onConfigChangedListener);

    void removeListener(OnConfigChangedListener onConfigChangedListener);
}
