/*
 * A view that loads a single image, a pair of images or one image at two sizes through Fresco by
 * way of a shared controller builder, and tracks the loaded image's size. Each load method builds
 * one or two ImageRequestBuilders, applies an optional square resize, and hands them to
 * startRequests. startRequests adds cache choice, rotation and postprocessors, then installs a new
 * controller whose listener records the final image's width and height or retries after a failure.
 * The getters and clearImageIfEmpty read the recorded width and height; they stay zero until a
 * final image arrives.
 */
package com.vk.imageloader.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.vk.imageloader.FrescoWrapper;
import com.vk.imageloader.ImageNetworkFailHandler;
import com.vk.imageloader.ImageSize;
import com.vk.imageloader.OnLoadCallback;
import com.vk.imageloader.VKImageLoader;

public class VKImageView extends GenericVKImageView {

    /**
     * A single shared auto-rotate option, applied to both the main and the low-res request in
     * startRequests.
     */
    public static final RotationOptions rotationOptions = RotationOptions.autoRotate();

    /** NULLABLE Fresco image controller builder */
    private PipelineDraweeControllerBuilder controllerBuilder;

    /**
     * Size of the final image, zeroed on each new load and on failure, and set only in
     * onFinalImageSet.
     */
    private int imageWidth, imageHeight;

    /**
     * Applied to both requests; setPostprocessor and setPostprocessors each clear the other mode's
     * fields, so only one mode is set at a time.
     */
    private BasePostprocessor postprocessor;
    private BasePostprocessor frontPostprocessor;
    private BasePostprocessor backPostprocessor;

    private OnLoadCallback onLoadCallback;
    /**
     * Counts automatic retries after failures; startRequests resets it to 0, and onFailure stops
     * retrying once it reaches 3.
     */
    private int retryCount = 0;

    public VKImageView(Context context) {
        this(context, null);
    }

    public VKImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VKImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor the builder is left null.
        if (!isInEditMode())
            controllerBuilder = FrescoWrapper.INSTANCE.createControllerBuilder();
    }

    /**
     * Resize is square: an ImageSize whose getSize() is 200 asks for 200x200. A null builder or
     * size leaves the request unresized.
     */
    private static void applyResize(ImageRequestBuilder requestBuilder, ImageSize size) {
        if (requestBuilder != null && size != null)
            requestBuilder.setResizeOptions(new ResizeOptions(size.getSize(), size.getSize()));
    }

    /**
     * Hook that runs after all settings are applied and just before build(); the default returns
     * the builder unchanged.
     */
    protected SimpleDraweeControllerBuilder customizeBuilder(SimpleDraweeControllerBuilder builder) {
        return builder;
    }

    public void loadResource(int resId) {
        loadResource(resId, (ImageSize) null);
    }

    public void loadResource(int resId, ImageSize size) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(resId);
        applyResize(builder, size);

        startRequests(builder, (ImageRequestBuilder) null);
    }

    public void loadUri(Uri uri, ImageSize size) {
        if (uri == null) {
            clearImage();
            return;
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        applyResize(builder, size);

        startRequests(builder, (ImageRequestBuilder) null);
    }

    /**
     * The second uri becomes the main request and the first becomes the low-res request shown
     * until it arrives. If either uri is null, the image is cleared.
     */
    public void loadUriPair(Uri first, ImageSize firstSize, Uri second, ImageSize secondSize) {
        if (first == null || second == null) {
            clearImage();
            return;
        }

        ImageRequestBuilder firstRequestBuilder = ImageRequestBuilder.newBuilderWithSource(first);
        applyResize(firstRequestBuilder, firstSize);
        ImageRequestBuilder secondRequestBuilder = ImageRequestBuilder.newBuilderWithSource(second);
        applyResize(secondRequestBuilder, secondSize);

        startRequests(secondRequestBuilder, firstRequestBuilder);
    }

    /**
     * Loads the same uri twice: at lowResSize as the low-res request and at highResSize as the main request.
     */
    public void loadUriWithSizes(Uri uri, ImageSize lowResSize, ImageSize highResSize) {
        if (uri == null) {
            clearImage();
            return;
        }

        ImageRequestBuilder firstRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        applyResize(firstRequestBuilder, lowResSize);
        ImageRequestBuilder secondRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        applyResize(secondRequestBuilder, highResSize);

        startRequests(secondRequestBuilder, firstRequestBuilder);
    }

    @Override
    protected void configureHierarchy(GenericDraweeHierarchyBuilder hierarchyBuilder) {
        // A 75 ms fade for each image set on this hierarchy.
        hierarchyBuilder.setFadeDuration(75);
    }

    /** Keeps the view's sides in the ratio width:height. */
    public void setAspectRatio(float width, float height) {
        // For example, 16 and 9 give a ratio of about 1.78.
        setAspectRatio(width / height);
    }

    public void setActualScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    /**
     * The front postprocessor goes to the main request and the back one goes to the low-res
     * request.
     */
    public void setPostprocessors(BasePostprocessor back, BasePostprocessor front) {
        postprocessor = null;
        backPostprocessor = back;
        frontPostprocessor = front;
    }

    /**
     * The first argument is the main request and the second is the optional low-res request. The
     * main request must be non-null.
     */
    protected void startRequests(ImageRequestBuilder firstRequestBuilder, ImageRequestBuilder secondRequestBuilder) {
        // The small cache is chosen only for the main request.
        if (VKImageLoader.shouldUseSmallCache(firstRequestBuilder.getSourceUri()))
            firstRequestBuilder.setCacheChoice(ImageRequest.CacheChoice.SMALL);

        firstRequestBuilder.setRotationOptions(rotationOptions);
        if (secondRequestBuilder != null)
            secondRequestBuilder.setRotationOptions(rotationOptions);

        if (postprocessor != null) {
            firstRequestBuilder.setPostprocessor(postprocessor);
            if (secondRequestBuilder != null)
                secondRequestBuilder.setPostprocessor(postprocessor);
        } else if (backPostprocessor != null || frontPostprocessor != null) {
            if (firstRequestBuilder != null && frontPostprocessor != null)
                firstRequestBuilder.setPostprocessor(frontPostprocessor);
            if (secondRequestBuilder != null && secondRequestBuilder != null)
                secondRequestBuilder.setPostprocessor(backPostprocessor);
        }

        // Zeroing the sizes first keeps hasImageDimensions false until the new image's final set.
        imageWidth = imageHeight = 0;
        // reset() clears settings left by the previous load before the shared builder is reused.
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) controllerBuilder.reset();
        builder.setImageRequest(firstRequestBuilder.build());
        if (secondRequestBuilder != null) {
            builder.setLowResImageRequest(secondRequestBuilder.build());
            // With a low-res request, the image already shown stays in place if the main request
            // fails.
            builder.setRetainImageOnFailure(true);
        }
        // Passing the current controller lets the builder reuse it.
        builder.setOldController(getController());
        builder.setCallerContext((Object) null);
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                imageWidth = imageInfo.getWidth();
                imageHeight = imageInfo.getHeight();

                if (onLoadCallback != null) onLoadCallback.onSuccess(imageWidth, imageHeight);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                imageWidth = imageHeight = 0;
                if (onLoadCallback != null)
                    onLoadCallback.onFailure();

                // A failure triggers up to 3 automatic retries; the fourth failure goes to
                // ImageNetworkFailHandler instead. For example, counts 0, 1 and 2 retry and count
                // 3 reports.
                if (retryCount < 3) {
                    retryCount++;
                    retryLoad();
                } else {
                    ImageNetworkFailHandler.onLoadFailed(VKImageView.this);
                }
            }
        });

        DraweeController controller = customizeBuilder(builder).build();
        setController(controller);

        // Resetting here gives every new load a fresh set of 3 retries.
        retryCount = 0;
    }

    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    public void loadUrl(String url, ImageSize size) {
        if (TextUtils.isEmpty(url)) {
            clearImage();
            return;
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        applyResize(builder, size);

        startRequests(builder, (ImageRequestBuilder) null);
    }


    public void loadSmallUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            clearImage();
            return;
        }

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        builder.setCacheChoice(ImageRequest.CacheChoice.SMALL);
        // size is null, so no resize is applied; the small cache was already set above.
        applyResize(builder, null);

        startRequests(builder, (ImageRequestBuilder) null);
    }

    /**
     * Есть ли изображение?
     */
    public boolean hasImageDimensions() {
        return getImageWidth() > 0 && getImageHeight() > 0;
    }

    public float getImageAspectRatio() {
        // For example, 400x300 gives 1.33. Without dimensions the result is 0 rather than a
        // division by zero.
        if (hasImageDimensions()) { return (float) getImageWidth() / (float) getImageHeight(); }

        return 0.0f;
    }

    public int getImageHeight() {
        // While a controller is set, only the recorded size counts, so it reads 0 until the load
        // finishes. Without a controller, the plain drawable's intrinsic size is used.
        if (getController() != null)
            return imageHeight;

        if (getDrawable() != null)
            return getDrawable().getIntrinsicHeight();

        return 0;
    }

    public int getImageWidth() {
        if (getController() != null)
            return imageWidth;

        if (getDrawable() != null)
            return getDrawable().getIntrinsicWidth();

        return 0;
    }

    public void clearImage() {
        setController(null);
    }

    public void clearImageIfEmpty() {
        // Drops the controller only when no final image with a positive size has been recorded.
        if (!hasImageDimensions()) setController(null);
    }

    public void retryLoad() {
        DraweeController controller = getController();

        // Retries only when a controller exists and no image has loaded. Resetting the hierarchy
        // first clears the failure image before the retry.
        if (controller != null && !hasImageDimensions()) {
            ((GenericDraweeHierarchy) getHierarchy()).reset();
            ControllerRetrier.retry(controller);
        }
    }

    public void setDrawableFactory(DrawableFactory factory) {
        // Sets the factory on the shared builder, so it applies to the controllers built by later
        // loads.
        controllerBuilder.setCustomDrawableFactory(factory);
    }

    public void setOnLoadCallback(OnLoadCallback callback) {
        onLoadCallback = callback;
    }

    public void setPostprocessor(BasePostprocessor postprocessor) {
        this.postprocessor = postprocessor;
        backPostprocessor = null;
        frontPostprocessor = null;
    }

}
