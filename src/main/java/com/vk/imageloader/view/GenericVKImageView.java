/*
 * Builds the view's Fresco hierarchy once, in the constructor. A fresh builder goes to
 * configureHierarchy, whose overrides add their settings, and then the built hierarchy is set on
 * the view.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

/** A Fresco drawee view whose hierarchy the subclasses set up in {@link #configureHierarchy}. */
public class GenericVKImageView extends VKDraweeView {

    public GenericVKImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        configureHierarchy(builder);
        setHierarchy(builder.build());
    }

    protected void configureHierarchy(GenericDraweeHierarchyBuilder hierarchyBuilder) {
    }

    /** Loads the image at the url (what each subclass's loadUrl does). */
    public void load(String url) {
        loadUrl(url);
    }

    /**
     * Empty here; load forwards to it, so subclasses that load images override it.
     */
    public void loadUrl(String url) {
    }

    /** Shows [color] in place of the image until it has loaded. */
    public void setPlaceholderColor(int color) {
        // Replaces any placeholder that configureHierarchy set.
        getHierarchy().setPlaceholderImage(new android.graphics.drawable.ColorDrawable(color));
    }
}
