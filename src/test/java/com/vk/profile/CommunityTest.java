/*
 * Drives the community screens in Robolectric against an API server that is seeded once for the
 * class. Screens opens the menu catalog, finds views by their text and follows the activity each
 * tap starts. Rows inside a RecyclerView are tapped through touch, which sends a raw down and up
 * pair. Native graphics mode lets the community screen be drawn into a real bitmap.
 */
package com.vk.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.common.links.LinkProcessor;
import com.vk.discover.DiscoverTest;
import com.vk.navigation.NavigatorActivity;
import com.vk.navigation.NavigatorKeys;
import com.vk.webapp.VkUiFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The menu's communities: the catalog of those the user is in, then all, with its search; a community's profile
 * from its row, with its members count and the user's membership, joined and left there; a community's profile from
 * the author of its post in the feed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    @BeforeClass
    public static void startApiServer() throws Exception {
        // Groups get ids in creation order, Go club 1 and Chess club 2, which the wall post to
        // owner -1 and the app URL for group 2 rely on. User 52 joins Chess club, which the first
        // test then expects to show 2 members.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
        Screens.call(51, "account.saveProfileInfo", "first_name", "Max", "last_name", "Orr");
        Screens.call(1, "groups.create", "title", "Go club");
        Screens.call(51, "groups.create", "title", "Chess club", "app_id", 7, "app_title", "Chess puzzles");
        Screens.call(52, "groups.join", "group_id", 2);
    }

    @Test
    public void joinedFromItsCatalogRowThenLeft() throws Exception {
        Activity catalog = Screens.menu("groups");
        Screens.tap(Screens.find(catalog.getWindow().getDecorView(), "Chess club"));
        Activity club = Screens.next(catalog);
        View window = club.getWindow().getDecorView();
        Screens.find(window, "2 members");
        Screens.tap(Screens.find(window, "Join"));
        Screens.find(window, "You are a member");
        // Draws the whole window into a bitmap and saves it as target/community.png.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File("target", "community.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The membership button opens a popup. The test calls its click listener directly with
        // item 3 and then expects Join back.
        Screens.tap(Screens.find(window, "You are a member"));
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(3));
        Screens.find(window, "Join");
        // The members row sits in a list, so it is tapped by touch. The list must show the name
        // saved for user 51.
        touch(Screens.find(window, "2 members"));
        Activity members = Screens.next(club);
        Screens.find(members.getWindow().getDecorView(), "Max Orr");

        touch(Screens.find(window, "Chess puzzles"));
        // The app row starts a navigator activity that hosts VkUiFragment, with the URL for app 7
        // in group 2 in its arguments.
        Intent app = shadowOf(club).getNextStartedActivity();
        assertEquals(VkUiFragment.class.getName(), app.getStringExtra(NavigatorActivity.KEY_FRAGMENT));
        assertEquals("https://vk.com/app7_2", app.getBundleExtra(NavigatorKeys.ARGUMENTS).getString("key_url"));
        // the same path on another site opens in the browser
        LinkProcessor.open(club, "https://example.com/app7_2");
        assertEquals(Intent.ACTION_VIEW, shadowOf(club).getNextStartedActivity().getAction());
    }

    @Test
    public void openedFromItsPostsAuthorInTheFeed() throws Exception {
        // User 1 posts on group 1's wall as the group, so the author shown in the feed is Go club.
        Screens.call(1, "wall.post", "owner_id", -1, "from_group", 1, "message", "Go tonight");
        Activity feed = DiscoverTest.openSection("News");
        Screens.tap(Screens.find(feed.getWindow().getDecorView(), "Go club"));
        Screens.find(Screens.next(feed).getWindow().getDecorView(), "Go club");
    }

    /** A tap on the row that holds [view], in a list that takes taps by touch. */
    private static void touch(View view) {
        // Walks up to the row whose parent is the RecyclerView, so the view must have such an
        // ancestor.
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View list = (View) row.getParent();
        long now = SystemClock.uptimeMillis();
        // getX and getY are relative to the list, so this point lies 1 px inside the row's
        // top-left corner, in the list's coordinates.
        float x = row.getX() + 1, y = row.getY() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and then an up 50 ms later at the same point, dispatched to the list itself.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void catalogSearchFindsByName() throws Exception {
        Activity catalog = Screens.menu("groups");
        View window = catalog.getWindow().getDecorView();
        Screens.find(window, "Go club");
        EditText search = catalog.findViewById(R.id.catalog_search);
        // Upper-case CHESS still finds Chess club, so the search ignores case.
        search.setText("CHESS");
        Screens.find(window, "Chess club");
        // 50 rounds of idling the main looper, 20 ms apart, give about a second for the results to
        // settle before counting.
        for (int wait = 0; wait < 50; wait++) { // the next page adds none: paging ends
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Only views on screen are counted, so hidden or recycled rows do not add to the total.
        assertEquals(0, shown(window, "Go club"));
        assertEquals(1, shown(window, "Chess club"));
        search.setText("");
        Screens.find(window, "Go club");
    }

    private static int shown(View window, String text) {
        // Collects views whose text matches, then drops the ones that are not shown.
        ArrayList<View> shown = new ArrayList<>();
        window.findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        shown.removeIf(v -> !v.isShown());
        return shown.size();
    }
}
