package com.vk.emoji;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

/**
 * A track beside a keyboard list: touching or dragging it scrolls the list to the position that
 * the list's ScrollPositionProvider gives for that fraction of the track, and the thumb follows
 * the list. Its bottom padding slides (animatePaddingBottom) when a panel covers the list's foot.
 */
public class FastScroller extends View {
    static final Property<FastScroller, Integer> PADDING_BOTTOM = new FastScroller$1(Integer.class, "paddingBottom");

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbHeight;
    private RecyclerView recyclerView;
    private ScrollPositionProvider positionProvider;

    // A named class: an anonymous one would be compiled as FastScroller$1, the padding property's name.
    private final class ThumbUpdater extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            invalidate();
        }
    }

    private final ThumbUpdater scrollListener = new ThumbUpdater();

    public FastScroller(Context context) {
        super(context);
        thumbHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        thumbPaint.setColor(0x80808080);
    }

    public void attachRecyclerView(RecyclerView recyclerView, ScrollPositionProvider provider) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        this.positionProvider = provider;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setPaddingBottom(int bottom) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
        invalidate();
    }

    public void animatePaddingBottom(int bottom) {
        ObjectAnimator.ofInt(this, PADDING_BOTTOM, bottom).setDuration(200).start();
    }

    private int trackHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || positionProvider == null || trackHeight() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float fraction = Math.max(0f, Math.min(1f, (event.getY() - getPaddingTop()) / trackHeight()));
                int position = positionProvider.getPositionForFraction(fraction);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
                } else {
                    recyclerView.scrollToPosition(position);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null) {
            return;
        }
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        float fraction = range > 0 ? recyclerView.computeVerticalScrollOffset() / (float) range : 0f;
        float top = getPaddingTop() + (trackHeight() - thumbHeight) * fraction;
        canvas.drawRoundRect(0, top, getWidth(), top + thumbHeight, getWidth() / 2f, getWidth() / 2f, thumbPaint);
    }
}
