/*
 * Lays a post's photo attachments side by side as equal squares in one horizontal row. Each bind
 * hands the row's old image views to the pool and takes new ones from it. Each new view gets a
 * crop scale type, a click listener for its own index, a square size, and the photo's image sizes.
 * Attachments that are not photos are left out of the row.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import android.widget.LinearLayout
import com.dalsaza.lite.PhotoViewer
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.PhotoAttachment
import com.vk.core.util.ContextExt
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.im.ui.views.image_zhukov.ZhukovVhPool
import com.vk.im.ui.views.ScaleType
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.items.AttachmentsPostDisplayItem

/** The photos of a post side by side in one row, sharing the feed's width; a tap opens them in the photo viewer. */
class ZhukovHolder(parent: ViewGroup, private val pool: ZhukovVhPool) : BaseNewsEntryHolder<NewsEntry>(R.layout.post_photos, parent) {

    private val row = itemView as LinearLayout

    override fun bind(item: NewsEntry) {
        // A display item of another type makes the method return early, leaving the row as it was.
        val photos = (displayItem as? AttachmentsPostDisplayItem)?.attachments?.filterIsInstance<PhotoAttachment>()?.map { it.photo } ?: return
        // Each current child goes to pool.put before the row is emptied. The views added below all
        // come from pool.take.
        for (i in 0 until row.childCount) pool.put(row.getChildAt(i) as FrescoImageView)
        row.removeAllViews()
        // The side of each square is the content width divided by the photo count, with a floor of
        // 1 so an empty list does not divide by zero. For example, width 1080 and 3 photos give
        // 360.
        val side = BaseNewsEntryHolder.layoutHelper.getMaxContentWidth(parent.context) / Math.max(1, photos.size)
        photos.forEachIndexed { i, photo ->
            val image = pool.take(parent.context)
            image.setScaleType(ScaleType.CENTER_CROP)
            // The click listener is set again on every bind, because pooled views may still hold a
            // listener from an earlier row. It opens the viewer on the whole photo list at this
            // view's index.
            image.setOnClickListener { PhotoViewer(ContextExt.toActivity(parent.context), photos, i, null).show() }
            row.addView(image, LinearLayout.LayoutParams(side, side))
            image.setRemoteImage(photo.sizes.images)
        }
    }
}
