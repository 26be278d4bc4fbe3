/*
 * Binds an album attachment into a compact card. Setup inserts an image view built in code into
 * the container. Each bind picks a photo size that fits the feed width, sizes the image and
 * overlay to it, and fills the title and count. Clicking the image opens the album's photo list,
 * built from the same attachment fields. Both binding and clicks do nothing when the attachment is
 * not an AlbumAttachment.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.dto.photo.PhotoAlbum
import com.vk.extensions.ResourcesExt
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.AlbumAttachment
import com.dalsaza.lite.fragments.photos.PhotoListFragment
import com.dalsaza.lite.utils.ImageUtils
import kotlin.math.round

class SingleAlbumHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.post_photos_album_compact_with_text, parent), View.OnClickListener {

    private val container: ViewGroup = itemView.findViewById(R.id.container)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val countView: TextView = itemView.findViewById(R.id.count)
    private val badgeView: TextView = itemView.findViewById(R.id.badge)
    /**
     * This view is built in code rather than found in the layout; see init.
     */
    private val imageView: FrescoImageView
    private val overlayView: View

    /**
     * The image view is added at index 0, so it comes before the container's other children. The
     * badge starts hidden.
     */
    init {
        val context = parent.context
        imageView = FrescoImageView(context)
        overlayView = itemView.findViewById(R.id.overlay)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        imageView.setScaleType(com.vk.im.ui.views.ScaleType.CENTER_CROP)
        imageView.setPlaceholder(ColorDrawable(VKThemeHelper.resolveColor(R.attr.placeholder_icon_background)))
        val verticalOffset = ResourcesExt.dpToPx(resources, 6f)
        container.setPadding(0, verticalOffset, 0, 0)
        container.addView(imageView, 0, params)
        badgeView.visibility = View.GONE
    }

    override fun bindEntry(entry: NewsEntry) {
        val attachment = getAttachment()
        if (attachment is AlbumAttachment) {
            container.layoutParams?.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }

            val layoutHelper = BaseNewsEntryHolder.layoutHelper
            val parent = getParentView()
            val maxContentWidth = layoutHelper.getMaxContentWidth(parent.context)
            val attach = attachment
            val sizeList = attach.photo.sizes.images
            // Sizes whose type is in ImageSize.SIZES are preferred. If none match, the full list
            // is used, so a photo with only other size types still gets candidates.
            val correctSizes: List<ImageSize> = sizeList.filter { ImageSize.SIZES.contains(it.type) }
            val sizes = if (correctSizes.isEmpty()) attach.photo.sizes.images else correctSizes
            val imageSize = ImageUtils.findBestSize(sizes, maxContentWidth, maxContentWidth)
            val layoutParams = imageView.layoutParams

            if (imageSize != null) {
                val aspectRatio = attach.getAspectRatio()
                // The width is the chosen size converted from dp, capped at the max content width.
                // The height keeps the attachment's aspect ratio: for example, width 600 px and
                // ratio 1.5 give height 400.
                val width = Math.min(maxContentWidth, ResourcesExt.dpToPx(resources, imageSize.width))
                layoutParams?.apply {
                    this.width = width
                }
                layoutParams?.apply {
                    height = round(width / aspectRatio).toInt()
                }
                overlayView.layoutParams?.apply { this.width = width }
            } else {
                // Without a usable size, the image falls back to a fixed 135 by 100 dp box, and
                // the overlay takes the same width.
                layoutParams?.apply {
                    width = ResourcesExt.dpToPx(resources, 135f)
                }
                layoutParams?.apply {
                    height = ResourcesExt.dpToPx(resources, 100f)
                }
                overlayView.layoutParams?.apply {
                    width = ResourcesExt.dpToPx(resources, 135f)
                }
            }

            // Entries of type ShitAttachment get no click listener, so the image does nothing when
            // tapped there.
            if (entry is ShitAttachment) {
                imageView.setOnClickListener(null)
            } else {
                imageView.setOnClickListener(this)
            }
            titleView.text = attach.title
            countView.text = getString(R.string.album_counter, attach.count, attach.count)
            // The local image is cleared before the remote sizes are set, so a reused holder does
            // not keep an earlier local picture.
            imageView.setLocalImage(null)
            imageView.setRemoteImage(sizes)
        }
    }

    override fun bind(item: Any?) {
        bindEntry(item as NewsEntry)
    }

    override fun onClick(v: View) {
        val attachment = getAttachment()
        if (attachment is AlbumAttachment) {
            // A new PhotoAlbum is filled from the attachment and handed to the photo list launcher
            // with the parent view's context.
            val album = PhotoAlbum()
            val attach = attachment
            album.title = attach.title
            album.ownerId = attach.ownerId
            album.id = attach.id
            // The thumbnail URL comes from the photo's image at width 130.
            album.thumbUrl = attach.photo.getImageByWidth(130).getUrl()
            album.count = attach.count
            PhotoListFragment.PhotoListLauncher(album).launch(getParentView().context)
        }
    }
}
