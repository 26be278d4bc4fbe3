/*
 * A plain view whose bottom padding can be set on its own, through setPaddingBottom or the
 * PADDING_BOTTOM property.
 */
package com.vk.emoji;

import android.content.Context;
import android.util.Property;
import android.view.View;

/**
 * A track beside a keyboard list whose bottom padding is an animatable property (PADDING_BOTTOM,
 * FastScroller$1).
 */
public class FastScroller extends View {
    static final Property<FastScroller, Integer> PADDING_BOTTOM = new FastScroller$1(Integer.class, "paddingBottom");

    public FastScroller(Context context) {
        super(context);
    }

    public void setPaddingBottom(int bottom) {
        // The other three paddings stay as they are, and invalidate redraws with the new one.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
        invalidate();
    }
}
