package com.dalsaza.lite.live;

import static com.dalsaza.lite.activities.VideoPlayerTest.as;
import static com.dalsaza.lite.activities.VideoPlayerTest.openSection;
import static com.dalsaza.lite.activities.VideoPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dalsaza.lite.R;
import com.dalsaza.lite.live.views.live.LiveFragment;
import com.dalsaza.lite.live.views.spectators.SpectatorsView;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.navigation.Navigator;
import com.vk.navigation.NavigatorActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A live video of the user's list opens from the launcher in its live screen, over the API stand-in's video and gifts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h640dp")
public class LiveScreenTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    /** The texts of the rows of the list [id]. */
    private static List<String> rows(Activity screen, int id, int textId) {
        // Only children attached to the list are read, not every adapter item; a textId of 0 means
        // each row is itself the TextView.
        RecyclerView list = screen.findViewById(id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return texts;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The search is depth-first, a parent before its children, and returns the first match
        // under view, or null if there is none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The rows of this test's owners (71 to 74): other tests start lives too. */
    private static List<String> ours(List<String> rows) {
        // matches() needs the whole text to fit, so "id72" stays while "id75" and "id710" are
        // dropped.
        return rows.stream().filter(r -> r.matches("id7[1-4]")).collect(java.util.stream.Collectors.toList());
    }

    private static String text(Activity screen, View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void liveScreenShowsItsOwnerSpectatorsOtherLivesAndGifts() throws Exception {
        // Owner 71's stream is the one opened; 72's is a second live, for the recommended row.
        JSONObject live = (JSONObject) as(71, "video.startStreaming", "name", "Evening");
        as(72, "video.startStreaming", "name", "Morning");
        // 73 opens 71's stream first, so it counts as a spectator before the user arrives.
        as(73, "video.get", "videos", "71_" + live.getInt("video_id"));
        // User 1 adds the stream to their list, so the Video section opens it.
        as(1, "video.add", "owner_id", "71", "video_id", String.valueOf(live.getInt("video_id")));
        Intent started = openSection("Video");
        assertEquals(NavigatorActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(NavigatorActivity.class, started).setup().get();
        // The three lists load separately; the wait ends only when the gifts, live-now and
        // recommended rows are all there.
        waitFor(() -> rows(screen, R.id.live_gifts, R.id.gift_count_text).size() == 3 && rows(screen, R.id.live_now_list, 0).size() == 2
            && !ours(rows(screen, R.id.live_recommended_list, 0)).isEmpty());

        SpectatorsView header = find(screen.getWindow().getDecorView(), SpectatorsView.class);
        assertEquals("id71", text(screen, header, R.id.spectators_name));
        // Two watch it now: the one who opened it before, and the user.
        assertEquals("2", text(screen, header, R.id.viewers_count));
        assertEquals("2 watching now", ((TextView) screen.findViewById(R.id.live_now_count)).getText().toString());
        assertEquals(List.of("Free", "15 stars", "3 left"), rows(screen, R.id.live_gifts, R.id.gift_count_text));
        // The recommended row has 72 but not 71, whose stream is on screen.
        assertEquals(List.of("id72"), ours(rows(screen, R.id.live_recommended_list, 0)));

        // A gift tapped is marked.
        RecyclerView gifts = screen.findViewById(R.id.live_gifts);
        // Tapping the second gift's image marks that gift; the first stays unmarked, so the mark
        // is per gift.
        gifts.getChildAt(1).findViewById(R.id.gift_image).performClick();
        waitFor(() -> gifts.getChildAt(1).findViewById(R.id.gift_bg_overlay).getAlpha() > 0);
        // The 0.001 tolerance absorbs float rounding of the overlay alpha.
        assertEquals(0.76f, gifts.getChildAt(1).findViewById(R.id.gift_bg_overlay).getAlpha(), 0.001f);
        assertEquals(0f, gifts.getChildAt(0).findViewById(R.id.gift_bg_overlay).getAlpha(), 0.001f);

        View window = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Written under target, next to the start screen's PNG; the directory must exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "live.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Another live starts; the header's refresh brings it into the recommended row.
        as(74, "video.startStreaming", "name", "Night");
        // 74 starts only after the screen has loaded, so it can reach the recommended row only
        // through this refresh.
        header.onRefresh();
        waitFor(() -> rows(screen, R.id.live_recommended_list, 0).contains("id74"));
        // After the refresh the new live comes before 72.
        assertEquals(List.of("id74", "id72"), ours(rows(screen, R.id.live_recommended_list, 0)));
    }

    @Test
    public void liveThatCannotBeLoadedShowsTheErrorUntilRetryFindsIt() throws Exception {
        Bundle args = new Bundle();
        // Owner 75 has no stream yet, so loading fails and the retry view shows.
        args.putInt(LiveFragment.OWNER_ID, 75);
        args.putInt(LiveFragment.VIDEO_ID, 1);
        Intent intent = new Navigator(LiveFragment.class, args).createIntent(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(NavigatorActivity.class, intent).setup().get();
        View error = screen.findViewById(R.id.live_retry);
        waitFor(() -> error.isShown());
        assertEquals(true, error.isShown());

        // The stream is started only now, so the load behind the retry click can succeed.
        as(75, "video.startStreaming", "name", "Late");
        error.performClick();
        waitFor(() -> !error.isShown());
        // Once loaded, the header shows the owner.
        assertEquals("id75", ((TextView) screen.findViewById(R.id.spectators_name)).getText().toString());
    }
}
