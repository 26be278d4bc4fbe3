/*
 * Custom view that owns a MultiDraweeHolder and forwards the view's attach, detach and drawable
 * checks to it. Each holder's image can then load while the view is attached, and its drawable can
 * invalidate the view.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.MultiDraweeHolder;

/** A view that draws several Fresco images, one drawee holder each; subclasses place and draw them. */
public class VKMultiImageView extends View {

    /**
     * Protected so subclasses can set each holder's controller and draw its drawable.
     */
    protected final MultiDraweeHolder<GenericDraweeHierarchy> holders = new MultiDraweeHolder<>();

    public VKMultiImageView(Context context) {
        super(context);
    }

    /** Adds a holder with an empty hierarchy; its drawable redraws this view. */
    public void addDraweeHolder() {
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).build();
        DraweeHolder<GenericDraweeHierarchy> holder = DraweeHolder.create(hierarchy, getContext());
        holders.add(holder);
        Drawable top = holder.getTopLevelDrawable();
        // With this view as callback, the holder's drawable can ask for redraws. verifyDrawable
        // must accept that drawable, or the view ignores those requests.
        if (top != null) top.setCallback(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return holders.verifyDrawable(who) || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        holders.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        holders.onDetach();
    }
}
