/*
 * Keeps the recommended row in step with the latest answer of a VideoGet call made with the method
 * name video.getLiveRecommendations. Each refresh cancels the previous request. Each answer is
 * diffed against the list held before it, then becomes both the presenter's list and the adapter's
 * items. The diff is sent to the adapter after that, and finally the view is told that the list
 * was updated.
 */
package com.dalsaza.lite.live.views.recommended;

import android.support.v7.util.DiffUtil;

import com.dalsaza.lite.api.models.VideoOwner;
import com.vk.api.video.VideoGet;
import com.dalsaza.lite.utils.L;

import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;

/** Fills the recommended row with the owners live now (video.getLiveRecommendations), changing only the rows that changed. */
public class RecommendedPresenter {
    private final RecommendedView view;
    private List<VideoOwner> owners = Collections.emptyList();
    private Disposable request;

    public RecommendedPresenter(RecommendedView view) {
        this.view = view;
    }

    /** Asks again for the lives going on besides those of [ownerId]. */
    public void refresh(int ownerId) {
        // Disposing the earlier request keeps an older answer from landing after a newer one.
        if (request != null) request.dispose();
        // The video id is null here. Failures are only logged and leave the row as it was.
        request = new VideoGet(ownerId, null, "video.getLiveRecommendations").toUiObservable().subscribe(this::setOwners, L::error);
    }

    void setOwners(List<VideoOwner> newOwners) {
        // The callback takes the new list first. The old list is the one shown until now, which is
        // empty on the first answer, so every row is then an insert.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new RecommendedListDiffCallback(this, newOwners, owners));
        owners = newOwners;
        // The adapter must hold the new items before dispatchUpdatesTo, since the rows it is
        // notified about are bound from them.
        view.adapter.items = newOwners;
        diff.dispatchUpdatesTo(view.adapter);
        view.onListUpdated();
    }

    /**
     * The constructor takes the new list before the old list.
     */
    public static class RecommendedListDiffCallback extends DiffUtil.Callback {
        List<VideoOwner> newList;
        List<VideoOwner> oldList;
        final RecommendedPresenter presenter;

        public RecommendedListDiffCallback(RecommendedPresenter recommendedPresenter, List<VideoOwner> newList, List<VideoOwner> oldList) {
            this.presenter = recommendedPresenter;
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return this.oldList.size();
        }

        /**
         * position1 indexes the old list and position2 the new one, in the order DiffUtil passes
         * them.
         */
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
}
