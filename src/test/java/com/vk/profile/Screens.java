/*
 * Helpers shared by the UI tests. call seeds the server as any user through the app's own API
 * client. menu and next open screens by following the intent a screen started into a freshly built
 * NavigatorActivity. find and tap locate a visible text and click it the way a user would. find
 * and waitFor poll: each round they idle the main looper, then sleep 20 ms, for up to 500 rounds,
 * roughly ten seconds, so that loading on background threads can finish. Each started screen must
 * be taken with next before the following one is read.
 */
package com.vk.profile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.vk.api.base.ApiConfig;
import com.vk.api.internal.ApiManager;
import com.vk.api.internal.MethodCall;
import com.vk.api.sdk.VKApiConfig;
import com.vk.discover.DiscoverTest;
import com.vk.navigation.NavigatorActivity;
import org.robolectric.Robolectric;

/** Walks the app's screens as a user would: the launcher's sections, the menu's rows, a tap on a text. */
public final class Screens {

    /** Calls API [method] as user [uid], from a client of their own; [params] are names and values in turn. */
    public static void call(int uid, String method, Object... params) throws Exception {
        MethodCall.Builder call = new MethodCall.Builder().method(method);
        // params alternate name and value, and an odd count throws ArrayIndexOutOfBoundsException.
        // Values pass through String.valueOf, so call(51, "groups.create", "app_id", 7) sends
        // app_id=7 as the string "7", and -1 goes as "-1".
        for (int i = 0; i < params.length; i += 2) call.param((String) params[i], String.valueOf(params[i + 1]));
        // A new client is built for every call, with uid turned into a string in its config, so
        // consecutive calls can act as different users against the host currently set.
        new ApiManager(new VKApiConfig(ApiConfig.host(), String.valueOf(uid), ApiConfig.VERSION)).execute(call.build(), null);
    }

    /** Opens the launcher's "Menu", then its row [key]; gives the screen that the row starts. */
    public static Activity menu(String key) throws Exception {
        // Opens the launcher's Menu section, taps the visible text equal to key, then builds
        // whatever screen that tap started.
        Activity menu = DiscoverTest.openSection("Menu");
        tap(find(menu.getWindow().getDecorView(), key));
        return next(menu);
    }

    /** The screen that [from] started last, created and shown. */
    public static Activity next(Activity from) {
        // Takes the next intent from the shadow's queue of started activities and removes it
        // there. A second next on the same screen therefore needs a second start.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", started);
        // Every started screen is built as a NavigatorActivity and run through setup, so it is
        // created, resumed and visible before any text is looked up.
        return Robolectric.buildActivity(NavigatorActivity.class, started).setup().get();
    }

    /** Waits, running the main loop, until a text view under [root] shows [text]; gives it. */
    public static TextView find(View root, String text) throws InterruptedException {
        for (int wait = 0; wait < 500; wait++) {
            // Idling before each search runs the tasks that were posted to the main thread, which
            // is where the loaded data turns into views.
            shadowOf(Looper.getMainLooper()).idle();
            TextView found = search(root, text);
            if (found != null) return found;
            Thread.sleep(20);
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** Taps [view] where a user would: on it, or on the row or tab around it that takes the tap. */
    public static void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
    }

    /** Waits, running the main loop, until [done] holds. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int wait = 0; wait < 500 && !done.getAsBoolean(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so it passes if it became true during
        // the final round.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    private static TextView search(View v, String text) {
        // The text must match in full, case included; hidden views never match. The search goes
        // depth-first in child order and returns the first match.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = search(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
