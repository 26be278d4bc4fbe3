/*
 * Draws the focus ring over a camera preview. showAt moves the fixed-size view so its centre lands
 * on the given point, then shows it. setHighlighted, setLocked and reset change the colour and
 * redraw, and locked takes precedence over highlighted.
 */
package com.vk.f.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.vk.core.util.Screen;

/**
 * The camera preview's focus ring: a plain ring of focusSize, hidden until it shows centred at a tapped point; white,
 * yellow while highlighted, red once locked.
 */
public class FocusView extends View implements FocusViewCallback {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean highlighted;
    private boolean locked;

    public FocusView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Screen.dp(2));
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the view is always focusSize square.
        setMeasuredDimension(focusSize, focusSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(locked ? 0xFFFF3B30 : highlighted ? 0xFFFFD600 : 0xFFFFFFFF);
        // The radius keeps the whole stroke inside the view: focusSize 100 and stroke 4 give
        // radius 48, so the ring's outer edge touches the bounds.
        canvas.drawCircle(focusSize / 2f, focusSize / 2f, (focusSize - paint.getStrokeWidth()) / 2f, paint);
    }

    @Override
    public void showAt(int x, int y) {
        setTranslationX(x - focusSize / 2f);
        setTranslationY(y - focusSize / 2f);
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void reset() {
        highlighted = false;
        locked = false;
        invalidate();
    }

    @Override
    public void setHighlighted(boolean z) {
        highlighted = z;
        invalidate();
    }

    @Override
    public void setLocked(boolean z) {
        locked = z;
        invalidate();
    }
}
