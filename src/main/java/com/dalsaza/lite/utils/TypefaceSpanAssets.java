/*
 * Applies its typeface when text is both measured and drawn, so line layout measures the same
 * glyphs it later paints.
 */
package com.dalsaza.lite.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/** Draws its text in the given typeface. */
public class TypefaceSpanAssets extends MetricAffectingSpan {
    private final Typeface typeface;

    public TypefaceSpanAssets(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
