/*
 * Computes the transform Fresco uses to draw a gift: one uniform fit-inside scale, centred in the
 * target rectangle, with the offset rounded to whole pixels.
 */
package com.dalsaza.lite.live.views.gifts.a;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/** How a gift cell draws its picture: whole, as large as its image area allows, centred. One a cell. */
class GiftScaleType extends ScalingUtils.AbstractScaleType {

    GiftScaleType(Gift cell) {
    }

    @Override
    public void getTransformImpl(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                                 float focusX, float focusY, float scaleX, float scaleY) {
        // The smaller of the two fit ratios keeps the whole image visible; for example, a 200x100
        // image in a 100x100 rect gets scaleX 0.5 and scaleY 1, so the scale is 0.5 and it is
        // drawn 100x50.
        float scale = Math.min(scaleX, scaleY);
        // Half the spare space goes on each side; in that example dx is the rect's left plus 0,
        // and dy is its top plus (100 - 100 * 0.5) * 0.5 = 25.
        float dx = parentRect.left + (parentRect.width() - childWidth * scale) * 0.5f;
        float dy = parentRect.top + (parentRect.height() - childHeight * scale) * 0.5f;
        outTransform.setScale(scale, scale);
        // The translation is applied after the scale, and rounded so the image lands on whole
        // pixels.
        outTransform.postTranslate(Math.round(dx), Math.round(dy));
    }
}
