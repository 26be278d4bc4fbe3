/*
 * Shows the recommended owners as a horizontal list of plain text rows holding their names.
 * RecommendedPresenter writes the adapter's items and notifies the adapter itself, then calls
 * onListUpdated, which posts a zero scroll to the list.
 */
package com.dalsaza.lite.live.views.recommended;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsaza.lite.R;
import com.dalsaza.lite.api.models.VideoOwner;

import java.util.List;

/** The row of owners live now besides the one watched, that RecommendedPresenter fills. */
public class RecommendedView extends FrameLayout {
    private final RecyclerView listView;
    /**
     * Package-visible so that RecommendedPresenter can replace the items and dispatch diff updates
     * directly.
     */
    final Adapter adapter = new Adapter();

    public RecommendedView(Context context) {
        super(context);
        listView = new RecyclerView(context);
        listView.setId(R.id.live_recommended_list);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(adapter);
        addView(listView);
    }

    /** After an update the list is nudged, so that it reports its visible rows again. */
    void onListUpdated() {
        // Posted, so it runs after the current update call has returned rather than during it.
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolls by zero pixels, so the list position stays the same.
                listView.scrollBy(0, 0);
            }
        });
    }

    /** One name a live owner. */
    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts empty; among the code shown, only RecommendedPresenter.setOwners replaces it.
         */
        List<VideoOwner> items = java.util.Collections.emptyList();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code as white text with raw-pixel paddings.
            TextView row = new TextView(parent.getContext());
            row.setTextColor(0xFFFFFFFF);
            row.setPadding(16, 8, 16, 8);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position).name);
        }
    }
}
