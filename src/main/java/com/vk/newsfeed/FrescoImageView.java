/*
 * Wraps one full-size image view and picks what it loads: a local URI always wins, else the
 * best-fitting remote size, else the image is cleared. Setting either source reloads, and so does
 * every size change, so the remote choice follows the view's current width. The border is stroked
 * over the children after they draw. Padding insets the image because the image is a match-parent
 * child of this frame.
 */
package com.vk.newsfeed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.dto.common.ImageSize;
import com.vk.im.ui.views.ScaleType;
import com.vk.imageloader.view.VKImageView;

import java.util.List;

/**
 * The feed's image of an attachment: shows the local image set, else the remote size that best fits its width,
 * fitted by its scale type, over a placeholder, inside an optional border and padding.
 */
public class FrescoImageView extends FrameLayout {

    private final VKImageView image;
    private final Paint border = new Paint();
    /**
     * Kept for getScaleType. The image's own scale type is changed only through setScaleType.
     */
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    /**
     * When non-null, it overrides remoteImages entirely.
     */
    private Uri localImage;
    private List<ImageSize> remoteImages;

    public FrescoImageView(Context context) {
        this(context, null);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new VKImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Stroke only, so the border never fills the view. The default width of 0 draws no border
        // at all.
        border.setStyle(Paint.Style.STROKE);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // Any scale type other than CENTER_CROP and FIT_XY maps to CENTER_INSIDE.
        image.setActualScaleType(scaleType == ScaleType.CENTER_CROP ? ScalingUtils.ScaleType.CENTER_CROP
                : scaleType == ScaleType.FIT_XY ? ScalingUtils.ScaleType.FIT_XY : ScalingUtils.ScaleType.CENTER_INSIDE);
    }

    public void setPlaceholder(Drawable drawable) {
        image.getHierarchy().setPlaceholderImage(drawable);
    }

    public void setPlaceholder(int resId) {
        image.getHierarchy().setPlaceholderImage(resId);
    }

    public void setBorder(int color, int width) {
        border.setColor(color);
        border.setStrokeWidth(width);
        // Redraws so the new border shows at once.
        invalidate();
    }

    public void setImagePadding(int left, int top, int right, int bottom) {
        // Plain view padding: the image is laid out inside it, while the border is still drawn at
        // the outer edge.
        setPadding(left, top, right, bottom);
    }

    public void setLocalImage(Uri uri) {
        localImage = uri;
        load();
    }

    public void setRemoteImage(List<ImageSize> images) {
        remoteImages = images;
        load();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The remote pick depends on width, so each resize loads again. A local image is simply
        // loaded again.
        load();
    }

    private void load() {
        if (localImage != null) {
            image.loadUri(localImage, null);
            return;
        }
        ImageSize best = null;
        if (remoteImages != null) {
            // Before layout the width is 0, so the screen width is used instead.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            for (ImageSize size : remoteImages) {
                // Yields the narrowest size at least as wide as the view, else the widest. For
                // width 400 and sizes 130, 604, 807 and 510, the best goes 130, then 604 and then
                // 510, and 807 is skipped.
                if (best == null || (best.getWidth() < width ? size.getWidth() > best.getWidth() : size.getWidth() >= width && size.getWidth() < best.getWidth())) {
                    best = size;
                }
            }
        }
        // A null or empty list with no local image clears the view rather than keeping the last
        // image.
        if (best != null) image.loadUrl(best.getUrl());
        else image.clearImage();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the border sits on top of the image. The stroke is centred
        // on the view's edge, so half its width lies outside the bounds.
        if (border.getStrokeWidth() > 0) canvas.drawRect(0, 0, getWidth(), getHeight(), border);
    }
}
