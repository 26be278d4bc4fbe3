/*
 * Watches a RecyclerView's scrolling through its LinearLayoutManager and calls the listener once
 * the last visible item enters the final stretch of the list. lastPosition keeps it from firing
 * twice for the same position.
 */
package com.vk.music.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls the listener when the last visible position (findLastVisibleItemPosition()) is within threshold items of the end.
 * With 50 items and threshold 5 it fires from 44.
 */
public final class LastReachedScrollListener extends RecyclerView.OnScrollListener {
    private final int threshold;
    private final LinearLayoutManager layoutManager;
    /**
     * Updated on every scroll, so inside the end zone the listener fires once for each new last
     * position rather than on every scroll event.
     */
    private int lastPosition;
    private OnLastReachedListener listener;

    public interface OnLastReachedListener {
        void onLastReached();
    }

    public LastReachedScrollListener(LinearLayoutManager layoutManager, int threshold) {
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItemPosition = this.layoutManager.findLastVisibleItemPosition();
        // An empty adapter never fires; the position is only recorded.
        if (recyclerView.getAdapter().getItemCount() <= 0 || lastVisibleItemPosition < (recyclerView.getAdapter().getItemCount() - 1) - this.threshold) {
            this.lastPosition = lastVisibleItemPosition;
        } else if (lastVisibleItemPosition != this.lastPosition) {
            this.lastPosition = lastVisibleItemPosition;
            if (this.listener != null) {
                this.listener.onLastReached();
            }
        }
    }

    public void setOnLastReachedListener(OnLastReachedListener listener) {
        this.listener = listener;
    }
}
