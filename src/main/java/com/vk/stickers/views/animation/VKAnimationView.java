/*
 * Subclasses AppCompatImageView with the two standard constructors, for views built in code and
 * views inflated from XML; PauseAnimationScrollListener switches its activated state.
 */
package com.vk.stickers.views.animation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The view of an animated sticker. Plain stand-in for the animation renderer: it shows the
 * sticker's image and plays no animation.
 */
public class VKAnimationView extends AppCompatImageView {
    public VKAnimationView(Context context) {
        super(context);
    }

    public VKAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
