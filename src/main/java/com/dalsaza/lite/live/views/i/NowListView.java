/*
 * Builds the now panel in code: a white count line above a vertical RecyclerView. Tapping the
 * count flips the expanded flag and then tells the presenter, which can read the flag back through
 * getExpanded. The adapter arrives through setupAdapter and the number through setCount.
 */
package com.dalsaza.lite.live.views.i;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsaza.lite.R;

/** The "now" list of the live screen: a count that expands or collapses the list of who watches, below it. */
public class NowListView extends LinearLayout implements NowView {
    private final TextView countText;
    private final RecyclerView list;
    /**
     * Starts false and changes only when the count is tapped.
     */
    private boolean expanded;
    private NowContract.Presenter presenter;

    public NowListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        countText = new TextView(context);
        countText.setId(R.id.live_now_count);
        countText.setTextColor(0xFFFFFFFF);
        countText.setOnClickListener(v -> {
            // The flag flips before onExpandedChanged is called, so the presenter sees the new
            // value; it flips even when no presenter is set.
            expanded = !expanded;
            if (presenter != null) presenter.onExpandedChanged();
        });
        addView(countText);
        list = new RecyclerView(context);
        list.setId(R.id.live_now_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        addView(list);
    }

    @Override
    public void setupAdapter(NowAdapter adapter) {
        list.setAdapter(adapter);
    }

    @Override
    public void setCount(int count) {
        // The count both picks the plural form and fills the string's number argument.
        countText.setText(getResources().getQuantityString(R.plurals.live_now_watching, count, count));
    }

    @Override
    public boolean getExpanded() {
        return expanded;
    }

    @Override
    public void setPresenter(NowContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public NowContract.Presenter getPresenter() {
        return presenter;
    }
}
