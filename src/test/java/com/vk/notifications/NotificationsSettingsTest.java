/*
 * Walks the notification settings screen against a local API server. Do not disturb is switched
 * on, and the likes setting is changed on a child screen whose result is delivered back by hand. A
 * freshly opened settings screen must then show both values.
 */
package com.vk.notifications;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Switch;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.discover.DiscoverTest;
import com.vk.profile.Screens;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Notification settings open from the launcher; a setting chosen and do not disturb turned on read back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void chosenSettingAndDoNotDisturbReadBack() throws Exception {
        Activity settings = DiscoverTest.openSection("Notifications");
        Switch doNotDisturb = (Switch) Screens.find(settings.getWindow().getDecorView(), "Do not disturb");
        doNotDisturb.performClick();
        Screens.find(settings.getWindow().getDecorView(), "Likes: on").performClick();
        // Peeked rather than taken, so Screens.next can still build the child screen; its intent
        // is reused below to deliver the result.
        ShadowActivity.IntentForResult request = shadowOf(settings).peekNextStartedActivityForResult();
        Activity likes = Screens.next(settings);
        Screens.find(likes.getWindow().getDecorView(), "fr_of_fr").performClick();
        Screens.waitFor(likes::isFinishing);
        // Robolectric does not route a finished activity's result back on its own, so the code,
        // intent and data are handed to the settings screen, whose label then reads the new value.
        shadowOf(settings).receiveResult(request.intent, shadowOf(likes).getResultCode(), shadowOf(likes).getResultIntent());
        Screens.find(settings.getWindow().getDecorView(), "Likes: fr_of_fr");

        // A second screen, opened anew, shows the same values, so they outlive the first screen's
        // own state.
        Activity again = DiscoverTest.openSection("Notifications");
        Screens.find(again.getWindow().getDecorView(), "Likes: fr_of_fr");
        assertTrue(((Switch) Screens.find(again.getWindow().getDecorView(), "Do not disturb")).isChecked());
    }
}
