/*
 * Image view whose hierarchy rounds the image to a circle. The one- and two-argument constructors
 * pass null attributes and style 0 on to the three-argument one.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

/** An image view that shows its image cut to a circle, as avatars are. */
public class VKCircleImageView extends VKImageView {

    public VKCircleImageView(Context context) {
        this(context, null);
    }

    public VKCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VKCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void configureHierarchy(GenericDraweeHierarchyBuilder hierarchyBuilder) {
        // The base settings are applied first, and the circle rounding is then added on top of
        // them.
        super.configureHierarchy(hierarchyBuilder);
        hierarchyBuilder.setRoundingParams(RoundingParams.asCircle());
    }
}
