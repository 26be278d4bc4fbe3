/*
 * Builds the live screen in code. A vertical column holds the header, a black video area whose
 * height starts at zero, and two panels; the error view lies on top of the column, hidden until
 * showError. Each time the view is attached or the configuration changes, a posted runnable reads
 * the activity's display size, sizes the video area to 16:9 within it, and switches both panels
 * between vertical and horizontal. The presenter reaches the child views through the
 * package-visible fields.
 */
package com.dalsaza.lite.live.views.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalsaza.lite.R;
import com.dalsaza.lite.live.views.error.ErrorView;
import com.dalsaza.lite.live.views.i.NowListView;
import com.dalsaza.lite.live.views.recommended.RecommendedView;
import com.dalsaza.lite.live.views.spectators.SpectatorsInlineView;
import com.dalsaza.lite.live.views.spectators.SpectatorsView;
import com.vk.core.util.ContextExt;

/**
 * The live screen: the spectators header over the video, then two panels (the inline spectators count and the
 * "now" list; the recommended lives and the gifts), and the error view over all while the video can't be had.
 * LivePresenter drives it. There is no video decoder here: the video's place stays black.
 */
public class LiveView extends FrameLayout {
    /**
     * The black video area, whose size resizeToDisplay sets.
     */
    private final View resizableView;
    private final Panel primaryPanel;
    private final Panel secondaryPanel;
    final ErrorView errorView;
    final SpectatorsView spectatorsView;
    final SpectatorsInlineView spectatorsInlineView;
    final NowListView nowView;
    final RecommendedView recommendedView;
    final RecyclerView giftsView;

    public LiveView(Context context) {
        super(context);
        setBackgroundColor(0xFF19191A);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        spectatorsView = new SpectatorsView(context);
        column.addView(spectatorsView);
        resizableView = new FrameLayout(context);
        resizableView.setId(R.id.live_video);
        resizableView.setBackgroundColor(0xFF000000);
        // A height of 0 keeps the area empty until resizeToDisplay first runs.
        column.addView(resizableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        primaryPanel = new Panel(context);
        spectatorsInlineView = new SpectatorsInlineView(context);
        primaryPanel.addView(spectatorsInlineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nowView = new NowListView(context);
        primaryPanel.addView(nowView);
        column.addView(primaryPanel);
        secondaryPanel = new Panel(context);
        recommendedView = new RecommendedView(context);
        secondaryPanel.addView(recommendedView);
        giftsView = new RecyclerView(context);
        giftsView.setId(R.id.live_gifts);
        giftsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        secondaryPanel.addView(giftsView);
        column.addView(secondaryPanel);
        addView(column);
        errorView = new ErrorView(context);
        errorView.setVisibility(GONE);
        // Added after the column, so it is drawn over it and covers it when shown.
        addView(errorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void showError(boolean shown) {
        // GONE keeps the hidden error view out of layout and touch handling.
        errorView.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted, so it runs on a later pass of the UI thread rather than inside the attach call.
        post(resizeToDisplay);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs again after a configuration change such as a rotation, so the video area and panels
        // follow the new display.
        post(resizeToDisplay);
    }

    private final Runnable resizeToDisplay = new Runnable() {
        /**
         * Reads the hosting activity's full display size, resizes the resizable view to it, and then
         * relayouts both panels so they follow the new size.
         */
        @Override
        public void run() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity activity = ContextExt.toActivity(getContext());
            // getMetrics gives the display size in pixels for the current orientation.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int heightPixels = displayMetrics.heightPixels;
            int widthPixels = displayMetrics.widthPixels;
            resize(resizableView, widthPixels, heightPixels);
            primaryPanel.relayout();
            secondaryPanel.relayout();
        }
    };

    /** The video takes the display's width at 16:9, no taller than the display. */
    private static void resize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width is the display width, capped so that its 16:9 height fits the display.
        // 1080×1920 gives width 1080 and height 607, and 1920×1080 gives width 1920 and height
        // 1080.
        params.width = Math.min(width, height * 16 / 9);
        params.height = params.width * 9 / 16;
        view.setLayoutParams(params);
    }

    /** A group of the screen's views: one under the other in portrait, side by side in landscape. */
    static class Panel extends LinearLayout {
        Panel(Context context) {
            super(context);
            // The paddings are raw pixels, not dp.
            setPadding(24, 12, 24, 12);
        }

        void relayout() {
            // The orientation is read from the resources when relayout runs, so relayout has to
            // run again after a configuration change for a new orientation to take effect.
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            setOrientation(landscape ? HORIZONTAL : VERTICAL);
            // requestLayout makes the new orientation apply on the next layout pass.
            requestLayout();
        }
    }
}
