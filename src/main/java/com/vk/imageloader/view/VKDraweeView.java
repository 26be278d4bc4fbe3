/*
 * Drawee view with a getter and setter for the hierarchy's actual-image scale type. That scaling
 * applies to the loaded image, not to placeholders, which keep their own scale types.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.GenericDraweeView;

/** A Fresco drawee view whose loaded image is fitted by its actual scale type. */
public class VKDraweeView extends GenericDraweeView {

    public VKDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScalingUtils.ScaleType getActualScaleType() {
        return getHierarchy().getActualImageScaleType();
    }

    public void setActualScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }
}
