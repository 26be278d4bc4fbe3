package com.dalsaza.lite.ui.holder.d;

import static com.dalsaza.lite.activities.VideoPlayerTest.as;
import static com.dalsaza.lite.activities.VideoPlayerTest.openSection;
import static com.dalsaza.lite.activities.VideoPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.dalsaza.lite.GameCardActivity;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.internal.ApiManager;
import com.vk.api.sdk.VKApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.navigation.NavigatorActivity;
import java.util.ArrayList;
import java.util.List;
import me.grishka.appkit.views.UsableRecyclerView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The games screen opens from the menu with the friends' game feed; a row opens the game's card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GamesTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    /** The holders of the list's rows, in order. */
    private static List<RecyclerView.ViewHolder> rows(Activity screen) {
        // Holders of attached children only, in screen order; the games screen and the game card
        // both have this list id.
        RecyclerView list = screen.findViewById(R.id.games_list);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildViewHolder(list.getChildAt(i)));
        return rows;
    }

    private static void assertStarts(String expected, RecyclerView.ViewHolder row) {
        String text = feedText(row);
        // Only the expected prefix is compared, so the rest of the row text is ignored; a shorter
        // text is compared whole and fails.
        assertEquals(expected, text.substring(0, Math.min(expected.length(), text.length())));
    }

    private static String feedText(RecyclerView.ViewHolder row) {
        return ((TextView) row.itemView.findViewById(R.id.game_feed_text)).getText().toString();
    }

    private static Activity openGames() throws Exception {
        // The Menu section's intent is built into a NavigatorActivity here; the wait covers the
        // menu list loading in the background.
        Activity menu = Robolectric.buildActivity(NavigatorActivity.class, openSection("Menu")).setup().get();
        RecyclerView items = menu.findViewById(R.id.menu_list);
        waitFor(() -> items.getChildCount() > 0 && items.findViewHolderForAdapterPosition(0) != null
                && find(items, "games") != null);
        find(items, "games").performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(NavigatorActivity.class, started).setup().get();
    }

    private static android.view.View find(RecyclerView items, String key) {
        for (int i = 0; i < items.getChildCount(); i++) {
            // Matches the exact title text; null when no attached item has it.
            if (key.contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.menu_item_title)).getText())) return items.getChildAt(i);
        }
        return null;
    }

    private static void befriend(int user) throws Exception {
        as(user, "friends.add", "user_id", "1");
        as(1, "friends.add", "user_id", String.valueOf(user));
    }

    @Test
    public void menuOpensGamesFeedWhoseRowOpensTheGameCard() throws Exception {
        // 81 to 83 become user 1's friends from both sides.
        for (int user : new int[] {81, 82, 83}) befriend(user);
        // Seven events in this order; the feed lists them newest first, so the install added last
        // is row 0. App 101 shows as Space Farm and 102 as Word Towers.
        as(81, "games.addEvent", "app_id", "101", "type", "level", "value", "5");
        as(82, "games.addEvent", "app_id", "101", "type", "level", "value", "7");
        as(83, "games.addEvent", "app_id", "101", "type", "level", "value", "1");
        as(1, "games.addEvent", "app_id", "101", "type", "level", "value", "2");
        as(81, "games.addEvent", "app_id", "102", "type", "score", "value", "1200");
        as(82, "games.addEvent", "app_id", "102", "type", "achievement", "achievement", "First word");
        as(81, "games.addEvent", "app_id", "101", "type", "install");

        Activity games = openGames();
        // Six rows: the five newest events, and the show-all row at index 5.
        waitFor(() -> rows(games).size() == 6);
        List<RecyclerView.ViewHolder> feed = rows(games);
        assertStarts("id81 started playing Space Farm ", feed.get(0));
        assertStarts("id82 earned the achievement First word in Word Towers ", feed.get(1));
        assertStarts("id81 scored 1200 points in Word Towers ", feed.get(2));
        // Five of the seven events and "show all", which shows the other two.
        ((UsableRecyclerView.c) feed.get(5)).z();
        waitFor(() -> rows(games).size() == 7);
        // The two oldest events, 82's level 7 and 81's level 5, now fill rows 5 and 6.
        assertStarts("id81 reached level 5 in Space Farm ", rows(games).get(6));

        ((UsableRecyclerView.c) feed.get(0)).z();
        // z() on the first row's holder starts the card of that row's game.
        Intent card = shadowOf(games).getNextStartedActivity();
        assertEquals(GameCardActivity.class.getName(), card.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(GameCardActivity.class, card).setup().get();
        assertEquals("Space Farm", screen.getTitle().toString());
        // Screenshots, news, the top three, "show all", then the game's own events (compact).
        waitFor(() -> rows(screen).size() >= 6);
        List<RecyclerView.ViewHolder> rows = rows(screen);
        // Row 0 is itself a RecyclerView, with three items.
        assertEquals(3, ((RecyclerView) rows.get(0).itemView).getAdapter().getItemCount());
        assertEquals("Subscribe", ((TextView) rows.get(1).itemView.findViewById(R.id.game_news_button)).getText().toString());
        // Levels are 82: 7, 81: 5, user 1: 2 and 83: 1, so 82 tops the leaderboard, user 1 is
        // third in row 4, and 83, fourth, shows only after show-all.
        assertEquals("id82", ((TextView) rows.get(2).itemView.findViewById(R.id.game_leaderboard_name)).getText().toString());
        assertEquals("7 levels", ((TextView) rows.get(2).itemView.findViewById(R.id.game_leaderboard_score)).getText().toString());
        assertEquals("3", ((TextView) rows.get(4).itemView.findViewById(R.id.game_leaderboard_rank)).getText().toString());
        // The user's own row is highlighted.
        assertEquals(-1315086, ((ColorDrawable) rows.get(4).itemView.getBackground()).getColor());
        // In the compact form the event text has a line break right after the game name.
        assertStarts("id81 started playing Space Farm \n", rows.get(6));
        ((UsableRecyclerView.c) rows.get(5)).z();
        // After z() on the show-all row, row 5 becomes a GameLeaderboardHolder, with 83 in it.
        waitFor(() -> rows(screen).get(5) instanceof GameLeaderboardHolder);
        assertEquals("id83", ((TextView) rows(screen).get(5).itemView.findViewById(R.id.game_leaderboard_name)).getText().toString());

        ((UsableRecyclerView.c) rows.get(1)).z();
        // rows still holds the holders read earlier; row 1 is the news row, and the test waits for
        // its button to change from Subscribe to Unsubscribe.
        waitFor(() -> "Unsubscribe".contentEquals(((TextView) rows(screen).get(1).itemView.findViewById(R.id.game_news_button)).getText()));
        assertEquals("Unsubscribe", ((TextView) rows(screen).get(1).itemView.findViewById(R.id.game_news_button)).getText().toString());
    }

    @Test
    public void unsubscribeRefusedShowsAccessDenied() throws Exception {
        // A user of its own (id 2), so the feed of the test user that the other test reads stays as it makes it.
        ApiConfig.setApiManager(new ApiManager(new VKApiConfig(ApiConfig.host(), "2", ApiConfig.VERSION)));
        as(84, "friends.add", "user_id", "2");
        as(2, "friends.add", "user_id", "84");
        as(84, "games.addEvent", "app_id", "102", "type", "score", "value", "10");
        // User 2 is subscribed, so the card's news button offers unsubscribing.
        as(2, "games.subscribeNews", "app_id", "102");
        Activity games = openGames();
        waitFor(() -> !rows(games).isEmpty());
        ((UsableRecyclerView.c) rows(games).get(0)).z();
        Activity screen = Robolectric.buildActivity(GameCardActivity.class, shadowOf(games).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(screen).size() > 1);
        // Unsubscribed meanwhile from elsewhere: the API refuses.
        as(2, "games.unsubscribeNews", "app_id", "102");
        ((UsableRecyclerView.c) rows(screen).get(1)).z();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the API's own error text, not the generic failure string.
        assertEquals("Access denied", ShadowToast.getTextOfLatestToast());
    }
}
