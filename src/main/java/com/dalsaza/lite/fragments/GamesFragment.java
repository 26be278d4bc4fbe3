/*
 * Shows the games feed in a recycler list built around one shared adapter. The feed request starts
 * once the view exists. Its result is cut to the first FIRST entries, plus a "show all" row that
 * swaps in the whole feed. The subscription is kept in request so the A_ override can dispose it
 * before calling super.
 */
package com.dalsaza.lite.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaza.lite.R;
import com.dalsaza.lite.ui.holder.d.GameButtonShowAll;
import com.dalsaza.lite.ui.holder.d.GameRowsAdapter;
import com.dalsaza.lite.utils.L;
import com.vk.api.games.GamesGetFeed;
import com.vk.core.fragments.BaseFragment;
import com.vk.dto.games.GameFeedEntry;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import me.grishka.appkit.views.UsableRecyclerView;

/** The games section: what the user and friends did in games, newest first; the first few, all after "show all". */
public class GamesFragment extends BaseFragment {
    /**
     * Number of entries shown before the "show all" row. A feed of exactly this size gets no
     * button.
     */
    private static final int FIRST = 5;

    private final GameRowsAdapter adapter = new GameRowsAdapter(1);
    private Disposable request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UsableRecyclerView list = new UsableRecyclerView(inflater.getContext());
        list.setId(R.id.games_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Errors go to L.error, and then no rows are set.
        request = new GamesGetFeed(0).toUiObservable().subscribe(this::show, L::error);
    }

    private void show(List<GameFeedEntry> feed) {
        // The entries are copied into a new list, so adding the button row never writes into the
        // feed's subList view. For example, 8 entries give rows 0 to 4 and then the button.
        List<Object> rows = new ArrayList<>(feed.subList(0, Math.min(FIRST, feed.size())));
        if (feed.size() > FIRST) {
            // The click handler keeps the full feed and replaces all rows with it, which also
            // drops the button row.
            rows.add(new GameButtonShowAll.Item(getString(R.string.games_show_all), v -> adapter.setRows(feed)));
        }
        adapter.setRows(rows);
    }

    @Override
    public void A_() {
        if (request != null) request.dispose();
        super.A_();
    }
}
