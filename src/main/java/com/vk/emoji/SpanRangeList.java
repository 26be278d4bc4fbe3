/*
 * Answers cursor-offset questions about the emoji spans in a text. The constructor snapshots each
 * EmojiSpan's start and end, sorts the ranges by start, and later queries binary-search that
 * array. Changes made to the text after construction are not seen.
 */
package com.vk.emoji;

import android.text.Spanned;

import java.util.Arrays;

final class SpanRangeList {
    private final SpanRange[] ranges;

    private static class SpanRange implements Comparable {
        final int end;
        final int start;

        public SpanRange(int i, int i2) {
            this.start = i;
            this.end = i2;
        }

        public int compareStart(SpanRange other) {
            return this.start - other.start;
        }

        @Override
        public int compareTo(Object obj) {
            return compareStart((SpanRange) obj);
        }
    }

    public SpanRangeList(Spanned spanned) {
        EmojiSpan[] emojiSpanArr = (EmojiSpan[]) spanned.getSpans(0, spanned.length(), EmojiSpan.class);
        this.ranges = new SpanRange[emojiSpanArr.length];
        for (int i = 0; i < emojiSpanArr.length; i++) {
            this.ranges[i] = new SpanRange(spanned.getSpanStart(emojiSpanArr[i]), spanned.getSpanEnd(emojiSpanArr[i]));
        }
        // The sort is needed because getSpans gives no guaranteed order, and the binary search
        // below depends on ranges ordered by start.
        Arrays.sort(this.ranges);
    }

    /**
     * Returns the index of the range with start <= i < end, or -1. With ranges [2,4) and [6,8),
     * i=3 gives 0, while i=4 and i=5 give -1.
     */
    private int findRangeIndex(int i) {
        int i2 = 0;
        int length = this.ranges.length - 1;
        while (i2 <= length) {
            int i3 = (i2 + length) >>> 1;
            SpanRange range = this.ranges[i3];
            if (i >= range.start && i < range.end) {
                return i3;
            }
            if (range.end <= i) {
                i2 = i3 + 1;
            } else if (range.start > i) {
                length = i3 - 1;
            }
        }
        return -1;
    }

    /**
     * Gives the start of the span after the one containing i, or -1 when i is in no span or in the
     * last one. For [2,4) and [6,8), i=3 gives 6 and i=7 gives -1.
     */
    public int getNextSpanStart(int i) {
        int findRangeIndex = findRangeIndex(i);
        return (findRangeIndex < 0 || findRangeIndex >= this.ranges.length + -1) ? -1 : this.ranges[findRangeIndex + 1].start;
    }

    /**
     * Gives the exclusive end of the span containing i, or -1. For [2,4), i=3 gives 4.
     */
    public int getSpanEnd(int i) {
        int findRangeIndex = findRangeIndex(i);
        return findRangeIndex < 0 ? -1 : this.ranges[findRangeIndex].end;
    }
}
