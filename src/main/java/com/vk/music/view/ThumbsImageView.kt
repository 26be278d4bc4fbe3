/*
 * Shows one thumb, or a 2x2 mosaic of up to four thumbs, in a Fresco drawee sized to the view.
 * setThumb and setThumbs store the list as pending and apply it only when the size is not marked
 * stale; onSizeChanged and onLayout apply whatever is still pending. Applying builds a new
 * controller: a placeholder request for a null or empty list, a single request with the optional
 * postprocessor for one thumb, or a UrlsSupplier mosaic for several. A view linked with
 * setDependsOn takes its size from the other view.
 */
package com.vk.music.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.imagepipeline.request.BasePostprocessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.vk.core.extensions.DrawableExt
import com.vk.dto.music.Thumb
import com.vk.imageloader.FrescoWrapper
import com.dalsaza.lite.R
import com.dalsaza.lite.utils.L

class ThumbsImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GenericDraweeView(context, attrs, defStyleAttr) {
    private val thumbs: MutableList<Thumb>
    /**
     * Thumbs waiting for a usable size; cleared whenever a list is applied.
     */
    private var pendingThumbs: List<Thumb>? = null
    /**
     * Set in setLayoutParams when the resulting viewSize is positive; the size then comes from
     * layout params instead of measuring.
     */
    private var hasFixedSize: Boolean = false
    /**
     * Side length used to pick thumb URLs; -1 after requestLayout marks it stale until the next
     * layout.
     */
    private var size: Int = 0
    private var postprocessor: BasePostprocessor? = null
    private var dependency: ThumbsImageView? = null
    private var placeholderColor: Int = 0
    private val viewSize: Int
        get() {
            // A dependency's size takes precedence over this view's own size, following the chain
            // of dependencies.
            return if (this.dependency != null) this.dependency!!.viewSize else this.size
        }

    init {
        this.thumbs = ArrayList(4)
        this.placeholderColor = -1
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ThumbsImageView)
            try {
                // The tint color is read before the placeholder drawable so that setPlaceholder
                // can tint it.
                this.placeholderColor = typedArray.getColor(1, ContextCompat.getColor(context, R.color.placeholder_background))
                var placeholder: Drawable? = typedArray.getDrawable(0)
                if (placeholder != null) {
                    setPlaceholder(placeholder)
                }

            } catch (e: Exception) {
                // A bad attribute is only logged; the typed array is still recycled.
                L.d(e)

            } finally {
                typedArray.recycle()
            }
        }
        // Halves the default fade so thumbs appear faster.
        getHierarchy().setFadeDuration(getHierarchy().getFadeDuration() / 2)
    }

    private fun setupBuilder(pipelineDraweeControllerBuilder: PipelineDraweeControllerBuilder, list: List<Thumb>?): PipelineDraweeControllerBuilder {
        // Both sources are cleared first so that only the one chosen below is in effect.
        pipelineDraweeControllerBuilder.setImageRequest(null)
        pipelineDraweeControllerBuilder.setDataSourceSupplier(null)
        if (list != null) {
            if (list.isEmpty()) {
                pipelineDraweeControllerBuilder.setImageRequest(placeholderRequest)
            } else if (list.size == 1) {
                val thumb = list.firstOrNull<Thumb>()
                // A single thumb goes straight through the pipeline; this is the only case where
                // the postprocessor from setPostProcessorForSingle applies.
                pipelineDraweeControllerBuilder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumb?.getUrl(viewSize) ?: "")).setPostprocessor(this.postprocessor).build())
            } else {
                val urls = ArrayList<String>()
                // Only the first four thumbs are used; a null thumb becomes an empty URL, which
                // the supplier skips.
                for (thumb in list.take(4)) {
                    urls.add(thumb?.getUrl(viewSize) ?: "")
                }
                pipelineDraweeControllerBuilder.setDataSourceSupplier(UrlsSupplier(urls, this, list))
            }
        } else {
            pipelineDraweeControllerBuilder.setImageRequest(placeholderRequest)
        }
        return pipelineDraweeControllerBuilder
    }

    private fun updateThumbs(list: List<Thumb>?) {
        this.pendingThumbs = list
        // Applied at once unless the size is -1 after a layout request; a size of 0 still applies.
        if (viewSize >= 0) {
            applyThumbs(list)
        }
    }

    private fun applyThumbs(list: List<Thumb>?) {
        this.pendingThumbs = null
        // Rebuilding is skipped when the new list equals the current one or both are null or
        // empty, so binding the same thumbs again does not restart loading; pending is cleared
        // either way.
        if (!(this.thumbs == list || (this.thumbs.isEmpty() && (list?.size ?: 0) == 0))) {
            this.thumbs.clear()
            if (list != null) {
                this.thumbs.addAll(list)
            }
            // The current controller is passed as the old controller so the builder can take it
            // over.
            setController(setupBuilder(FrescoWrapper.newDraweeControllerBuilder().setOldController(getController()) as PipelineDraweeControllerBuilder, list).build())
        }
    }

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float) {
        val roundingParams = RoundingParams()
        // RoundingParams takes corners clockwise, so bottomRight is passed before bottomLeft.
        roundingParams.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft)
        getHierarchy().setRoundingParams(roundingParams)
    }

    fun setPlaceholderAndColor(placeholderRes: Int, colorRes: Int) {
        this.placeholderColor = ContextCompat.getColor(getContext(), colorRes)
        // The color is stored first so the new placeholder drawable is tinted with it.
        setPlaceholder(placeholderRes)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (this.hasFixedSize) {
            // With a fixed size, the smaller layout-param side (or the dependency's size) is
            // forced as both width and height, making the view square.
            this.size = Math.min(getLayoutParams()?.width ?: 0, getLayoutParams()?.height ?: 0)
            setMeasuredDimension(viewSize, viewSize)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!this.hasFixedSize) {
            // Without a fixed size the larger measured side is used, and any pending thumbs are
            // then applied at that size.
            this.size = Math.max(getMeasuredWidth(), getMeasuredHeight())
            val pending = this.pendingThumbs
            if (pending != null) {
                applyThumbs(pending)
            }
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Marks the size as stale; updateThumbs then only stores pending thumbs until the size is
        // set again.
        this.size = -1
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The size is recomputed only when stale; with a fixed size it was already set in
        // onMeasure.
        if (!this.hasFixedSize && this.size < 0) {
            this.size = Math.max(getMeasuredWidth(), getMeasuredHeight())
        }
        val pending = this.pendingThumbs
        if (pending != null && viewSize >= 0) {
            applyThumbs(pending)
        }
    }

    fun setDependsOn(dependency: ThumbsImageView) {
        // viewSize reads the dependency's current size each time, so this view's own size is then
        // not used.
        this.dependency = dependency
    }

    override fun setLayoutParams(layoutParams: ViewGroup.LayoutParams?) {
        super.setLayoutParams(layoutParams)
        this.size = Math.min(getLayoutParams()?.width ?: 0, getLayoutParams()?.height ?: 0)
        // For example, 48x48 params give size 48 and a fixed size; MATCH_PARENT and WRAP_CONTENT
        // are negative, so the size is measured instead.
        this.hasFixedSize = viewSize > 0
    }

    fun setPlaceholder(resId: Int) {
        val drawable = ContextCompat.getDrawable(getContext(), resId)
        if (drawable != null) {
            setPlaceholder(drawable)
        }
    }

    fun setPlaceholder(placeholder: Drawable) {
        // Tinting happens only after a color has been set from attributes or through
        // setPlaceholderAndColor.
        if (this.placeholderColor != -1) {
            DrawableExt.tint(placeholder, this.placeholderColor)
        }
        getHierarchy().setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
    }

    fun setPlaceholderColor(color: Int) {
        // Replaces the placeholder with a plain color; placeholderColor stays unchanged.
        getHierarchy().setPlaceholderImage(ColorDrawable(color))
    }

    fun setPostProcessorForSingle(basePostprocessor: BasePostprocessor?) {
        this.postprocessor = basePostprocessor
    }

    fun setThumb(thumb: Thumb?) {
        updateThumbs(if (thumb != null) listOf(thumb) else null)
    }

    fun setThumbs(list: List<Thumb>?) {
        updateThumbs(list)
    }

    companion object {
        /**
         * Shared request set for null or empty thumb lists.
         */
        private val placeholderRequest = ImageRequest.fromUri(null as String?)
    }
}
