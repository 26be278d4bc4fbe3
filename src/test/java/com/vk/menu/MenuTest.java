/*
 * Runs the app against a local API server whose host goes into a system property before any test.
 * The launcher opens the Menu section into a NavigatorActivity, and helpers poll the main looper
 * until answers from the server reach the views. One test adds three apps through the API as a
 * separate user and checks that their icons step right by 28 dp each. The other adds a favourite
 * and checks that the fave row's new mark shows on the first opening of the menu and is gone on
 * the second.
 */
package com.vk.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.dalsaza.lite.AppStartTest;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.fave.FaveAddVideo;
import com.vk.api.server.ApiServer;
import com.vk.api.internal.ApiManager;
import com.vk.api.internal.MethodCall;
import com.vk.api.sdk.VKApiConfig;
import com.vk.core.util.Screen;
import com.vk.navigation.NavigatorActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The side menu opens from the launcher and marks the sections that changed since it was last shown. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @BeforeClass
    public static void startApiServer() {
        // Set once for the class so the app's API calls go to the local server; ApiServer.start
        // returns its host.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    /** Opens the launcher's section [title] and gives the screen it starts. */
    static Activity openSection(String title) throws Exception {
        Activity launcher = AppStartTest.launch();
        ViewGroup sections = launcher.findViewById(R.id.sections);
        for (int i = 0; i < sections.getChildCount(); i++) {
            Button b = (Button) sections.getChildAt(i);
            // Every button whose text equals title is clicked; if none matches, nothing starts and
            // started is null on the next line.
            if (title.contentEquals(b.getText())) b.performClick();
        }
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), started.getComponent().getClassName());
        // The started Intent is replayed into a new NavigatorActivity, and setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(NavigatorActivity.class, started).setup().get();
    }

    /** The menu row of [key]: its "new" mark, once the answer has come. */
    static View badgeOf(Activity screen, String key) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.menu_list);
        // Up to 250 passes of 20 ms, about 5 s; each pass runs the queued main-looper tasks, then
        // scans the rows currently laid out for a matching title.
        for (int wait = 0; wait < 250; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (key.contentEquals(((TextView) row.findViewById(R.id.menu_item_title)).getText())) {
                    return row.findViewById(R.id.menu_item_new);
                }
            }
            Thread.sleep(20);
        }
        // Reached only when no row with that title appeared within the passes.
        throw new AssertionError("no menu row " + key);
    }

    @Test
    public void menuAppsShowAsOneStackOfOverlappingIcons() throws Exception {
        // A user of its own (id 3), so the apps added here stay out of the test user's menu that other tests read.
        ApiConfig.setApiManager(new ApiManager(new VKApiConfig(ApiConfig.host(), "3", ApiConfig.VERSION)));
        for (int id : new int[] {61, 62, 63}) {
            ApiConfig.getApiManager().execute(new MethodCall.Builder().method("apps.addToMenu").param("app_id", id).build(), null);
        }
        Activity screen = openSection("Menu");
        ViewGroup stack = null;
        // Looks the stack up again on every pass until it exists and holds three icons, or 250
        // passes have run.
        for (int wait = 0; wait < 250 && (stack == null || stack.getChildCount() < 3); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            stack = screen.findViewById(R.id.featured_apps_view);
        }
        assertEquals(3, stack.getChildCount());
        for (int i = 0; i < stack.getChildCount(); i++) {
            // Icon i has a left margin of 28 dp times i, so icon 0 sits at 0 and icon 2 at 56 dp.
            assertEquals(Screen.dp(28) * i, ((ViewGroup.MarginLayoutParams) stack.getChildAt(i).getLayoutParams()).leftMargin);
        }
    }

    @Test
    public void faveSectionIsNewOnlyUntilTheMenuIsSeen() throws Exception {
        // The favourite is added through the API before the menu opens, and the call must report
        // success.
        assertTrue(new FaveAddVideo(7, 5, null).execute());
        assertEquals(View.VISIBLE, badgeOf(openSection("Menu"), "fave").getVisibility());
        // The two openings must stay in this order: the first counts as seeing the menu, so the
        // second finds the mark gone.
        assertEquals(View.GONE, badgeOf(openSection("Menu"), "fave").getVisibility());
    }
}
