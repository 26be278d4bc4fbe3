/*
 * Shows the first attachment of one comment from a post's activity as a thumbnail, and opens it
 * full screen when the thumbnail is tapped. bind and onClick both find the comment by
 * commentIndex; bind loads a thumbnail URL from a photo, video or previewable document, while
 * onClick sends the attachment to the photo viewer, a video dialog, external video opening, or a
 * GIF or document viewer. The holder keeps references to its open PhotoViewer and AnimationDialog,
 * and the inner callbacks clear them when those close. A tap stores the source view in
 * transitionView, and the video dialog callbacks use it to measure the thumbnail on screen and
 * hide it while the dialog shows.
 */
package com.vk.newsfeed.holders.inline

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.common.links.OpenFunctions1
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ContextExt
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.ResourcesExt
import com.vk.extensions.ViewExt
import com.vk.imageloader.view.VKDraweeView
import com.vk.imageloader.view.VKImageView
import com.vk.media.player.video.VideoResizer
import com.vk.video.dialogs.AnimationDialog
import com.dalsaza.lite.PhotoViewer
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.DocumentAttachment
import com.dalsaza.lite.attachments.PhotoAttachment
import com.dalsaza.lite.attachments.VideoAttachment
import com.dalsaza.lite.dialogs.AnimationDialogCallback
import com.dalsaza.lite.dialogs.LiveVideoDialog
import com.dalsaza.lite.dialogs.VideoDialog
import com.dalsaza.lite.gifs.GifViewer
import com.dalsaza.lite.media.VideoRecyclerViewHelper

/**
 * The thumbnail lookup runs during construction, after the super constructor has built itemView,
 * so that layout must contain R.id.thumb as a VKImageView or the cast fails.
 */
abstract class ThumbInlineCommentHolder(i: Int, parent: ViewGroup) : InlineCommentHolder(i, parent), View.OnAttachStateChangeListener {
    /**
     * Read only by VideoDialogCallback.isSourceVisible, and false until the row is first attached
     * to a window.
     */
    private var attached: Boolean = false
    /**
     * Each callback is created on first use, once per holder, so every viewer opened from this
     * holder reports to the same instance.
     */
    private val photoCallbackLazy = lazy { PhotoViewerHelper() }
    private val videoCallbackLazy = lazy { VideoDialogCallback() }
    private val animationCallbackLazy = lazy { GifViewerProvider() }
    /**
     * Source view for the video dialog's open and close animation: it is set to thumbView on a
     * thumbnail tap and to null on any other click.
     */
    private var transitionView: View? = null
    private val thumbView: VKImageView =
            ViewExt.findView(itemView, R.id.thumb) as VKImageView
    private var animationDialog: AnimationDialog? = null
    /**
     * Set when a document opens in PhotoViewer and reset at the start of every click; subclasses
     * use it through isPhotoOpening and setPhotoOpening.
     */
    private var photoOpening: Boolean = false
    /**
     * Non-null while a viewer opened here is showing; openDocument and openPhotoViewer return
     * early while it is set, and PhotoViewerHelper.onDismissed clears it.
     */
    private var photoViewer: PhotoViewer? = null
    private val thumbRect: Rect = Rect()
    /**
     * Reused buffer for getLocationOnScreen in getStartRect and isSourceVisible.
     */
    private val thumbLocation: IntArray = intArrayOf(0, 0)
    private val visibleRect: Rect = Rect()
    private val visibleLocation: IntArray = intArrayOf(0, 0)

    private val photoCallback: PhotoViewerHelper
        get() = photoCallbackLazy.value

    private val videoCallback: VideoDialogCallback
        get() = videoCallbackLazy.value

    // Live videos open in the dialog only on API 21 and above
    private fun canPlayInline(file: VideoFile?): Boolean {
        // Null and non-live files give true; a live, upcoming or finished broadcast below API 21
        // gives false, which sends playVideoAttachment to OpenFunctions1.openVideo.
        return if (file != null && (file.isLive() || file.isLiveUpcoming() || file.isLiveFinished())) Build.VERSION.SDK_INT >= 21 else true
    }

    init {
        thumbView.setPlaceholderColor(VKThemeHelper.resolveColor(R.attr.placeholder_icon_foreground))
        thumbView.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        (thumbView as VKDraweeView).setOnClickListener(this)
        itemView.addOnAttachStateChangeListener(this)
    }

    override fun bind(post: Post) {
        super.bind(post)
        val activity = post.activity
        val comments = activity?.comments
        // getOrNull turns an out-of-range commentIndex into null, so the loading below is skipped
        // and the thumbnail is left as it was.
        val comment = comments?.getOrNull(commentIndex)
        val attachments = comment?.attachments
        if (attachments != null) {
            // An empty attachment list passes null, which falls through to clearImage.
            loadAttachmentThumb(thumbView, attachments.firstOrNull())
        }
    }

    override fun onViewAttachedToWindow(view: View?) {
        attached = true
    }

    override fun onViewDetachedFromWindow(view: View?) {
        attached = false
    }

    protected fun loadAttachmentThumb(thumbView: VKImageView, attachment: Attachment?) {
        if (attachment is PhotoAttachment) {
            val photo = attachment.photo
            val layoutParams = thumbView.layoutParams
            // Picks the photo size from the thumbnail's layout width in pixels; without layout
            // params it converts THUMB_DEF_SIZE from dp.
            val size = photo.getImageByWidth(layoutParams?.width ?: ResourcesExt.dpToPx(resources, THUMB_DEF_SIZE))
            thumbView.loadUrl(size.url)
        } else if (attachment is VideoAttachment) {
            thumbView.loadUrl(attachment.thumbUrl)
        } else if (attachment is DocumentAttachment && attachment.hasPreview()) {
            thumbView.loadUrl(attachment.previewUrl)
        } else {
            // Other types, and documents without a preview, clear the image so a recycled row
            // shows no earlier thumbnail.
            thumbView.clearImage()
        }
    }

    protected fun openDocument(doc: DocumentAttachment) {
        if (photoViewer != null) {
            return
        }
        if (doc.url != null && doc.url.isNotEmpty()) {
            // GIFs are matched by extension, ignoring case, and go to GifViewer, which is not
            // stored in photoViewer.
            if (doc.ext != null && doc.ext.equals("gif", true)) {
                val context = parent.context
                var activity: Activity? = null
                if (context != null) {
                    activity = ContextExt.toActivity(context)
                }
                GifViewer.open(activity, doc, null, false)
            } else if (doc.url.startsWith("http") && !TextUtils.isEmpty(doc.previewUrl)) {
                photoOpening = true
                val context = parent.context
                var activity: Activity? = null
                if (context != null) {
                    activity = ContextExt.toActivity(context)
                }
                val viewer = PhotoViewer(activity, doc.url, doc.title, photoCallback)
                viewer.show()
                // Stored so the guard at the top blocks a second viewer until PhotoViewerHelper
                // clears it.
                photoViewer = viewer
            }
        }
    }

    private fun openVideoDialog(video: VideoAttachment) {
        val v = parent
        if (v != null) {
            val context = v.context
            if (context != null) {
                val activity =
                    ContextExt.toActivity(context)

                if (activity != null) {
                    val file = video.video
                    // A finishing activity gets no dialog, and the dialog-opened flag stays unset.
                    if (!activity.isFinishing) {
                        // Paired with setDialogOpened(false) in
                        // VideoDialogCallback.onDialogDismissed.
                        VideoRecyclerViewHelper.setDialogOpened(true)
                        // Live, upcoming and finished broadcasts get LiveVideoDialog and all other
                        // files get VideoDialog; both report to the shared videoCallback.
                        animationDialog = when {
                            file.isLiveFinished() || file.isLive() || file.isLiveUpcoming() -> LiveVideoDialog(activity, ref, null, video.video, videoCallback, true)
                            else -> VideoDialog(activity, video, null, videoCallback, true)
                        }

                        animationDialog?.show()
                    }
                }
            }
        }
    }

    protected fun playVideoAttachment(video: VideoAttachment) {
        val v = parent
        if (v != null) {
            val context = v.context
            if (context != null) {
                val activity =
                    ContextExt.toActivity(context)

                if (activity != null) {
                    val file = video.video

                    // Restricted or unplayable files, and live files below API 21, skip the dialog
                    // and open through OpenFunctions1.openVideo.
                    if (!file.isRestricted() && file.canPlay() && canPlayInline(file)) {
                        // The auto-play state is created once per attachment and reused on later
                        // taps.
                        if (video.autoPlay == null) {
                            video.initAutoPlay(file)
                        }
                        openVideoDialog(video)
                    } else {
                        OpenFunctions1.openVideo(activity, file, ref, null, video.trackCode, null, false)
                    }
                }
            }
        }
    }

    protected fun openPhotoViewer(index: Int) {
        if (photoViewer != null) {
            return
        }
        val activity = (item as Post).activity
        val comments = activity?.comments
        val comment = comments?.getOrNull(commentIndex)
        // Only photos are collected, so index counts among photos and not among all attachments;
        // onClick passes 0 when the first attachment is a photo.
        val attachments = comment?.attachments?.filterIsInstance(PhotoAttachment::class.java)
        val photos = attachments?.map { it.photo }

        if (photos != null) {
            val context = parent.context
            var activity: Activity? = null
            if (context != null) {
                activity = ContextExt.toActivity(context)
            }
            photoViewer = PhotoViewer(activity, photos, index, photoCallback).apply {
                setTotalCount(photos.size)
                show()
            }
        }
    }

    /**
     * Ignores id and always returns the thumbnail; subclasses may override this.
     */
    protected open fun findItemView(id: Int): View? {
        return thumbView
    }

    protected fun setTransitionView(view: View?) {
        transitionView = view
    }

    protected fun setPhotoOpening(flag: Boolean) {
        photoOpening = flag
    }

    protected fun isPhotoOpening(): Boolean {
        return photoOpening
    }

    protected fun getThumbView(): VKImageView {
        return thumbView
    }

    protected fun getTransitionView(): View? {
        return transitionView
    }

    override fun onClick(v: View?) {
        // Reset before branching so a flag left from an earlier document open does not carry over.
        photoOpening = false
        if (v == thumbView) {
            // Drops rapid repeat taps so one double tap does not open two viewers or dialogs.
            if (ViewExt.isFastClick()) {
                return
            }
            // Set before routing so the video dialog callbacks animate from the thumbnail and hide
            // it.
            transitionView = thumbView
            val activity = (item as Post).activity
            val comments = activity?.comments
            val comment = comments?.getOrNull(commentIndex)
            val attachments = comment?.attachments
            val attachment = attachments?.firstOrNull()
            if (attachment is PhotoAttachment) {
                openPhotoViewer(0)
            } else if (attachment is VideoAttachment) {
                playVideoAttachment(attachment)
            } else if (attachment is DocumentAttachment && attachment.hasPreview()) {
                openDocument(attachment)
            }
        } else {
            // Other views clear the transition source and are handled by the parent holder.
            transitionView = null
            super.onClick(v)
        }
    }

    companion object {
        /**
         * Fallback thumbnail width in dp, used when the thumbnail has no layout params.
         */
        protected val THUMB_DEF_SIZE = 130f
    }

    /** Hears the photo viewer this holder opened close: another may open then. */
    inner class PhotoViewerHelper : PhotoViewer.Callback {
        override fun onDismissed(viewer: PhotoViewer) {
            photoViewer = null
        }
    }

    /**
     * Gives the video dialog the screen geometry of transitionView, hides that view while the
     * dialog shows, and restores it and clears dialog state on dismiss.
     */
    inner class VideoDialogCallback : AnimationDialogCallback {
        override fun onDialogShown() {
            val view = transitionView
            // Hides the source so the dialog seems to grow out of it; onDialogDismissed sets alpha
            // back to 1.
            view?.alpha = 0.0f
        }

        override fun onFullscreenChanged(z: Boolean) {}

        override fun onDialogHidden() {}

        override fun getStartRect(): Rect {
            val view = transitionView
            if (view != null) {
                view.getLocationOnScreen(thumbLocation)
                // Screen-space bounds: a 200x150 view at (40, 600) gives Rect(40, 600, 240, 750).
                return Rect(
                    thumbLocation[0], thumbLocation[1], thumbLocation[0] + view
                        .width, thumbLocation[1] + view.height)
            }
            return Rect()
        }

        override fun getVisibleRect(): Rect {
            val rect = Rect()
            val view = transitionView
            // The rect stays empty when there is no transitionView.
            view?.getGlobalVisibleRect(rect)
            return rect
        }

        override fun isSourceVisible(): Boolean {
            if (!attached) {
                return false
            } else {
                val view = transitionView
                view?.getLocationOnScreen(thumbLocation)
                // A screen location of (0, 0) counts as not visible; with a null transitionView
                // the buffer keeps the values from its last use.
                return !(thumbLocation[0] == 0 && thumbLocation[1] == 0)
            }
        }

        override fun onDismissStarted() {}

        override fun onDialogDismissed() {
            val view = transitionView
            // A null view makes this a no-op; otherwise alpha returns to 1 after onDialogShown hid
            // it.
            if (view == null || view.alpha != 1.0f) {
                val currentView = transitionView
                currentView?.alpha = 1.0f
            }
            animationDialog = null
            VideoRecyclerViewHelper.setDialogOpened(false)
        }

        override fun getVideoFitType(): VideoResizer.VideoFitType {
            // Crops the video to fill the dialog, in line with the thumbnail's CENTER_CROP.
            return VideoResizer.VideoFitType.CROP
        }
    }
}
