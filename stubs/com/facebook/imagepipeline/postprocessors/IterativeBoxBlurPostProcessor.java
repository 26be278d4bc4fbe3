// Stands in for Fresco's IterativeBoxBlurPostProcessor, which Fresco 1.13 (the version the app builds on) does not
// have: a postprocessor that box-blurs the bitmap in place, [iterations] times with [blurRadius], through Fresco
// 1.13's own Java IterativeBoxBlurFilter.
package com.facebook.imagepipeline.postprocessors;

import android.graphics.Bitmap;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.filter.IterativeBoxBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class IterativeBoxBlurPostProcessor extends BasePostprocessor {

    private final int iterations;
    private final int blurRadius;
    private final CacheKey cacheKey;

    /**
     * Takes both counts unchecked; Fresco's own constructor rejects an iteration count or radius
     * below 1.
     */
    public IterativeBoxBlurPostProcessor(int iterations, int blurRadius) {
        this.iterations = iterations;
        this.blurRadius = blurRadius;
        this.cacheKey = new SimpleCacheKey("i" + iterations + "r" + blurRadius);
    }

    @Override
    public void process(Bitmap bitmap) {
        IterativeBoxBlurFilter.boxBlurBitmapInPlace(bitmap, iterations, blurRadius);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return cacheKey;
    }
}
