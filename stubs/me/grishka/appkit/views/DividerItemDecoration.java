package me.grishka.appkit.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stands in for the AppKit library's divider (no registry serves AppKit): the drawable drawn under each item that
 * the filter (set with a) lets have one, in a strip of the given height.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /** Whether the item at a position gets a divider. */
    public interface a {
        boolean z_(int position);
    }

    private final Drawable drawable;
    private final int height;
    private a filter;

    public DividerItemDecoration(Drawable drawable, int height) {
        this.drawable = drawable;
        this.height = height;
    }

    public DividerItemDecoration a(a filter) {
        this.filter = filter;
        return this;
    }

    private boolean has(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        return position != RecyclerView.NO_POSITION && (filter == null || filter.z_(position));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (has(parent, view)) outRect.bottom = height;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!has(parent, child) || drawable == null) continue;
            drawable.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height);
            drawable.draw(c);
        }
    }
}
