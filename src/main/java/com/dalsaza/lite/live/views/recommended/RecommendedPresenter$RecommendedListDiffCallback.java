package com.dalsaza.lite.live.views.recommended;

import android.support.v7.util.DiffUtil;

import com.dalsaza.lite.api.models.VideoOwner;

import java.util.List;

/**
 * The constructor takes the new list before the old list.
 */
public class RecommendedPresenter$RecommendedListDiffCallback extends DiffUtil.Callback {
    List<VideoOwner> newList;
    List<VideoOwner> oldList;
    final RecommendedPresenter presenter;

    public RecommendedPresenter$RecommendedListDiffCallback(RecommendedPresenter recommendedPresenter, List<VideoOwner> newList, List<VideoOwner> oldList) {
        this.presenter = recommendedPresenter;
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return this.oldList.size();
    }

    @Override
    public boolean areItemsTheSame(int position1, int position2) {
        // Items are matched by owner id.
        return this.oldList.get(position1).id.equals(this.newList.get(position2).id);
    }

    @Override
    public int getNewListSize() {
        return this.newList.size();
    }

    @Override
    public boolean areContentsTheSame(int position1, int position2) {
        // Contents are also compared only by id. An item whose id is unchanged is therefore never
        // reported as changed, even if its other fields differ.
        return this.oldList.get(position1).id.equals(this.newList.get(position2).id);
    }
}
