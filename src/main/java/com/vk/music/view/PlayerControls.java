/*
 * Lays its children out as a row of equal square buttons. Each is measured to the smaller of the
 * height and an even share of the width, then centered on an odd sixth of the width.
 */
package com.vk.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PlayerControls extends ViewGroup {
    public PlayerControls(Context context) {
        super(context);
    }

    public PlayerControls(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PlayerControls(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = resolveSize(0, heightSpec);
        int w = resolveSize(0, widthSpec);
        int count = getChildCount();
        // At 600 by 120 with three children, min(120, 200) gives squares of 120. With no children
        // the share is infinite and the height wins, but nothing is measured.
        int childMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec((int) Math.min((float) h, ((float) w) / ((float) count)), 1073741824);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childMeasureSpec, childMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }

    protected void onLayout(boolean b, int left, int top, int right, int bottom) {
        int buttonWidth = (right - left) / 6;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View btn = getChildAt(i);
            // Child i is centered at (2i+1)/6 of the width, which gives 1/6, 1/2 and 5/6 for the
            // first three.
            int x = ((buttonWidth * 2) * i) + buttonWidth;
            int y = ((bottom - top) - btn.getMeasuredHeight()) / 2;
            getChildAt(i).layout(x - (btn.getMeasuredWidth() / 2), y, (x - (btn.getMeasuredWidth() / 2)) + btn.getMeasuredWidth(), y + btn.getMeasuredHeight());
        }
    }
}
