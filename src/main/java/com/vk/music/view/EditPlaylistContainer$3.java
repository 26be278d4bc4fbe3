/*
 * No-argument callback that runs EditPlaylistContainer.refresh on the container it was built with.
 */
package com.vk.music.view;

import com.dalsaza.lite.functions.VoidF;

class EditPlaylistContainer$3 implements VoidF {
    final EditPlaylistContainer container;

    EditPlaylistContainer$3(EditPlaylistContainer container) {
        this.container = container;
    }

    public void invoke() {
        EditPlaylistContainer.refresh(this.container);
    }
}
