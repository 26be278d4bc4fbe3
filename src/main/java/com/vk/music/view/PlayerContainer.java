/*
 * Lays out the audio player from four children found by id (artwork, title, controls and footer),
 * plus a shadow drawn under the artwork. onMeasure stacks the blocks when the space is taller than
 * wide and puts them side by side otherwise, sizing the artwork from what the other blocks leave.
 * onLayout places the blocks from those sizes and moves artwork shorter than artworkThreshold
 * off-screen. After each layout the host AudioPlayerActivity, if there is one, gets the artwork
 * view.
 */
package com.vk.music.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.util.ContextExt;
import com.vk.music.AudioPlayerActivity;
import com.dalsaza.lite.R;
import com.dalsaza.lite.ViewUtils;

import me.grishka.appkit.utils.V;

public class PlayerContainer extends ViewGroup {
    View artworkView;
    View titleView;
    View controlsView;
    View footerView;
    /**
     * Smallest artwork side that is shown, 96dp; in the side-by-side layout, smaller artwork gives
     * its column back to the text blocks.
     */
    int artworkThreshold;
    /**
     * Stays null unless the context resolves to an AudioPlayerActivity, in which case the layout
     * callback is skipped.
     */
    AudioPlayerActivity activity = null;
    Drawable shadowDrawable;

    public PlayerContainer(Context context) {
        this(context, null);
    }

    public PlayerContainer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PlayerContainer(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Activity hostActivity = ContextExt.toActivity(context);
        if (hostActivity instanceof AudioPlayerActivity) {
            this.activity = (AudioPlayerActivity) hostActivity;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.artworkView = findViewById(R.id.artwork);
        this.titleView = findViewById(R.id.title_block);
        this.controlsView = findViewById(R.id.controls_block);
        this.footerView = findViewById(R.id.footer_block);
        this.artworkThreshold = V.dp(96.0f);
        this.shadowDrawable = ViewUtils.getDrawable(getContext(), R.drawable.bg_shadow);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width;
        // resolveSize(0, spec) gives the spec size only for an exact spec and 0 otherwise; bottom
        // padding is kept out of the shared space and added back at the end.
        int desiredHeight = resolveSize(0, heightSpec) - getPaddingBottom();
        int winWidth = resolveSize(0, widthSpec);
        // Taller than wide: the text blocks get the full width exactly, and the artwork is capped
        // at the smaller of width minus 64dp and the height they leave; 888-wide blocks with 900
        // left give 888.
        if (desiredHeight > winWidth) {
            int parentWidthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(winWidth, 1073741824);
            int parentHeightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(desiredHeight, 0);
            this.titleView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
            this.controlsView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
            this.footerView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
            width = winWidth - V.dp(64.0f);
            int availHeight = desiredHeight - sumMeasuredHeights(this.titleView, this.controlsView, this.footerView);
            if (width >= availHeight) {
                width = availHeight;
            }
            int artworkMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(width, Integer.MIN_VALUE);
            this.artworkView.measure(artworkMeasureSpec, artworkMeasureSpec);
        } else {
            // Wider than tall: the artwork gets what remains after 320dp of text and a 32dp
            // margin, capped by the height. Taking 1dp as 1px, 800 by 400 gives min(448, 400) =
            // 400 and a 368 text column, while 400 wide gives 48, below the threshold, so the text
            // takes the full width.
            int artworkSize = Math.min(Math.max(0, winWidth - V.dp(320.0f) - V.dp(32.0f)), desiredHeight);
            int artworkMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(artworkSize, Integer.MIN_VALUE);
            this.artworkView.measure(artworkMeasureSpec, artworkMeasureSpec);
            if (artworkSize >= this.artworkThreshold) {
                width = artworkSize + V.dp(32.0f);
            } else {
                width = 0;
            }
            int parentWidthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(winWidth - width, 1073741824);
            int parentHeightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(desiredHeight, 0);
            this.titleView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
            this.controlsView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
            this.footerView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
        setMeasuredDimension(winWidth, desiredHeight + getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Artwork parked off-screen has right and bottom at 0, so its shadow is skipped; drawing
        // it before the children puts it beneath them.
        if (this.artworkView.getRight() > 0 && this.artworkView.getBottom() > 0) {
            this.shadowDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    protected void onLayout(boolean b, int left, int top, int right, int bottom) {
        int scrollerHeight = (bottom - top) - getPaddingBottom();
        int measuredWidth = right - left;
        boolean isLandscape = this.artworkView.getMeasuredHeight() >= this.artworkThreshold;
        int shadowOffset;
        int artOffset;
        if (scrollerHeight > measuredWidth) {
            View[] viewArr;
            if (isLandscape) {
                viewArr = new View[]{this.artworkView, this.titleView, this.controlsView, this.footerView};
            } else {
                viewArr = new View[]{this.titleView, this.controlsView, this.footerView};
            }
            // A third of the leftover height goes after the title, a third after the controls, and
            // the rest stays below the footer. With a height of 1800 and blocks of
            // 888+200+300+100, 312 is left: the title goes at 888, the controls at 1192 and the
            // footer at 1596.
            shadowOffset = scrollerHeight - sumMeasuredHeights(viewArr);
            artOffset = 0;
            if (isLandscape) {
                artOffset = layoutCentered(this.artworkView, measuredWidth, 0, 0);
            } else {
                scrollerHeight = this.artworkView.getMeasuredHeight();
                right = this.artworkView.getMeasuredWidth();
                // Parked at negative coordinates ending at 0,0, out of view.
                this.artworkView.layout(-right, -scrollerHeight, 0, 0);
            }
            scrollerHeight = layoutCentered(this.titleView, measuredWidth, 0, artOffset);
            artOffset = layoutCentered(this.controlsView, measuredWidth, 0, (shadowOffset / 3) + scrollerHeight);
            layoutCentered(this.footerView, measuredWidth, 0, (shadowOffset / 3) + artOffset);
        } else {
            // A 16dp margin: the artwork sits at the left, centered vertically, and the text
            // column starts at its width plus twice the margin.
            shadowOffset = V.dp(16.0f);
            artOffset = 0;
            if (isLandscape) {
                artOffset = ((scrollerHeight - this.artworkView.getMeasuredHeight()) / 2) + 0;
                this.artworkView.layout(shadowOffset, artOffset, this.artworkView.getMeasuredWidth() + shadowOffset, this.artworkView.getMeasuredHeight() + artOffset);
            } else {
                scrollerHeight = this.artworkView.getMeasuredHeight();
                right = this.artworkView.getMeasuredWidth();
                this.artworkView.layout(-right, -scrollerHeight, 0, 0);
            }
            if (isLandscape) {
                artOffset = this.artworkView.getMeasuredWidth() + (shadowOffset * 2);
            }
            // Half the leftover height goes after the controls and half after the footer, stacking
            // controls, footer and then title from the top. At 400 high with blocks of 150, 50 and
            // 100 they land at 0, 200 and 300.
            shadowOffset = sumMeasuredHeights(this.titleView, this.controlsView, this.footerView);
            scrollerHeight = layoutCentered(this.controlsView, measuredWidth, artOffset, 0) + ((bottom - top - getPaddingBottom()) - shadowOffset) / 2;
            scrollerHeight = layoutCentered(this.footerView, measuredWidth, artOffset, scrollerHeight) + ((bottom - top - getPaddingBottom()) - shadowOffset) / 2;
            layoutCentered(this.titleView, measuredWidth, artOffset, scrollerHeight);
        }
        if (this.artworkView.getRight() > 0 && this.artworkView.getBottom() > 0) {
            // The shadow extends 23dp past the artwork on each side; hidden artwork keeps the old
            // bounds, but they are not drawn.
            shadowOffset = V.dp(23.0f);
            this.shadowDrawable.setBounds(this.artworkView.getLeft() - shadowOffset, this.artworkView.getTop() - shadowOffset, this.artworkView.getRight() + shadowOffset, this.artworkView.getBottom() + shadowOffset);
        }
        if (this.activity != null) {
            this.activity.onLayout(this.artworkView);
        }
    }

    static int sumMeasuredHeights(View... views) {
        int h = 0;
        for (View v : views) {
            h += v.getMeasuredHeight();
        }
        return h;
    }

    /**
     * Centers horizontally between left and width and returns the bottom so that calls can chain;
     * with width 800, left 432 and a view 300 wide, the view goes at 466.
     */
    static int layoutCentered(View view, int width, int left, int top) {
        int clientLeft = left + ((width - left) - view.getMeasuredWidth()) / 2;
        view.layout(clientLeft, top, clientLeft + view.getMeasuredWidth(), view.getMeasuredHeight() + top);
        return top + view.getMeasuredHeight();
    }
}
