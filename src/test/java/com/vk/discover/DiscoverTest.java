/*
 * Opens the discover section from the launcher against the API server that the class starts, and
 * waits for text to appear. openSection builds the screen from the launcher's started intent, and
 * shows repeatedly idles the main looper while searching the view tree. A second test reads the
 * gateways' disk cache and records the thread it answers on.
 */
package com.vk.discover;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.dalsaza.lite.AppStartTest;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.fave.FaveEditTag;
import com.vk.api.server.ApiServer;
import com.vk.common.cache.SerializerCache;
import com.vk.navigation.NavigatorActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover screen opens from the launcher and shows the user's gateways as the API gives them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @BeforeClass
    public static void startApiServer() {
        // This runs once before any test in the class, so every request goes to the host that
        // ApiServer.start returns.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    /** Opens the launcher's section [title] and gives the screen it starts. */
    public static Activity openSection(String title) throws Exception {
        Activity launcher = AppStartTest.launch();
        ViewGroup sections = launcher.findViewById(R.id.sections);
        // Every child of sections is cast to Button, and each one whose text equals the title is
        // clicked. If none matches, no activity is started.
        for (int i = 0; i < sections.getChildCount(); i++) {
            Button b = (Button) sections.getChildAt(i);
            if (title.contentEquals(b.getText())) b.performClick();
        }
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(NavigatorActivity.class, started).setup().get();
    }

    /** Waits, running the main loop, until a text view under [root] shows [text]. */
    public static boolean shows(View root, String text) throws InterruptedException {
        // There are at most 500 rounds with 20 ms sleeps, which comes to about ten seconds. A
        // timeout returns false instead of throwing, so the caller's assert reports the failure.
        for (int wait = 0; wait < 500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (find(root, text)) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean find(View v, String text) {
        // contentEquals compares characters, so a styled text still matches the plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (find(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void gatewaysOfTheUsersFaveTagsShow() throws Exception {
        // The tag is created through the API first, and execute's result must be true.
        assertTrue(new FaveEditTag(31, "Recipes").execute());
        Activity screen = openSection("Discover");
        assertTrue(shows(screen.getWindow().getDecorView(), "Recipes"));
    }

    /** The gateways' disk cache answers on the main thread, where the presenter then binds the screen's list. */
    @Test
    public void cachedGatewaysComeOnTheMainThread() throws Exception {
        Thread[] on = new Thread[1];
        // The subscriber records the thread that delivers the cached list.
        SerializerCache.INSTANCE.get("discover:gateways:items").subscribe(list -> on[0] = Thread.currentThread());
        // The loop stops as soon as a thread is recorded or after 500 rounds.
        for (int wait = 0; on[0] == null && wait < 500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If nothing was delivered, on[0] is still null and the check fails.
        assertSame(Looper.getMainLooper().getThread(), on[0]);
    }
}
