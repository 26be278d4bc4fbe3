/*
 * Draws several Fresco drawee holders stacked on one canvas, each one inset by its own rectangle.
 * Each addLayer adds a holder and a matching bounds entry, so index i in holders and index i in
 * layers describe the same layer. The setters change a layer's placeholder color, insets or corner
 * rounding and then invalidate the view, and onDraw paints the layers in index order, so later
 * layers draw on top of earlier ones.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeHolder;

import java.util.ArrayList;

public class VKLayerImageView extends VKMultiImageView {

    /**
     * Per-layer insets from the left, top, right and bottom edges, not coordinates; each starts at
     * zero, so a new layer fills the whole canvas.
     */
    private final ArrayList<Rect> layers = new ArrayList<>();

    public VKLayerImageView(Context context, int layersCount) {
        super(context);

        for (int i = 0; i < layersCount; i++) {
            addLayer();
        }
    }

    public void addLayer() {
        addDraweeHolder();

        final Rect bounds = new Rect(0, 0, 0, 0);
        layers.add(bounds);
    }

    public void setLayerColor(int layer, int color) {
        GenericDraweeHierarchy h = (GenericDraweeHierarchy) holders.get(layer).getHierarchy();
        // A color of 0 removes the layer's placeholder instead of drawing a transparent
        // ColorDrawable.
        h.setPlaceholderImage(color == 0 ? null : new ColorDrawable(color));
    }

    public void setLayerBounds(int layer, int left, int top, int right, int bottom) {
        layers.get(layer).set(left, top, right, bottom);
        invalidate();
    }

    public void setLayerRounding(int layer, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GenericDraweeHierarchy h = (GenericDraweeHierarchy) holders.get(layer).getHierarchy();
        h.setRoundingParams(RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < holders.size(); i++) {
            final DraweeHolder holder = holders.get(i);
            if (holder == null || holder.getTopLevelDrawable() == null) continue;

            final Rect bounds = layers.get(i);
            // Right and bottom are treated as distances from the canvas edges. For example, on a
            // 100x100 canvas the insets (10,10,20,20) give the drawable the bounds (10,10,80,80).
            holder.getTopLevelDrawable().setBounds(bounds.left,
                    bounds.top,
                    canvas.getWidth() - bounds.right,
                    canvas.getHeight() - bounds.bottom);
            holder.getTopLevelDrawable().draw(canvas);
        }
    }

    /**
     * Uses setLayerColor on every holder, so a color of 0 removes every layer's placeholder.
     */
    public void setLayerPlaceholders(int color) {
        for (int i = 0; i < holders.size(); i++) {
            setLayerColor(i, color);
        }
    }

}
