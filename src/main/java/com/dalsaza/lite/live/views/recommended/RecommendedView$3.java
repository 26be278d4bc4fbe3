package com.dalsaza.lite.live.views.recommended;

class RecommendedView$3 implements Runnable {
    final RecommendedView view;

    RecommendedView$3(RecommendedView recommendedView) {
        this.view = recommendedView;
    }

    @Override
    public void run() {
        // Scrolls by zero pixels, so the list position stays the same.
        RecommendedView.getListView(view).scrollBy(0, 0);
    }
}
