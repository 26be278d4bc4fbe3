/*
 * Binds a snippet attachment in a small layout. The photo view is styled once with a border, side
 * padding and a placeholder. Each bind hides the subtitle when there is no description. It shows
 * the right container only when the photo or its sizes are missing. It then defers to
 * SnippetHolder and loads the photo.
 */
package com.vk.newsfeed.holders.attachments

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.ResourcesExt
import com.vk.extensions.ViewExt
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.SnippetAttachment

class SmallSnippetHolder(parent: ViewGroup) : SnippetHolder(R.layout.post_small_snippet, parent) {

    private val thumbnailView: ImageView? = itemView.findViewById(R.id.right_container)

    init {
        val photoView = getPhotoView()
        photoView.setBorder(SnippetHolder.borderColor, SnippetHolder.strokeWidth)
        val padding = ResourcesExt.dpToPx(resources, 2f)
        photoView.setImagePadding(padding, 0, ResourcesExt.dpToPx(resources, 2f), 0)
        photoView.setPlaceholder(R.drawable.bg_official_holder)
    }

    override fun bindEntry(entry: NewsEntry) {
        // A non-snippet attachment leaves every view untouched.
        val attachment = getAttachment() as? SnippetAttachment ?: return

        // Убираем описание, если оно отсутствует
        subtitleView.visibility = if (TextUtils.isEmpty(attachment.description)) View.GONE else View.VISIBLE

        // Показываем, если изображение отсутствует
        thumbnailView?.let { ViewExt.setVisible(it, attachment.photo == null || attachment.photo!!.sizes.isEmpty()) }

        // This runs after the visibility changes and before the image is set. When there is no
        // photo, null is passed as the sizes.
        super.bindEntry(entry)

        getPhotoView().setLocalImage(null)
        getPhotoView().setRemoteImage(attachment.photo?.sizes?.images)
    }

    override fun bind(item: Any?) {
        bindEntry(item as NewsEntry)
    }
}
