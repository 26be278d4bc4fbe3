/*
 * Relays a RecyclerView's scrolling to list-view scroll listeners: state changes map to
 * AbsListView states, and each scroll reports the first visible position, the visible count and
 * the total, passing a null view.
 */
package me.grishka.appkit.preloading;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the AppKit library's scroll adapter (no registry serves AppKit): a RecyclerView's scroll told to
 * list-view scroll listeners (the first visible item, the visible count, the total), added with a and removed with b.
 */
public class RecyclerToListViewScrollListener extends RecyclerView.OnScrollListener {

    private final CopyOnWriteArrayList<AbsListView.OnScrollListener> listeners = new CopyOnWriteArrayList<>();

    public RecyclerToListViewScrollListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    public void a(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    public void b(AbsListView.OnScrollListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int state = newState == RecyclerView.SCROLL_STATE_IDLE ? AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                : newState == RecyclerView.SCROLL_STATE_DRAGGING ? AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                : AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        for (AbsListView.OnScrollListener l : listeners) l.onScrollStateChanged(null, state);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        int visible = first < 0 ? 0 : lm.findLastVisibleItemPosition() - first + 1;
        int total = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        for (AbsListView.OnScrollListener l : listeners) l.onScroll(null, Math.max(first, 0), visible, total);
    }
}
