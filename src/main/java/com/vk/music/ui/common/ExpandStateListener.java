/*
 * Reads and sets whether a collapsible view is shown expanded.
 */
package com.vk.music.ui.common;

public interface ExpandStateListener {
    boolean isExpanded();

    void setExpanded(boolean expanded);
}
