/*
 * Adds a fave through the API against a local server, opens the fave screen from the menu and
 * looks for the item on the matching page of its pager. page finds a pager page by the tag format
 * FragmentPagerAdapter uses. That lets each test wait until the page has a view before searching
 * it.
 */
package com.vk.fave;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.fave.FaveAddLink;
import com.vk.api.fave.FaveAddVideo;
import com.vk.api.server.ApiServer;
import com.vk.navigation.NavigatorActivity;
import com.vk.profile.Screens;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The faves open from the menu, a tab a kind: a video faved shows in the videos tab, a link in All. */
@RunWith(RobolectricTestRunner.class)
public class FaveTabsTest {

    @BeforeClass
    public static void startApiServer() {
        // Setting the host to the started server sends every API call in this class to that
        // server.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void videoFavedShowsInItsTab() throws Exception {
        assertTrue(new FaveAddVideo(9, 4, null).execute());
        NavigatorActivity faves = (NavigatorActivity) Screens.menu("fave");
        Screens.tap(Screens.find(faves.getWindow().getDecorView(), "Videos"));
        // The page may not exist yet after the tab tap, so the test waits until page 2 exists and
        // has a view. No assert follows, so the check rests on Screens.find.
        Screens.waitFor(() -> page(faves, 2) != null && page(faves, 2).getView() != null);
        Screens.find(page(faves, 2).getView(), "video4_9");
    }

    /** A link faved shows in the All tab by its address. */
    @Test
    public void linkFavedShowsItsAddress() throws Exception {
        assertTrue(new FaveAddLink("https://example.org/kept", null, null).execute());
        NavigatorActivity faves = (NavigatorActivity) Screens.menu("fave");
        Screens.waitFor(() -> page(faves, 0) != null && page(faves, 0).getView() != null);
        Screens.find(page(faves, 0).getView(), "https://example.org/kept");
    }

    private static Fragment page(NavigatorActivity faves, int position) {
        // The tag joins the pager's view id and the page position.
        return faves.getFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.fave_pager + ":" + position);
    }
}
