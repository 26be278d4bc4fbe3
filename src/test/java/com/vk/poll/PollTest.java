/*
 * Creates a poll through the editor screen, against a local API server, and reads the created poll
 * back from the editor's result. The results screen is then opened for that poll, and its voters'
 * filter panel is driven by posting the filter event on RxBus. The save and the unfiltered reload
 * are asynchronous, so waiting loops idle the main looper in 20 ms steps, at most 250 passes.
 */
package com.vk.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.discover.DiscoverTest;
import com.vk.bus.RxBus;
import com.vk.dto.polls.Poll;
import com.vk.dto.polls.PollFilterParams;
import com.vk.poll.views.PollFilterParamsView;
import com.vk.navigation.NavigatorActivity;
import com.vk.poll.fragments.PollResultsFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * A poll written in the editor (opened from the launcher) is created, and its results screen shows its answers
 * and follows a voters' filter.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void createdPollShowsItsAnswersInTheResults() throws Exception {
        Activity editor = DiscoverTest.openSection("Poll");
        ((EditText) editor.findViewById(R.id.poll_editor_question)).setText("Tea or coffee?");
        ViewGroup answers = editor.findViewById(R.id.poll_editor_answers);
        ((EditText) answers.getChildAt(0)).setText("Tea");
        ((EditText) answers.getChildAt(1)).setText("Coffee");
        editor.findViewById(R.id.poll_editor_save).performClick();
        ShadowActivity shadow = shadowOf(editor);
        // Polls until the editor finishes after the create call, so its result code and intent can
        // be read.
        for (int wait = 0; wait < 250 && !editor.isFinishing(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The created poll comes back as a Parcelable extra under the key poll.
        Poll poll = shadow.getResultIntent().getParcelableExtra("poll");
        assertEquals("Tea or coffee?", poll.getQuestion());

        // The navigator only records an intent on the editor; the results activity is built from
        // that intent by hand.
        new PollResultsFragment.PollResultsNavigator(poll).open(editor);
        Intent started = shadow.getNextStartedActivity();
        Activity results = Robolectric.buildActivity(NavigatorActivity.class, started).setup().get();
        assertTrue(DiscoverTest.shows(results.getWindow().getDecorView(), "Tea"));
        assertTrue(DiscoverTest.shows(results.getWindow().getDecorView(), "Coffee"));

        // A filter chosen shows the panel with its count while it holds; clearing it hides the panel once the
        // unfiltered results have come.
        View panel = results.findViewById(R.id.bottom_view);
        // The filter reaches the results screen as an RxBus event. These params count as one
        // filter, which the panel text shows.
        RxBus.getInstance().post(new PollFilterParamsView.FilterParamsEvent(new PollFilterParams(2, 0, 0, 0), false));
        assertTrue(DiscoverTest.shows(panel, "1 filter applied"));
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.poll_filter_cancel).performClick();
        // The panel hides only after the unfiltered results arrive, so its visibility is polled
        // rather than checked at once.
        for (int wait = 0; wait < 250 && panel.getVisibility() == View.VISIBLE; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.GONE, panel.getVisibility());
    }
}
