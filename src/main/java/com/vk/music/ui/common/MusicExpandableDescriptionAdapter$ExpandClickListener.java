/*
 * Click handler that only expands: it gets the adapter's expand-state listener and sets it to
 * expanded, never collapsing it.
 */
package com.vk.music.ui.common;

import android.view.View;

final class MusicExpandableDescriptionAdapter$ExpandClickListener implements View.OnClickListener {
    final MusicExpandableDescriptionAdapter adapter;

    MusicExpandableDescriptionAdapter$ExpandClickListener(MusicExpandableDescriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        MusicExpandableDescriptionAdapter.getExpandStateListener(this.adapter).setExpanded(true);
    }
}
