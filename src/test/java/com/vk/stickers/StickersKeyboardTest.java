/*
 * Exercises LongtapRecyclerView with five 200 by 60 px rows, each tagged "sticker n", and records
 * the listener's callbacks in events. Rx is rewired before each test: the computation scheduler
 * becomes a TestScheduler that the test advances by hand, driving the long-press timer, while IO
 * and main-thread work runs at once on the trampoline. Scale animations run on the main looper and
 * are advanced with idleFor. The plugins are reset after each test so the handlers cannot leak
 * into other classes. The remaining tests check StickersConfig sizes on the default display and
 * KeyboardPopup's height and callbacks.
 */
package com.vk.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import com.vk.stickers.keyboard.KeyboardPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sticker keyboard: long press on its list, its sizes, the popup that hosts it. */
@RunWith(RobolectricTestRunner.class)
public class StickersKeyboardTest {
    /**
     * A virtual clock: nothing scheduled on the computation scheduler runs until advanceTimeBy
     * moves it.
     */
    private final TestScheduler time = new TestScheduler();
    /**
     * Shared by the list listener and the popup listener, so each test sees exactly the callbacks
     * its own actions caused.
     */
    private final List<String> events = new ArrayList<>();
    private LongtapRecyclerView list;
    private Activity activity;

    @Before
    public void setUp() {
        // The handlers apply whenever code asks for these schedulers, so the timer that a down
        // event starts lands on the TestScheduler.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new LongtapRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(200, 60));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The tag under R.id.id is what onLongtapView reads back and records.
                holder.itemView.setTag(R.id.id, "sticker " + position);
            }

            @Override
            public int getItemCount() {
                // Five rows of 60 px fit on the display at once, so a child's index is also its
                // adapter position.
                return 5;
            }
        });
        activity.setContentView(list);
        // Idling lays out the list, so getChildAt returns the rows before any event is sent.
        shadowOf(Looper.getMainLooper()).idle();
        list.setLongtapListener(new LongtapRecyclerView.LongtapListener() {
            @Override
            public void onLongtapStart() {
                events.add("start");
            }

            @Override
            public void onLongtapView(View view) {
                events.add((String) view.getTag(R.id.id));
            }

            @Override
            public void onLongtapEnd() {
                events.add("end");
            }
        });
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Places the event at the centre of a child, taken from the child's location on screen. Both
     * time fields are 0, because the long-press timing runs on the TestScheduler, not on event
     * times.
     */
    private MotionEvent at(int action, int child) {
        View v = list.getChildAt(child);
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return MotionEvent.obtain(0, 0, action, loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f, 0);
    }

    @Test
    public void longPressReportsStickersUnderTheFinger() {
        list.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, 1));
        // Advancing by the system's long-press timeout, with no move in between, is what turns the
        // press into a long tap.
        time.advanceTimeBy(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        assertTrue(list.isLongtapActive());
        // 400 ms of main-looper time lets the press animation bring the row under the finger to a
        // scale of 0.9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0.9f, list.getChildAt(1).getScaleX(), 0.001f);
        list.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, 3));
        // The second move over the same row must not report it again: the expected list holds
        // "sticker 3" once.
        list.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Moving to another row scales the first back to 1 and the new one down to 0.9.
        assertEquals(1f, list.getChildAt(1).getScaleX(), 0.001f);
        assertEquals(0.9f, list.getChildAt(3).getScaleX(), 0.001f);
        // A further second with no events adds nothing to events.
        time.advanceTimeBy(1000, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(at(MotionEvent.ACTION_UP, 3));
        assertFalse(list.isLongtapActive());
        List<String> expected = new ArrayList<>();
        expected.add("sticker 1");
        expected.add("sticker 3");
        expected.add("end");
        expected.add("end");
        assertEquals(expected, events);
    }

    @Test
    public void movingBeforeTheTimeoutIsAScrollNotALongPress() {
        list.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, 1));
        // A move before the timeout cancels the pending long press, so advancing the clock
        // afterwards activates nothing, and only the up event's "end" is recorded.
        list.dispatchTouchEvent(at(MotionEvent.ACTION_MOVE, 3));
        time.advanceTimeBy(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        assertFalse(list.isLongtapActive());
        list.dispatchTouchEvent(at(MotionEvent.ACTION_UP, 3));
        List<String> expected = new ArrayList<>();
        expected.add("end");
        assertEquals(expected, events);
    }

    @Test
    public void sizesFollowTheDisplay() {
        // a phone: 320 x 470 px, 6 columns, 3 px spacing
        assertEquals(6, StickersConfig.columnCount);
        // With integer division, (320 - 3) / 4 is 79 and (470 - 3) / 6 is 77, so the expected
        // maximum is 79.
        assertEquals(Math.max((320 - 3) / 4, (470 - 3) / 6), StickersConfig.maxStickerSize);
    }

    @Test
    public void popupShowsAtTheProvidersHeightAndReports() {
        // An array, so the lambda reads whatever value it holds at that moment. The provider is
        // read on toggle and again on updateHeight.
        int[] height = {150};
        View panel = new View(activity);
        KeyboardPopup popup = new KeyboardPopup(activity, list, panel, false, () -> height[0]);
        popup.setListener(new KeyboardPopup.KeyboardPopupListener() {
            @Override
            public void onShown(boolean show, KeyboardPopup p) {
                events.add("shown " + show);
            }

            @Override
            public void onDismissed(KeyboardPopup p) {
                events.add("dismissed");
            }
        });
        popup.toggle();
        assertTrue(popup.isShowing());
        // The panel's root view is the popup's content, and its layout height follows the
        // provider: 150 when shown, 200 after updateHeight.
        assertEquals(150, panel.getRootView().getLayoutParams().height);
        height[0] = 200;
        popup.updateHeight();
        assertEquals(200, panel.getRootView().getLayoutParams().height);
        // The second toggle dismisses the popup. The listener records "shown true" and then
        // "dismissed", with no "shown false".
        popup.toggle();
        assertFalse(popup.isShowing());
        List<String> expected = new ArrayList<>();
        expected.add("shown true");
        expected.add("dismissed");
        assertEquals(expected, events);
    }
}
