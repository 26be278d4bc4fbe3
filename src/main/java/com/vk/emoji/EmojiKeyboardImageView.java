/*
 * Image view for one emoji key. It draws a centered emoji on a ripple background, never takes
 * focus, and always measures to the fixed keyboard item size. Drawables come from a static cache
 * keyed by emoji string that all instances share, so each emoji is fetched from Emoji on first use
 * and reused after that.
 */
package com.vk.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View.MeasureSpec;
import android.widget.ImageView.ScaleType;

import java.util.HashMap;

final class EmojiKeyboardImageView extends AppCompatImageView implements EmojiView {
    private static final HashMap<String, Drawable> drawableCache = new HashMap<>();

    public EmojiKeyboardImageView(Context context) {
        super(context);
        setupAppearance();
    }

    private Drawable loadDrawable(String str) {
        // A cached null counts as a miss, so an emoji with no drawable is requested again on every
        // call.
        Drawable drawable = drawableCache.get(str);
        if (drawable != null) {
            return drawable;
        }
        drawable = Emoji.getInstance().getDrawable(str);
        drawableCache.put(str, drawable);
        return drawable;
    }

    private void setupAppearance() {
        setBackgroundResource(R.drawable.emoji_white_ripple_bounded);
        setScaleType(ScaleType.CENTER);
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    public void refresh() {
        invalidate();
    }

    public void setEmoji(String str) {
        setImageDrawable(loadDrawable(str));
    }

    @Override
    protected void onMeasure(int i, int i2) {
        // Always measured to the exact keyboard item size
        int dimension = (int) getResources().getDimension(R.dimen.emoji_keyboard_item_width);
        // The incoming specs are ignored. The width is truncated to whole pixels, so 40.7 becomes
        // 40.
        float dimension2 = getResources().getDimension(R.dimen.emoji_keyboard_item_height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(dimension, 1073741824), MeasureSpec.makeMeasureSpec((int) dimension2, 1073741824));
    }
}
