/*
 * Checks the emoji keyboard cell, the spans that replaceEmoji puts over each emoji, and
 * SpanRangeList's lookups over those spans by character offset. Every cell showing the same emoji
 * gets the same drawable instance. A cell sizes itself to the keyboard item dimension whatever
 * room its parent offers.
 */
package com.vk.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emoji keyboard cell, emoji spans and their lookup. */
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
        // Even with AT_MOST 1000 and UNSPECIFIED, the cell measures as a square of the item width,
        // so it ignores the space it is offered.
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
        // getSpanEnd takes an offset inside a span and gives that span's end: 1 gives 3 and 5
        // gives 8. getNextSpanStart from inside a span gives the start of the following span: 2
        // gives 4 and 4 gives 9.
        assertEquals(3, ranges.getSpanEnd(1));
        assertEquals(8, ranges.getSpanEnd(5));
        assertEquals(4, ranges.getNextSpanStart(2));
        assertEquals(9, ranges.getNextSpanStart(4));
    }

    @Test
    public void outsideSpansAndAfterTheLastThereIsNothing() {
        Spanned text = (Spanned) Emoji.instance().replaceEmoji("ab\uD83D\uDE00");
        SpanRangeList ranges = new SpanRangeList(text);
        // "ab" takes offsets 0 and 1, so the only span covers 2..4. Offset 0 lies in no span, so
        // both calls give -1, and from 2 no span follows.
        assertEquals(-1, ranges.getSpanEnd(0));
        assertEquals(-1, ranges.getNextSpanStart(0));
        assertEquals(-1, ranges.getNextSpanStart(2));
        // Text without emoji comes back equal. getDrawable matches the whole string, so one extra
        // trailing character gives null.
        assertEquals("plain", Emoji.instance().replaceEmoji("plain"));
        assertNull(Emoji.getInstance().getDrawable("a"));
        assertNull(Emoji.getInstance().getDrawable("\uD83D\uDE00x"));
    }
}
