/*
 * Opens a game's card from the ApiApplication in its intent and fills one recycler list with rows
 * of mixed kinds. In onCreate the card request and the feed request run together through
 * Observable.zip. The combining function runs only once both have answered. It builds the rows in
 * order: the screenshots as one row, the news subscription row, the first three leaderboard
 * places, a show-all button when there are more, then the feed entries. The finished list goes to
 * the adapter. An error from either request goes to L::error, and the list stays empty. The
 * subscription is kept so onDestroy can dispose it.
 */
package com.dalsaza.lite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;

import com.dalsaza.lite.data.ApiApplication;
import com.dalsaza.lite.ui.holder.d.GameButtonShowAll;
import com.dalsaza.lite.ui.holder.d.GameLeaderboardHolder;
import com.dalsaza.lite.ui.holder.d.GameNewsSubscribe;
import com.dalsaza.lite.ui.holder.d.GameRowsAdapter;
import com.dalsaza.lite.utils.L;
import com.vk.api.games.GamesGetCard;
import com.vk.api.games.GamesGetFeed;
import com.vk.dto.games.GameFeedEntry;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import me.grishka.appkit.views.UsableRecyclerView;

/**
 * A game's card: its screenshots, its news subscription, the leaderboard of the user and friends (the top three,
 * all after "show all"), and what they did in it (compact feed rows).
 */
public class GameCardActivity extends AppCompatActivity {
    private static final String EXTRA_APP = "app";
    private static final int TOP = 3;

    private final GameRowsAdapter adapter = new GameRowsAdapter(2);
    private Disposable request;

    public static void start(Context context, String refSource, String refId, ApiApplication app) {
        context.startActivity(new Intent(context, GameCardActivity.class).putExtra(EXTRA_APP, app));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiApplication app = getIntent().getParcelableExtra(EXTRA_APP);
        setTitle(app.title);
        UsableRecyclerView list = new UsableRecyclerView(this);
        list.setId(R.id.games_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
        request = Observable.zip(new GamesGetCard(app.getId()).toUiObservable(), new GamesGetFeed(app.getId()).toUiObservable(), (card, feed) -> {
            List<Object> rows = new ArrayList<>();
            rows.add(card.screenshots);
            rows.add(new GameNewsSubscribe.Item(app, card.subscribed));
            List<GameLeaderboardHolder.Item> places = new ArrayList<>();
            // Places are ranked from one in the order the card lists them, so index 0 becomes
            // place 1.
            for (int i = 0; i < card.leaderboard.size(); i++) places.add(new GameLeaderboardHolder.Item(card.leaderboard.get(i), i + 1));
            // With two places both are taken and no button follows; with none the leaderboard adds
            // nothing.
            rows.addAll(places.subList(0, Math.min(TOP, places.size())));
            if (places.size() > TOP) {
                // The button sits just before the feed; the other places take its row.
                rows.add(new GameButtonShowAll.Item(getString(R.string.games_show_all), v -> {
                    // The feed rows are always last, so the button's index is size minus feed size
                    // minus one. Example: 1 screenshot row, 1 subscribe row, 3 places, the button
                    // and 4 feed entries make 10 rows. That gives 10 - 4 - 1 = 5, the button's
                    // position.
                    int at = rows.size() - feed.size() - 1;
                    rows.remove(at);
                    rows.addAll(at, places.subList(TOP, places.size()));
                    // The same list, now without the button and with every place, is handed to the
                    // adapter again.
                    adapter.setRows(rows);
                }));
            }
            rows.addAll(feed);
            return rows;
        }).subscribe(adapter::setRows, L::error);
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate never got as far as starting the requests.
        if (request != null) request.dispose();
        super.onDestroy();
    }
}
