/*
 * A local ApiServer is started and made the API host; as() then calls API methods as a given user,
 * and waitFor() pumps the main looper while replies come in. openFriendsVideo() makes user 1 and a
 * friend friends, has the friend save a video and user 1 add it, then opens the launcher's Video
 * section and builds the player from the intent it starts. Both tests use that player: one checks
 * what it shows, that its bars hide and that removing the friend works, the other that a refused
 * removal reports the failure and keeps the menu item.
 */
package com.dalsaza.lite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import com.dalsaza.lite.AppStartTest;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.base.ApiRequest;
import com.vk.api.server.ApiServer;
import com.vk.dto.common.VideoFile;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A video of the user's list opens from the launcher in the video player, whose menu removes its owner from friends. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @BeforeClass
    public static void startApiServer() {
        // Done once for the class, so the host is set before any test makes a request.
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    /** Calls [method] on the API stand-in as the user [user]; gives its "response". */
    public static Object as(int user, String method, String... params) throws Exception {
        ApiRequest<Object> request = new ApiRequest<Object>(method) {
            @Override
            public Object parseResponse(JSONObject json) {
                return json.opt("response");
            }
        };
        // The user number itself is sent as the access token, so as(51, ...) acts as user 51.
        request.getParams().put("access_token", String.valueOf(user));
        // The rest arguments are name/value pairs: ("user_id", "1") gives one parameter, and an
        // odd count fails at params[i + 1].
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        return request.execute();
    }

    /** Runs the main looper until [done] holds (answers come from the API stand-in's thread). */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s; on time-out it just returns, and the caller's
        // next assertion is what fails.
        for (int wait = 0; wait < 250 && !done.getAsBoolean(); wait++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the launcher's section [title] and gives the activity it starts, once the video is known. */
    public static Intent openSection(String title) throws Exception {
        Activity launcher = AppStartTest.launch();
        ViewGroup sections = launcher.findViewById(R.id.sections);
        for (int i = 0; i < sections.getChildCount(); i++) {
            Button b = (Button) sections.getChildAt(i);
            // There is no break, so every button whose text matches is clicked.
            if (title.contentEquals(b.getText())) b.performClick();
        }
        Intent[] started = new Intent[1];
        // A one-slot array, because the lambda can only capture effectively final locals;
        // getNextStartedActivity() takes the intent off the queue, so it is kept from the same
        // call.
        waitFor(() -> (started[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return started[0];
    }

    private static YouTubeVideoPlayerActivity openFriendsVideo(int friend) throws Exception {
        // Each side adds the other, so user 1 and the friend are friends both ways.
        as(friend, "friends.add", "user_id", "1");
        as(1, "friends.add", "user_id", String.valueOf(friend));
        // The friend's video.save reply gives the video_id that user 1 adds to their own list
        // next.
        JSONObject saved = (JSONObject) as(friend, "video.save", "link", "https://www.youtube.com/watch?v=abc&t=5", "name", "Trip");
        as(1, "video.add", "owner_id", String.valueOf(friend), "video_id", String.valueOf(saved.getInt("video_id")));
        Intent started = openSection("Video");
        assertEquals(YouTubeVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(YouTubeVideoPlayerActivity.class, started).setup().get();
    }

    @Test
    public void friendsVideoPlaysWithBarsThatHideAndMenuRemovesTheFriend() throws Exception {
        // The owner's name is set so the action bar title can be checked as "Max Orr" below.
        as(51, "account.saveProfileInfo", "first_name", "Max", "last_name", "Orr");
        YouTubeVideoPlayerActivity player = openFriendsVideo(51);
        assertEquals("Trip", ((TextView) player.findViewById(R.id.title)).getText().toString());
        VideoFile video = player.getVideoFile();
        video.repostsCount = 3;
        // repostsCount is changed on the player's own VideoFile and shown again, so the reposts
        // field must read 3.
        player.showVideoInfo(video);
        assertEquals("3", ((TextView) player.findViewById(R.id.reposts)).getText().toString());
        assertEquals("Max Orr", player.getSupportActionBar().getTitle().toString());
        // The player started the video: the bars hide 2 s later.
        View bottomBar = player.findViewById(R.id.video_bottom_bar);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        // Moves the main looper's clock 2.5 s, past the 2 s hide delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.GONE, bottomBar.getVisibility());

        Toolbar toolbar = player.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.video_remove_friend));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.video_remove_friend));
        // The menu item goes away only once the removal's answer has come back.
        waitFor(() -> toolbar.getMenu().findItem(R.id.video_remove_friend) == null);
        assertNull(toolbar.getMenu().findItem(R.id.video_remove_friend));
        // Videos are named owner_id, then video id, so the friend's video is "51_" plus its id.
        JSONObject answer = (JSONObject) as(1, "video.get", "videos", "51_" + player.getVideoFile().id);
        assertEquals(0, answer.getJSONArray("profiles").getJSONObject(0).getInt("friend_status"));
    }

    @Test
    public void refusedRemovalShowsTheErrorAndKeepsTheMenu() throws Exception {
        YouTubeVideoPlayerActivity player = openFriendsVideo(52);
        // The friendship was ended already (from another device): the API refuses.
        as(1, "friends.delete", "user_id", "52");
        player.onOptionsItemSelected(new RoboMenuItem(R.id.video_remove_friend));
        // The refusal comes back asynchronously, so the test waits for a toast before reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(player.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        assertNotNull(((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(R.id.video_remove_friend));
    }
}
