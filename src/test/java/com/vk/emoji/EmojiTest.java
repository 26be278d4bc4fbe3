package com.vk.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emoji keyboard cell, emoji spans and their lookup, the keyboard's fast scroller. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    @Test
    public void keyboardCellShowsEmojiAtItemSize() {
        EmojiKeyboardImageView cell = new EmojiKeyboardImageView(RuntimeEnvironment.getApplication());
        cell.setEmoji("\uD83D\uDE00");
        assertTrue(cell.getDrawable() != null);
        EmojiKeyboardImageView other = new EmojiKeyboardImageView(RuntimeEnvironment.getApplication());
        other.setEmoji("\uD83D\uDE00");
        assertSame(cell.getDrawable(), other.getDrawable());
        cell.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        int size = cell.getResources().getDimensionPixelSize(R.dimen.emoji_keyboard_item_width);
        assertEquals(size, cell.getMeasuredWidth());
        assertEquals(size, cell.getMeasuredHeight());
    }

    @Test
    public void spansCoverEachEmojiAndTheListFindsThem() {
        // "a😀b👍🏽c🇷🇺" : 😀 at 1..3, 👍🏽 at 4..8, the flag at 9..13
        Spanned text = (Spanned) Emoji.instance().replaceEmoji("a\uD83D\uDE00b\uD83D\uDC4D\uD83C\uDFFDc\uD83C\uDDF7\uD83C\uDDFA");
        assertEquals(3, text.getSpans(0, text.length(), EmojiSpan.class).length);
        SpanRangeList ranges = new SpanRangeList(text);
        assertEquals(3, ranges.getSpanEnd(1));
        assertEquals(8, ranges.getSpanEnd(5));
        assertEquals(4, ranges.getNextSpanStart(2));
        assertEquals(9, ranges.getNextSpanStart(4));
    }

    @Test
    public void outsideSpansAndAfterTheLastThereIsNothing() {
        Spanned text = (Spanned) Emoji.instance().replaceEmoji("ab\uD83D\uDE00");
        SpanRangeList ranges = new SpanRangeList(text);
        assertEquals(-1, ranges.getSpanEnd(0));
        assertEquals(-1, ranges.getNextSpanStart(0));
        assertEquals(-1, ranges.getNextSpanStart(2));
        assertEquals("plain", Emoji.instance().replaceEmoji("plain"));
        assertNull(Emoji.getInstance().getDrawable("a"));
        assertNull(Emoji.getInstance().getDrawable("\uD83D\uDE00x"));
    }

    @Test
    public void fastScrollerScrollsToTheProvidersPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        FastScroller scroller = new FastScroller(activity);
        root.addView(list, new FrameLayout.LayoutParams(100, 400));
        root.addView(scroller, new FrameLayout.LayoutParams(20, 400));
        activity.setContentView(root);
        final float[] asked = new float[1];
        scroller.attachRecyclerView(list, fraction -> {
            asked[0] = fraction;
            return Math.round(fraction * 99);
        });
        FastScroller.PADDING_BOTTOM.set(scroller, 100);
        assertEquals(100, (int) FastScroller.PADDING_BOTTOM.get(scroller));
        shadowOf(Looper.getMainLooper()).idle();

        // the track is 300 px over the 100 px padding: y = 150 is half of it
        scroller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 150, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5f, asked[0], 0.001f);
        assertEquals(50, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
