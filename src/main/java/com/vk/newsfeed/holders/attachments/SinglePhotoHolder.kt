/*
 * Adds one image view to the row when the holder is built and reuses it on every bind. Each bind
 * sizes the view to the feed's content width, with a height that keeps the proportions of the
 * photo's largest size, and then loads the image sizes. A tap reads the current attachment, so it
 * always opens the photo bound at that moment.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import android.widget.FrameLayout
import com.dalsaza.lite.PhotoViewer
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.PhotoAttachment
import com.vk.core.util.ContextExt
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.im.ui.views.ScaleType
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder

/** A photo of a post, as wide as the feed with the photo's proportions; a tap opens it in the photo viewer. */
class SinglePhotoHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.post_photo, parent) {

    /**
     * Created once per holder and added to the row in init, never recreated.
     */
    private val image = FrescoImageView(parent.context)

    init {
        (itemView as ViewGroup).addView(image)
        image.setScaleType(ScaleType.CENTER_CROP)
        image.setOnClickListener {
            // Does nothing when the row holds no photo. Otherwise the viewer gets a one-photo list
            // starting at index 0.
            val photo = (attachment as? PhotoAttachment)?.photo ?: return@setOnClickListener
            PhotoViewer(ContextExt.toActivity(parent.context), listOf(photo), 0, null).show()
        }
    }

    override fun bindEntry(entry: NewsEntry) {
        val photo = (attachment as? PhotoAttachment)?.photo ?: return
        // The height is width times the largest size's height divided by its width, multiplied
        // first so the integer division loses little. For example, width 1080 and a largest size
        // of 1280×960 give 1080×810. With no sizes, or a zero width, the height falls back to 3/4
        // of the width.
        val width = BaseNewsEntryHolder.layoutHelper.getMaxContentWidth(parent.context)
        val size = photo.sizes.images.maxByOrNull { it.width }
        image.layoutParams = FrameLayout.LayoutParams(width, if (size != null && size.width > 0) width * size.height / size.width else width * 3 / 4)
        image.setRemoteImage(photo.sizes.images)
    }
}
