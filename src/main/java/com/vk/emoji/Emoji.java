/*
 * Finds emoji sequences in text and marks each with an EmojiSpan whose drawable is the sequence
 * itself, drawn in the system font. replaceEmoji walks the text one code point at a time. At each
 * point it asks emojiLength how many chars an emoji starting there covers, then passes that slice
 * to getDrawable. getDrawable accepts the slice only when emojiLength covers the whole string.
 * isEmojiBase and isRegionalIndicator are the code point tests that emojiLength builds on. One
 * shared instance comes from getInstance or instance, and it holds no other state.
 */
package com.vk.emoji;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Finds emoji in text and gives each a drawable: the emoji's own glyph drawn by the system font,
 * as the emoji art is not part of this tree.
 */
public class Emoji {
    private static volatile Emoji instance;

    public static Emoji getInstance() {
        if (instance == null) {
            synchronized (Emoji.class) {
                if (instance == null) {
                    instance = new Emoji();
                }
            }
        }
        return instance;
    }

    public static Emoji instance() {
        return getInstance();
    }

    /**
     * The drawable of one emoji, or null when the string is not exactly one emoji.
     */
    public Drawable getDrawable(String emoji) {
        // Rejects strings with more than one emoji or with trailing text. For U+1F44D U+1F3FD
        // followed by "x", emojiLength gives 4 (two surrogate pairs) against a length of 5, so the
        // result is null.
        if (emoji == null || emoji.isEmpty() || emojiLength(emoji, 0) != emoji.length()) {
            return null;
        }
        // The intrinsic size is 32 dp at the system density, for example 64 px at density 2.
        // EmojiSpan sets its own bounds when drawing.
        return new GlyphDrawable(emoji, (int) (32 * Resources.getSystem().getDisplayMetrics().density));
    }

    /**
     * The text with an EmojiSpan over each emoji; text without emoji comes back as it was.
     */
    public CharSequence replaceEmoji(CharSequence text) {
        if (text == null) {
            return null;
        }
        // Stays null until the first emoji is found, so text with none comes back as the same
        // object rather than a copy.
        SpannableStringBuilder result = null;
        int i = 0;
        while (i < text.length()) {
            int length = emojiLength(text, i);
            if (length == 0) {
                // No emoji starts here, so step over one whole code point; a surrogate pair is
                // never split.
                i += Character.charCount(Character.codePointAt(text, i));
                continue;
            }
            Drawable drawable = getDrawable(text.subSequence(i, i + length).toString());
            if (drawable != null) {
                if (result == null) {
                    result = new SpannableStringBuilder(text);
                }
                result.setSpan(new EmojiSpan(drawable), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Skips the whole sequence even when getDrawable gave null, so its parts are not
            // matched again one by one.
            i += length;
        }
        return result != null ? result : text;
    }

    /**
     * Length in chars of the emoji sequence that starts at start (joined by ZWJ, with variation
     * selectors, skin tones, keycaps and flag pairs), or 0 when none starts there.
     */
    static int emojiLength(CharSequence text, int start) {
        int cp = Character.codePointAt(text, start);
        int i = start + Character.charCount(cp);
        boolean keycapBase = (cp >= '0' && cp <= '9') || cp == '#' || cp == '*';
        if (keycapBase) {
            int j = i < text.length() && text.charAt(i) == 0xFE0F ? i + 1 : i;
            return j < text.length() && text.charAt(j) == 0x20E3 ? j + 1 - start : 0;
        }
        if (!isEmojiBase(cp)) {
            return 0;
        }
        // A flag is two regional indicators of two chars each, giving 4; a lone indicator gives 2.
        // Indicators lie inside isEmojiBase's 0x1F000 range, so the base test above has already
        // let them through.
        if (isRegionalIndicator(cp)) {
            if (i < text.length() && isRegionalIndicator(Character.codePointAt(text, i))) {
                i += 2;
            }
            return i - start;
        }
        // Extends the base over any run of variation selectors, keycap marks and skin tones
        // (U+1F3FB..U+1F3FF). A U+200D joiner is taken only when an emoji base follows it, so a
        // trailing joiner is left out of the count.
        while (i < text.length()) {
            int next = Character.codePointAt(text, i);
            if (next == 0xFE0F || next == 0xFE0E || next == 0x20E3 || (next >= 0x1F3FB && next <= 0x1F3FF)) {
                i += Character.charCount(next);
            } else if (next == 0x200D && i + 1 < text.length() && isEmojiBase(Character.codePointAt(text, i + 1))) {
                i += 1 + Character.charCount(Character.codePointAt(text, i + 1));
            } else {
                break;
            }
        }
        return i - start;
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    private static boolean isEmojiBase(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF) || (cp >= 0x2194 && cp <= 0x2199) || cp == 0x21A9 || cp == 0x21AA
                || cp == 0x25AA || cp == 0x25AB || cp == 0x25B6 || cp == 0x25C0 || (cp >= 0x25FB && cp <= 0x25FE)
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122 || cp == 0x2139
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    private static final class GlyphDrawable extends Drawable {
        private final String emoji;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GlyphDrawable(String emoji, int size) {
            this.emoji = emoji;
            this.size = size;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setTextSize(bounds.height() * 0.8f);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Moves the baseline so the glyph's ascent-to-descent box is centred. With ascent -30
            // and descent 8, the baseline sits 11 px below the centre.
            canvas.drawText(emoji, bounds.exactCenterX(), bounds.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
