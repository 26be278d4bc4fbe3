/*
 * Seeds four users on a local API server. The app's user 1 is a friend of 41, 41 is a friend of
 * 42, and 42 is a friend of 43. The test first expects the user's own profile, opened from the
 * menu, to carry no "Add" text. It then opens 42, suggested on the friends screen through the
 * common friend 41, and asks to be their friend. Finally it expects 43, a friend of 42 only, to be
 * recommended on that profile.
 */
package com.vk.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's own profile opens from the menu, with no friend button; another user's opens from a suggestion and is
 * asked to be a friend, their friends then recommended.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @BeforeClass
    public static void startApiServer() throws Exception {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
        Screens.call(1, "account.saveProfileInfo", "first_name", "Ann", "last_name", "Lee");
        Screens.call(41, "account.saveProfileInfo", "first_name", "Gus", "last_name", "Hay");
        Screens.call(42, "account.saveProfileInfo", "first_name", "Ida", "last_name", "Kim");
        Screens.call(43, "account.saveProfileInfo", "first_name", "Jo", "last_name", "Lin");
        // Each friendship is made by both users adding each other, here 41 and the app's user 1.
        Screens.call(41, "friends.add", "user_id", 1);
        Screens.call(1, "friends.add", "user_id", 41);
        // The pairs make 41 and 42 friends, and 42 and 43. 42 is then a friend of the user's
        // friend 41, and 43 is linked to the user only through 42.
        for (int[] pair : new int[][] {{41, 42}, {42, 41}, {42, 43}, {43, 42}}) Screens.call(pair[0], "friends.add", "user_id", pair[1]);
    }

    @Test
    public void ownProfileThenAnotherAskedFromASuggestion() throws Exception {
        Activity own = Screens.menu("profile");
        Screens.find(own.getWindow().getDecorView(), "Ann Lee");
        java.util.ArrayList<View> buttons = new java.util.ArrayList<>();
        // findViewsWithText matches containment, ignores case and includes hidden views, so zero
        // means no view anywhere on the screen holds "add".
        own.getWindow().getDecorView().findViewsWithText(buttons, "Add", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, buttons.size());

        Activity friends = Screens.menu("friends");
        // performClick goes to the text view itself rather than through tap, so that view must
        // handle the click on its own.
        Screens.find(friends.getWindow().getDecorView(), "Ida Kim").performClick();
        Activity ida = Screens.next(friends);
        Screens.tap(Screens.find(ida.getWindow().getDecorView(), "Add"));
        Screens.find(ida.getWindow().getDecorView(), "Request sent");
        Screens.find(ida.getWindow().getDecorView(), "You may know: Jo Lin");
    }
}
