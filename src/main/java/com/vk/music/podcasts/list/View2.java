/*
 * Contract for the podcasts list screen, covering paging through refresh and loadMore, retrying
 * and releasing, opening a track from a fragment, and exposing the owner id and player state.
 */
package com.vk.music.podcasts.list;

import com.vk.core.fragments.FragmentImpl;
import com.vk.dto.music.MusicTrack;
import com.vk.music.PlayerRefer;
import com.vk.music.model.PlayerModel;
import com.vk.mvp.BaseScreenContract$View;

public interface View2 extends BaseScreenContract$View {
    void refresh();

    void loadMore(int offset);

    void openTrack(MusicTrack musicTrack, FragmentImpl fragmentImpl);

    void retry();

    void release();

    PlayerRefer getPlayerRefer();

    PlayerModel getPlayerModel();

    boolean hasMore();

    int getOwnerId();
}
