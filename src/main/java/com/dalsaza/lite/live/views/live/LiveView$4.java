package com.dalsaza.lite.live.views.live;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.vk.core.util.ContextExt;

class LiveView$4 implements Runnable {
    final LiveView view;

    LiveView$4(LiveView liveView) {
        this.view = liveView;
    }

    /**
     * Reads the hosting activity's full display size, resizes the resizable view to it, and then
     * relayouts both panels so they follow the new size.
     */
    @Override
    public void run() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = ContextExt.toActivity(view.getContext());
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        LiveView.resize(view, LiveView.getResizableView(view), widthPixels, heightPixels);
        LiveView.getPrimaryPanel(view).relayout();
        LiveView.getSecondaryPanel(view).relayout();
    }
}
