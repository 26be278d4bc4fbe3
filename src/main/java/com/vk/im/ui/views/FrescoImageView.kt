/*
 * Displays images through a Fresco drawee hierarchy that is hosted in a plain View, which
 * measures, lays out and draws the holder's top-level drawable itself. Callers pass local images
 * as the primary list and remote images as the secondary list. Each change only sets
 * needsImageUpdate, and the load itself happens in onDraw once measureResult has a usable size, so
 * onMeasure has to run before any image is requested. loadImages picks the image nearest the view
 * size from each list and builds resized requests. applyRequests then chooses between
 * first-available, single, or low-res-plus-full loading. Rounding is one of circle, arc or
 * per-corner radii, applied in onDraw through needsCornerUpdate on one shared RoundingParams.
 */
package com.vk.im.ui.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.DraweeHolder
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.facebook.imagepipeline.request.Postprocessor
import com.vk.core.util.Screen
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.ImageListExt
import com.vk.im.ui.R
import com.vk.imageloader.FrescoWrapper
import com.vk.imageloader.VKImageLoader

class FrescoImageView : View, ControllerListener<ImageInfo> {

    /**
     * Box blur for the low-res request built from the secondary list in loadImages; unlike
     * postprocessor, image changes never clear it.
     */
    private val blurPostprocessor = IterativeBoxBlurPostProcessor(2, 1)
    /**
     * One builder is shared by every load; loadImages calls reset() on it before each use so
     * settings from the previous load do not carry over.
     */
    private val controllerBuilder = FrescoWrapper.controllerBuilder()
    /**
     * The only RoundingParams instance: every rounding method mutates it and then reassigns it to
     * hierarchy so the hierarchy applies the new values.
     */
    private val roundingParams = RoundingParams().apply {
        setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY)
    }
    val hierarchy: GenericDraweeHierarchy
    private val draweeHolder: DraweeHolder<GenericDraweeHierarchy>

    private val requests = arrayOfNulls<ImageRequest>(2)

    /**
     * Reused on every onMeasure; measureResult is then read by onLayout for drawable bounds and by
     * onDraw for the load size and the rounding size.
     */
    private val measureInput = MeasureImageUtils.MeasureInput()
    private val measureResult = MeasureImageUtils.MeasureResult()
    /**
     * Backing lists for the single-image setters, which hand these same lists to updateImageLists,
     * so clearing one also empties the stored primaryImages or secondaryImages.
     */
    private val localImages = ArrayList<Image>()
    private val remoteImages = ArrayList<Image>()
    /**
     * Starts true so the first draw with a usable size loads images; every change that affects the
     * built requests sets it, and only a completed loadImages call in onDraw clears it.
     */
    private var needsImageUpdate = true
    /**
     * Starts true so onDraw applies rounding on the first frame; every rounding setter sets it
     * again.
     */
    private var needsCornerUpdate = true
    /**
     * True between onFinalImageSet and the next onSubmit or onFailure; lets onDraw load even when
     * the measured content size is zero.
     */
    private var imageLoaded = false
    /**
     * Receives the load callbacks forwarded from the ControllerListener methods; each forward is
     * skipped while it is null.
     */
    private var listener: FrescoImageViewListener? = null

    /**
     * Set the maximum displayed width for this view. This overrides
     * the value set in the layout.
     *
     * @param value maximum width in pixels
     */
    var maximumWidth: Int = 0
        set(value) {
            // Only a real change triggers relayout and reload, since both the measured size and
            // the resize options depend on the limit.
            if (field != value) {
                field = value
                needsImageUpdate = true
                requestLayout()
                invalidate()
            }
        }

    /**
     * Sets the maximum height of this view in pixels.
     *
     * @param value maximum height in pixels
     */
    var maximumHeight: Int = 0
        set(value) {
            if (field != value) {
                field = value
                needsImageUpdate = true
                requestLayout()
                invalidate()
            }
        }

    /** Whether this view displays a circular image. */
    private var isCircle = false
    /**
     * Per-corner radii; kept exclusive with isCircle and arc because every rounding setter first
     * calls resetCorners.
     */
    val corners = Corners()

    // backing value of [arc], reset without going through setArc
    private var arcType = 0

    val arc: Int
        get() = arcType

    /**
     * Aspect ratio used when measuring this view.
     *
     * @param value aspect ratio
     */
    var aspectRatio = 0f
        set(value) {
            // Unlike the size limits and scale type, a new ratio only remeasures and redraws; it
            // does not set needsImageUpdate.
            field = value
            requestLayout()
            invalidate()
        }

    /**
     * Drawn behind the image within the padding, and only when measureResult is not empty.
     */
    private var bgFillDrawable: Drawable? = null
    /**
     * The primary list comes from setLocalImage and is preferred by onMeasure for sizing; the
     * secondary list comes from setRemoteImage.
     */
    private var primaryImages: List<Image>? = null
    private var secondaryImages: List<Image>? = null
    /**
     * Custom postprocessor for the primary and secondary requests; updateImageLists sets it back
     * to null, so it lasts only until the next image change.
     */
    private var postprocessor: Postprocessor? = null

    /**
     * Set image scale type for this view.
     *
     * @param value scale type
     */
    var scaleType: ScaleType? = null
        set(value) {
            field = value
            // Maps the view's own ScaleType onto Fresco's; null or any unlisted value falls back
            // to FIT_XY.
            when (value) {
                ScaleType.CENTER_CROP -> hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP

                ScaleType.CENTER_INSIDE -> hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_INSIDE

                ScaleType.FIT_START -> hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_START

                ScaleType.FIT_CENTER -> hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER

                ScaleType.FIT_END -> hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_END

                ScaleType.FIT_XY -> hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY

                else -> hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_XY

            }

            // Scale type also changes the ResizeOptions computed in buildResizeOptions, so images
            // are requested again.
            needsImageUpdate = true
            requestLayout()
            invalidate()
        }

    /**
     * loadImages passes its arguments in this order: the request for the primary list, the request
     * for the secondary list, and the blurred request from pickLargestImage on the secondary list.
     * With neither of the first two, nothing is set and the reset builder carries no request.
     */
    private fun applyRequests(
        builder: PipelineDraweeControllerBuilder,
        localRequest: ImageRequest?,
        primaryRequest: ImageRequest?,
        secondaryRequest: ImageRequest?
    ): PipelineDraweeControllerBuilder {
        // With both a local and a primary request, index 0 is tried before index 1, so in that
        // branch the localRequest parameter is preferred over primaryRequest. The array is a
        // reused field, so its contents are overwritten on every call.
        if (localRequest != null && primaryRequest != null) {
            requests[0] = localRequest
            requests[1] = primaryRequest

            builder.setFirstAvailableImageRequests(requests)
        } else if (localRequest != null) {
            // With only a local request, no low-res stage is added.
            builder.setImageRequest(localRequest)
        } else if (primaryRequest != null) {

            val primaryUri = primaryRequest.sourceUri
            val secondaryUri = secondaryRequest?.sourceUri

            // The blurred request becomes a low-res stage only when its URI differs. If
            // secondaryRequest is null, secondaryUri is null and differs from the primary one, so
            // setLowResImageRequest receives null.
            if (primaryUri != secondaryUri) {
                builder.setImageRequest(primaryRequest)
                builder.setLowResImageRequest(secondaryRequest)
            } else {
                builder.setImageRequest(primaryRequest)
            }
        }

        return builder
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Order matters: hierarchy and draweeHolder must exist before setupAttrsStyle, whose scale
     * type, placeholder and fade setters write into hierarchy.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        hierarchy = GenericDraweeHierarchyBuilder(context.resources)
                .setRoundingParams(roundingParams)
                .build()
        draweeHolder = DraweeHolder.create(hierarchy, context)

        val _drawable = draweeHolder.topLevelDrawable
        // Makes this view the drawable's callback so invalidations from the holder's drawable,
        // such as fades, reach the view; verifyDrawable accepts it for the same reason.
        _drawable!!.callback = this

        val ta = context.obtainStyledAttributes(attrs, R.styleable.FrescoImageView, defStyle, 0)
        setupAttrsStyle(ta)
        ta.recycle()
    }

    private fun setupAttrsStyle(a: TypedArray) {
        // A missing max size defaults to Integer.MAX_VALUE, so the min-versus-max checks in
        // onMeasure pass unless a limit is given.
        maximumWidth = a.getDimensionPixelSize(
            R.styleable.FrescoImageView_android_maxWidth,
            java.lang.Integer.MAX_VALUE
        )
        maximumHeight = a.getDimensionPixelSize(
            R.styleable.FrescoImageView_android_maxHeight,
            java.lang.Integer.MAX_VALUE
        )

        // Circle and radius apply only when present. If both are given, the radius call runs
        // resetCorners afterwards and clears isCircle, so the radius wins.
        if (a.hasValue(R.styleable.FrescoImageView_vkim_isCircle)) {
            setIsCircle(a.getBoolean(R.styleable.FrescoImageView_vkim_isCircle, false))
        }

        if (a.hasValue(R.styleable.FrescoImageView_vkim_cornerRadius)) {
            setCornerRadii(a.getDimensionPixelSize(R.styleable.FrescoImageView_vkim_cornerRadius, Screen.dp(0f)))
        }

        // Without the attribute the view uses CENTER_INSIDE.
        scaleType = ScaleType.fromId(
            a.getInt(
                R.styleable.FrescoImageView_vkim_scaleType,
                ScaleType.CENTER_INSIDE.id
            )
        )

        aspectRatio = a.getFloat(R.styleable.FrescoImageView_vkim_aspectRatio, -1f)
        setPlaceholder(a.getDrawable(R.styleable.FrescoImageView_vkim_placeholderDrawable))
        setBgFillDrawable(a.getDrawable(R.styleable.FrescoImageView_vkim_bgFillDrawable))
        setFadeDuration(a.getInt(R.styleable.FrescoImageView_vkim_fadeDuration, 300))

        // The setters above already set needsImageUpdate; with both lists null, loadImages takes
        // its no-image branch until images are supplied.
        primaryImages = null
        secondaryImages = null
    }

    /**
     * Rounds one or two corners with a radius of max(width, height). The order of setCornersRadii
     * arguments is topLeft, topRight, bottomRight, bottomLeft. Example: content 300×200 with arc 5
     * gives radius 300 on both top corners.
     */
    private fun applyArcCorners(arc: Int, width: Int, height: Int) {
        roundingParams.setRoundAsCircle(false)

        val maxCornerSize = Math.max(width, height)

        when (arc) {
            1 -> { // left top
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(r, 0f, 0f, 0f)
            }

            2 -> { // right top
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(0f, r, 0f, 0f)
            }

            3 -> { // right bottom
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(0f, 0f, r, 0f)
            }

            4 -> { // left bottom
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(0f, 0f, 0f, r)
            }

            5 -> { // top
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(r, r, 0f, 0f)
            }

            6 -> { // right
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(0f, r, r, 0f)
            }

            7 -> { // bottom
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(0f, 0f, r, r)
            }

            8 -> { // left
                val r = maxCornerSize.toFloat()
                roundingParams.setCornersRadii(r, 0f, 0f, r)
            }

            else -> roundingParams.setCornersRadius(0f)
        }
        hierarchy.roundingParams = roundingParams
    }

    /**
     * Used when no rounding state is set, so radii or a circle from an earlier state do not stay
     * on the shared params.
     */
    private fun resetRounding() {
        roundingParams.setCornersRadius(0f)
        roundingParams.setRoundAsCircle(false)
        hierarchy.roundingParams = roundingParams
    }

    /**
     * The fallback to largestImage runs whenever findClosestImage returns null, which is the case
     * for a null or empty list.
     */
    private fun selectImage(images: List<Image>?, viewWidth: Int, viewHeight: Int): Image? {
        val image = findClosestImage(images, viewWidth, viewHeight)
        return image ?: (if (images != null) ImageListExt.largestImage(images) else null)
    }

    /**
     * Distance is |viewWidth − width| + |viewHeight − height|, and on a tie the earlier image is
     * kept. Example: a 400×300 view with images 200×150 (distance 350) and 800×600 (distance 700)
     * picks 200×150.
     */
    private fun findClosestImage(images: List<Image>?, viewWidth: Int, viewHeight: Int): Image? {
        if (images == null || images.isEmpty()) {
            return null
        }

        var closestLength = Integer.MAX_VALUE
        var closestImage: Image? = null

        for (image in images) {
            val imageLength = Math.abs(viewWidth - image.width) + Math.abs(viewHeight - image.height)
            if (imageLength < closestLength) {
                closestImage = image
                closestLength = imageLength
            }
        }

        return closestImage
    }

    /**
     * Clears all three rounding states so the calling setter leaves exactly one active;
     * roundingParams itself is only updated later, in onDraw.
     */
    private fun resetCorners() {
        isCircle = false
        corners.clear()
        arcType = 0
    }

    private fun applyCorners() {
        roundingParams.setRoundAsCircle(false)
        roundingParams.setCornersRadii(
            corners.topLeft.toFloat(),
            corners.topRight.toFloat(),
            corners.bottomRight.toFloat(),
            corners.bottomLeft.toFloat()
        )

        hierarchy.roundingParams = roundingParams
    }

    private fun setupCornerStyleCircle(isCircle: Boolean) {
        roundingParams.setCornersRadius(0f)
        roundingParams.setRoundAsCircle(isCircle)

        hierarchy.roundingParams = roundingParams
    }

    /**
     * Priority is circle, then arc, then non-zero corners, else no rounding. It runs from onDraw
     * with the measured content size, which arc rounding needs for its radius.
     */
    private fun updateHierarchy(contentWidth: Int, contentHeight: Int) {
        if (isCircle) {
            setupCornerStyleCircle(isCircle)
        } else if (arcType != 0) {
            applyArcCorners(arcType, contentWidth, contentHeight)
        } else if (!corners.isZero()) {
            applyCorners()
        } else {
            resetRounding()
        }
    }

    /**
     * Returns the largest-area image already cached by VKImageLoader. When none is cached or the
     * list is null, it falls back to ImageListExt.previewImage. The result feeds the blurred
     * low-res request.
     */
    private fun pickLargestImage(images: Collection<Image>?): Image? {
        val image = ImageListExt.previewImage(images)

        if (images != null) {
            val cachedImages = images.filter { VKImageLoader.isCached(it.url) }
                .sortedByDescending { it.area() }

            val cachedImage = cachedImages.firstOrNull()
            if (cachedImage != null) {
                return cachedImage
            }
        }

        return image
    }

    /**
     * True when either list holds at least one image, whether or not anything has loaded.
     */
    fun hasImages(): Boolean {
        return primaryImages?.isNotEmpty() == true || secondaryImages?.isNotEmpty() == true
    }

    /**
     * Common path of every image setter: it stores the lists as given, without copying, drops any
     * custom postprocessor, and schedules a remeasure and a reload on the next draw.
     */
    private fun updateImageLists(primaryImages: List<Image>?, secondaryImages: List<Image>?) {
        this.primaryImages = primaryImages
        this.secondaryImages = secondaryImages
        needsImageUpdate = true

        postprocessor = null
        requestLayout()
        invalidate()
    }

    /**
     * Returns a builder so loadImages can add a postprocessor and a priority; a null image gives
     * null, and that request is then left out.
     */
    private fun buildImageRequest(image: Image?, viewWidth: Int, viewHeight: Int): ImageRequestBuilder? {
        if (image == null) return null

        val resizeOptions = buildResizeOptions(image, viewWidth, viewHeight, scaleType)

        return ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(image.url))
            .setResizeOptions(resizeOptions)
    }

    /**
     * No resizing unless the image has at least 1.3 times the view area. CENTER_CROP scales by the
     * larger ratio to cover the view, the fit types scale by the smaller one to fit inside, and
     * other types ask for the view size. Example: for image 2000×1000 and view 500×500,
     * CENTER_CROP uses scale 0.5 and gives 1000×500, CENTER_INSIDE uses 0.25 and gives 500×250,
     * and FIT_XY gives 500×500.
     */
    private fun buildResizeOptions(
        image: Image,
        viewWidth: Int,
        viewHeight: Int,
        scaleType: ScaleType?
    ): ResizeOptions? {
        if (!isLargeEnough(image, viewWidth, viewHeight)) {
            return null
        }

        val height = image.height
        val width = image.width

        when (scaleType) {
            ScaleType.CENTER_CROP -> {
                val targetScale = Math.max(
                    viewWidth.toFloat() / width.toFloat(),
                    viewHeight.toFloat() / height.toFloat()
                )
                val targetWidth = Math.round(targetScale * width.toFloat())
                val targetHeight = Math.round(targetScale * height.toFloat())

                return ResizeOptions(targetWidth, targetHeight)
            }

            ScaleType.CENTER_INSIDE, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END -> {
                val targetScale = Math.min(
                    viewWidth.toFloat() / width.toFloat(),
                    viewHeight.toFloat() / height.toFloat()
                )
                val targetWidth = Math.round(targetScale * width.toFloat())
                val targetHeight = Math.round(targetScale * height.toFloat())

                return ResizeOptions(targetWidth, targetHeight)
            }

            else -> return ResizeOptions(viewWidth, viewHeight)
        }
    }

    /**
     * Compares areas, not sides. Example: a 1000×1000 image in a 900×900 view gives 1,000,000 /
     * 810,000 ≈ 1.23, below 1.3, so no ResizeOptions are set.
     */
    private fun isLargeEnough(image: Image, viewWidth: Int, viewHeight: Int): Boolean {
        val scaleFactor = 1.3f

        val imageSquare = image.area().toFloat()
        val viewSquare = (viewWidth * viewHeight).toFloat()

        return imageSquare / viewSquare >= scaleFactor
    }

    /**
     * Builds a new controller from the current lists and passes the old one through
     * setOldController. The sizes it receives are the full measured width and height, padding
     * included.
     */
    private fun loadImages(viewWidth: Int, viewHeight: Int) {
        val hasPrimary = primaryImages?.isNotEmpty() == true
        val hasSecondary = secondaryImages?.isNotEmpty() == true

        // With no images at all, a controller without requests replaces the old one, which removes
        // the previous image.
        if (!hasPrimary && !hasSecondary) {
            val oldController = draweeHolder.controller
            controllerBuilder.reset().setOldController(oldController).setControllerListener(this).setCallerContext(null)
            draweeHolder.controller = controllerBuilder.build()
            return
        }

        val primaryImage = selectImage(primaryImages, viewWidth, viewHeight)
        val primaryRequest = buildImageRequest(primaryImage, viewWidth, viewHeight)
            ?.setPostprocessor(postprocessor)
            ?.build()


        val secondaryImage = selectImage(secondaryImages, viewWidth, viewHeight)
        // Secondary requests get MEDIUM priority, while the blurred request below gets HIGH.
        val secondaryRequest = buildImageRequest(secondaryImage, viewWidth, viewHeight)
            ?.setPostprocessor(postprocessor)
            ?.setRequestPriority(Priority.MEDIUM)
            ?.build()


        // The blur source comes from the secondary list; if that list is null, this is null and no
        // low-res stage is added.
        val primaryLargestImage = secondaryImages?.let { pickLargestImage(it) }
        val primaryLargestRequest = buildImageRequest(primaryLargestImage, viewWidth, viewHeight)
            ?.setPostprocessor(blurPostprocessor)
            ?.setRequestPriority(Priority.HIGH)
            ?.build()

        val oldController = draweeHolder.controller
        applyRequests(
            controllerBuilder.reset().setOldController(oldController),
            primaryRequest,
            secondaryRequest,
            primaryLargestRequest
        )
            .setControllerListener(this)
            .setCallerContext(null)

        draweeHolder.controller = controllerBuilder.build()
    }

    /**
     * Switches to arc rounding; corner radii and circle are cleared first and rounding is rebuilt
     * on the next draw.
     */
    fun setArc(arc: Int) {
        resetCorners()
        this.arcType = arc
        needsCornerUpdate = true
        invalidate()
    }

    /**
     * Unschedules the old drawable and removes its callback before replacing it, so a dropped
     * drawable no longer reaches this view.
     */
    fun setBgFillDrawable(drawable: Drawable?) {
        if (bgFillDrawable != null) {
            unscheduleDrawable(bgFillDrawable)
            bgFillDrawable!!.callback = null
        }
        bgFillDrawable = drawable
        if (bgFillDrawable != null) {
            bgFillDrawable!!.callback = this
        }
        requestLayout()
        invalidate()
    }

    /**
     * Any visibility change marks images stale. Since onDraw only loads while VISIBLE, a view
     * hidden before its first load gets its images on the first draw after it becomes visible.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        needsImageUpdate = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A load needs a positive content size, or a zero content size after an image has already
        // loaded. Otherwise needsImageUpdate stays set and the next draw tries again.
        val hasContentSize = measureResult.contentWidth > 0 && measureResult.contentHeight > 0
        val allowEmptyUrl = measureResult.contentWidth == 0
                && measureResult.contentHeight == 0
                && imageLoaded

        if (needsImageUpdate && visibility == View.VISIBLE && (hasContentSize || allowEmptyUrl)) {
            loadImages(measureResult.width, measureResult.height)
            needsImageUpdate = false
        }
        if (needsCornerUpdate) {
            updateHierarchy(measureResult.contentWidth, measureResult.contentHeight)
        }
        needsCornerUpdate = false

        if (!measureResult.isEmpty()) {
            bgFillDrawable?.draw(canvas)
        }

        // The holder's drawable got its bounds in onLayout.
        draweeHolder.topLevelDrawable!!.draw(canvas)
    }

    /**
     * Attach and detach, temporary ones included, are forwarded so the holder's attached state
     * follows the view's.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        draweeHolder.onAttach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        draweeHolder.onDetach()
    }

    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        draweeHolder.onDetach()
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        draweeHolder.onAttach()
    }

    override fun onRelease(id: String) {
        listener?.onLoadReleased(this)
    }

    override fun onIntermediateImageSet(id: String, imageInfo: ImageInfo?) {
        // no op
    }

    /**
     * Sets imageLoaded after notifying, which lets onDraw reload even at zero content size.
     */
    override fun onFinalImageSet(id: String, imageInfo: ImageInfo?, animatable: Animatable?) {
        listener?.onLoadSucceeded(this)
        imageLoaded = true
    }

    /**
     * A new submission clears imageLoaded until its final image is set.
     */
    override fun onSubmit(id: String, callerContext: Any?) {
        imageLoaded = false
        listener?.onLoadStarted(this)
    }

    override fun onFailure(id: String?, throwable: Throwable?) {
        imageLoaded = false
        listener?.onLoadFailed(this)
    }

    override fun onIntermediateImageFailed(id: String, throwable: Throwable) {
        // no op
    }

    /** see [android.widget.ImageView.setColorFilter]  */
    fun setColorFilter(cf: ColorFilter?) {
        // Only the drawee drawable gets the filter; bgFillDrawable is drawn unfiltered.
        draweeHolder.topLevelDrawable!!.colorFilter = cf
        invalidate()
    }

    /**
     * Sets the corner radius of the displayed image.
     *
     * @param radius corner radius measured in pixel
     */
    fun setCornerRadius(radius: Int) {
        setCornerRadii(radius)
    }

    /**
     * Sets a corner radius.
     *
     * @param radius     corner radius measured in pixel
     * @param cornerMask value passed along with the radius to [Corners]
     */
    fun setCornerRadii(radius: Int, cornerMask: Int = 15) {
        // resetCorners clears circle and arc first, so this replaces whichever rounding was
        // active.
        resetCorners()

        corners.setMasked(radius, cornerMask)
        needsCornerUpdate = true
        invalidate()
    }

    /**
     * Sets a individual corner radii.
     *
     * @param leftTop     left top corner radius measured in pixel
     * @param rightTop    right top corner radius measured in pixel
     * @param leftBottom  left bottom corner radius measured in pixel
     * @param rightBottom right bottom corner radius measured in pixel
     */
    fun setCornerRadii(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int) {
        // As with the masked variant, any earlier circle or arc rounding is dropped.
        resetCorners()

        corners.set(leftTop, rightTop, leftBottom, rightBottom)
        needsCornerUpdate = true
        invalidate()
    }

    /**
     * Sets a individual corner radii.
     *
     * @param corners container with individual radii
     */
    fun setCornerRadius(corners: Corners) {
        // Copies the values out of the given container, so later changes to it do not affect this
        // view.
        setCornerRadii(corners.topLeft, corners.topRight, corners.bottomLeft, corners.bottomRight)
    }

    /**
     * Set how long the transition between different images should be in milliseconds.
     *
     * @param duration duration of the fade effect
     */
    fun setFadeDuration(duration: Int) {
        hierarchy.setFadeDuration(duration)
    }

    fun getFadeDuration(): Long {
        return hierarchy.fadeDuration.toLong()
    }

    /**
     * Sets if this view should display a circular image or use the specified corner radius.
     *
     * @param isCircle true if the image should be circular
     */
    fun setIsCircle(isCircle: Boolean) {
        // Passing false leaves no rounding at all, because resetCorners has already cleared the
        // radii and the arc.
        resetCorners()
        this.isCircle = isCircle
        this.needsCornerUpdate = true
        invalidate()
    }

    /**
     * Sets the local image to display.
     *
     * @param image the local image
     */
    fun setLocalImage(image: Image?) {
        // localImages is reused and becomes primaryImages itself, so clearing it also empties the
        // list stored by an earlier single-image call.
        localImages.clear()

        if (image == null) {
            updateImageLists(null, secondaryImages)
        } else {
            localImages.add(image)
            updateImageLists(localImages, secondaryImages)
        }
    }

    /**
     * see [FrescoImageView.setLocalImage]
     */
    fun setLocalImage(images: ImageList?) {
        setLocalImage(images?.images)
    }

    /**
     * see [FrescoImageView.setLocalImage]
     */
    fun setLocalImage(images: List<Image>?) {
        // The caller's list is stored as primaryImages without copying; localImages is only
        // cleared here.
        localImages.clear()

        if (images == null) {
            updateImageLists(null, secondaryImages)
        } else {
            updateImageLists(images, secondaryImages)
        }
    }

    /**
     * Sets the placeholder image.
     *
     * @param placeholder resource id of the drawable
     */
    fun setPlaceholder(placeholder: Int) {
        hierarchy.setPlaceholderImage(placeholder)
    }

    /**
     * Sets the placeholder image.
     *
     * @param placeholder the drawable
     */
    fun setPlaceholder(placeholder: Drawable?) {
        hierarchy.setPlaceholderImage(placeholder)
    }

    /**
     * Sets the remote image to display.
     *
     * @param image the remote image
     */
    fun setRemoteImage(image: Image?) {
        // remoteImages is reused the same way as localImages, so clearing it empties a secondary
        // list stored by an earlier single-image call.
        remoteImages.clear()

        if (image == null) {
            updateImageLists(primaryImages, null)
        } else {
            remoteImages.add(image)
            updateImageLists(primaryImages, remoteImages)
        }
    }

    /**
     * see [FrescoImageView.setRemoteImage]
     */
    fun setRemoteImage(images: ImageList?) {
        setRemoteImage(images?.images)
    }

    /**
     * see [FrescoImageView.setRemoteImage]
     */
    fun setRemoteImage(images: List<Image>?) {
        // The caller's list is stored as secondaryImages without copying.
        remoteImages.clear()

        if (images == null) {
            updateImageLists(primaryImages, null)
        } else {
            updateImageLists(primaryImages, images)
        }
    }

    /**
     * same as [FrescoImageView.setRemoteImage] but custom postprocessor can be supplied
     */
    fun setRemoteImageWithPostprocessor(image: Image?, _postprocessor: Postprocessor?) {
        // Order matters: setRemoteImage goes through updateImageLists, which clears postprocessor,
        // so the new one is assigned afterwards. It applies to the primary and secondary requests,
        // not to the blurred one.
        setRemoteImage(image)
        postprocessor = _postprocessor
    }

    /**
     * Takes the size of the largest primary image, else of the largest secondary image, else 0×0.
     * MeasureImageUtils combines it with the specs, limits, padding, scale type and aspect ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val minWidth = suggestedMinimumWidth
        val minHeight = suggestedMinimumHeight

        // Suggested minimum sizes above the max limits throw instead of being clamped.
        if (minWidth > maximumWidth) {
            throw IllegalStateException("minWidth is greater than maxWidth")
        }
        if (minHeight > maximumHeight) {
            throw IllegalArgumentException("minHeight is greater than maxHeight")
        }

        val largestImage = ImageListExt.largestImage(primaryImages)
            ?: ImageListExt.largestImage(secondaryImages)

        measureInput.imageWidth = largestImage?.width ?: 0
        measureInput.imageHeight = largestImage?.height ?: 0

        measureInput.widthSpec = widthMeasureSpec
        measureInput.heightSpec = heightMeasureSpec
        measureInput.minWidth = minWidth
        measureInput.minHeight = minHeight
        measureInput.maxWidth = maximumWidth
        measureInput.maxHeight = maximumHeight
        measureInput.horizontalPadding = paddingLeft + paddingRight
        measureInput.verticalPadding = paddingTop + paddingBottom
        measureInput.scaleType = scaleType
        measureInput.aspectRatio = aspectRatio

        MeasureImageUtils.measure(measureInput, measureResult)

        setMeasuredDimension(measureResult.width, measureResult.height)
    }

    /**
     * availableWidth and availableHeight are the right and bottom edges of the padded area in view
     * coordinates, not sizes; x and y are half the padded area's width and height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop

        val availableWidth = right - left - paddingRight
        val availableHeight = bottom - top - paddingBottom

        val x = (availableWidth - paddingLeft) / 2
        val y = (availableHeight - paddingTop) / 2

        val contentWidth = measureResult.contentWidth
        val contentHeight = measureResult.contentHeight

        if (bgFillDrawable != null && !measureResult.isEmpty()) {
            bgFillDrawable?.setBounds(paddingLeft, paddingTop, availableWidth, availableHeight)
        }

        val imageLeft: Int
        val imageTop: Int
        val imageRight: Int
        val imageBottom: Int

        // Without corner radii, the drawable fills the padded area. With radii, it shrinks to the
        // measured content size. Example for centering: width 400 with padding 10 per side gives
        // availableWidth 390 and x 190, and a content width of 200 puts the image at 100..300.
        if (corners.isZero()) {
            imageLeft = paddingLeft
            imageTop = paddingTop
            imageRight = availableWidth
            imageBottom = availableHeight
        } else if (scaleType == ScaleType.CENTER_INSIDE || scaleType == ScaleType.FIT_CENTER) {
            imageLeft = x + paddingLeft - contentWidth / 2
            imageTop = y + paddingTop - contentHeight / 2
            imageRight = imageLeft + contentWidth
            imageBottom = imageTop + contentHeight
        } else if (scaleType == ScaleType.FIT_START) {
            imageLeft = paddingLeft
            imageTop = paddingTop
            imageRight = imageLeft + contentWidth
            imageBottom = imageTop + contentHeight
        } else if (scaleType == ScaleType.FIT_END) {
            // FIT_END pins the image to the bottom-right edges of the padded area.
            imageLeft = availableWidth - contentWidth
            imageTop = availableHeight - contentHeight
            imageRight = imageLeft + contentWidth
            imageBottom = imageTop + contentHeight
        } else {
            // CENTER_CROP, FIT_XY and a null scale type fill the padded area.
            imageLeft = paddingLeft
            imageTop = paddingTop
            imageRight = availableWidth
            imageBottom = availableHeight
        }

        draweeHolder.topLevelDrawable!!.setBounds(imageLeft, imageTop, imageRight, imageBottom)
    }

    public override fun verifyDrawable(dr: Drawable): Boolean {
        // Both of the view's own drawables must be accepted here, or their invalidations would not
        // redraw the view.
        return dr === draweeHolder.topLevelDrawable || dr === bgFillDrawable || super.verifyDrawable(dr)
    }

    /**
     * Fired from the ControllerListener methods above: started on submit, succeeded on the final
     * image, failed on failure, released on release.
     */
    interface FrescoImageViewListener {

        fun onLoadStarted(v: FrescoImageView)

        fun onLoadSucceeded(v: FrescoImageView)

        fun onLoadFailed(v: FrescoImageView)

        fun onLoadReleased(v: FrescoImageView)
    }
}
