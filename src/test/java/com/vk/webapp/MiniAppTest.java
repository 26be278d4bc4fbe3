/*
 * Seeds user 1 and user 31 as friends and adds app 71 to user 1's menu, then opens the first
 * featured app from the Menu screen. The test calls the JavaScript bridge object registered as
 * "AndroidBridge" directly, as the page would. The app answers by loading URLs into the WebView,
 * so each check polls getLastLoadedUrl for the event name and for a value from the answer. The
 * friends search starts a picker for a result. The test plays that picker, then hands its result
 * back to the app screen with receiveResult.
 */
package com.vk.webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.discover.DiscoverTest;
import com.vk.navigation.NavigatorActivity;
import com.vk.profile.Screens;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** A mini app opens from the menu's apps in its WebView; its JS calls (init, an API call, a friends search) answer as events. */
@RunWith(RobolectricTestRunner.class)
public class MiniAppTest {

    @BeforeClass
    public static void startApiServer() throws Exception {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
        Screens.call(1, "account.saveProfileInfo", "first_name", "Ann", "last_name", "Lee");
        Screens.call(31, "account.saveProfileInfo", "first_name", "Eve", "last_name", "Fox");
        Screens.call(31, "friends.add", "user_id", 1);
        Screens.call(1, "friends.add", "user_id", 31);
        // The test expects app 71 to be the first child of the menu's featured apps view.
        Screens.call(1, "apps.addToMenu", "app_id", 71);
    }

    @Test
    public void appOpensAndItsCallsAnswer() throws Exception {
        Activity menu = DiscoverTest.openSection("Menu");
        // The featured apps view and its children appear only after loading, so the test waits for
        // both before clicking the first child.
        Screens.waitFor(() -> menu.findViewById(R.id.featured_apps_view) != null
                && ((ViewGroup) menu.findViewById(R.id.featured_apps_view)).getChildCount() > 0);
        ((ViewGroup) menu.findViewById(R.id.featured_apps_view)).getChildAt(0).performClick();
        NavigatorActivity app = (NavigatorActivity) Screens.next(menu);
        VkUiFragment fragment = (VkUiFragment) app.getFragment();
        ShadowWebView web = shadowOf(fragment.getWebView());
        // The WebView must have loaded the page built for app 71.
        assertEquals("https://vk.com/app71", web.getLastLoadedUrl());
        VkUiFragment.UiFragmentAndroidBridge bridge = (VkUiFragment.UiFragmentAndroidBridge) web.getJavascriptInterface("AndroidBridge");

        bridge.VKWebAppInit("{}");
        // Init is answered with an update-config event.
        Screens.waitFor(() -> web.getLastLoadedUrl().contains("VKWebAppUpdateConfig"));
        // an alert that isn't JSON, and an action sheet without actions, show nothing
        bridge.VKWebAppAlert("not json");
        bridge.VKWebAppAlert("{\"style\":\"actionSheet\"}");
        // The idle runs anything the two alerts posted to the main thread before the next call.
        shadowOf(Looper.getMainLooper()).idle();
        // The answer must carry the result event and the first name saved for user 31, which shows
        // that the bridge really called users.get.
        bridge.VKWebAppCallAPIMethod("{\"method\":\"users.get\",\"params\":{\"user_ids\":\"31\"},\"request_id\":\"r1\"}");
        Screens.waitFor(() -> web.getLastLoadedUrl().contains("VKWebAppCallAPIMethodResult") && web.getLastLoadedUrl().contains("Eve"));

        bridge.VKWebAppFriendsSearch("{}");
        // Peeking leaves the intent queued, so Screens.next can still take it. The request is kept
        // to deliver the result back to the app screen.
        ShadowActivity.IntentForResult request = shadowOf(app).peekNextStartedActivityForResult();
        Activity picker = Screens.next(app);
        Screens.tap(Screens.find(picker.getWindow().getDecorView(), "Eve Fox"));
        Screens.tap(Screens.find(picker.getWindow().getDecorView(), "Done"));
        // Robolectric does not route a finished activity's result by itself, so the picker's
        // result code and intent are delivered to the app screen here.
        shadowOf(app).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The answer event must include the picked user's id, 31.
        Screens.waitFor(() -> web.getLastLoadedUrl().contains("VKWebAppFriendsSearchResult") && web.getLastLoadedUrl().contains("31"));
    }
}
