/*
 * Holds only the listener that expansion requests go to. The static getter exposes the private
 * field to other classes of the package.
 */
package com.vk.music.ui.common;

/**
 * The row of a playlist's or album's description: a tap on it (MusicExpandableDescriptionAdapter$ExpandClickListener)
 * asks the screen (ExpandStateListener) to expand it.
 */
public final class MusicExpandableDescriptionAdapter {
    private ExpandStateListener expandStateListener;

    static ExpandStateListener getExpandStateListener(MusicExpandableDescriptionAdapter adapter) {
        return adapter.expandStateListener;
    }
}
