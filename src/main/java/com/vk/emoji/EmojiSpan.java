/*
 * Replaces a run of text with a drawable sized by the paint's font. getSize reserves the space and
 * sets the line metrics, and draw places the drawable in that space on the baseline.
 */
package com.vk.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws an emoji's drawable in place of its characters, as a square of the text's line height.
 */
public class EmojiSpan extends ReplacementSpan {
    private final Drawable drawable;

    public EmojiSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Giving the line the paint's own metrics keeps an emoji from making the line taller or
        // shorter.
        if (fm != null) {
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int size = metrics.descent - metrics.ascent;
        int left = (int) x;
        // The box spans from ascent above baseline y to descent below it, the same square getSize
        // reserved: ascent -28 and descent 7 give 35 px.
        drawable.setBounds(left, y + metrics.ascent, left + size, y + metrics.descent);
        drawable.draw(canvas);
    }
}
