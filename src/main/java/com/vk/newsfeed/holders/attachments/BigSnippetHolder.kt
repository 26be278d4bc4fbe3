/*
 * Binds the way SnippetHolder does, then loads the snippet photo's image sizes into photo. When
 * there is no SnippetAttachment or no photo, setRemoteImage receives null.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.SnippetAttachment
import com.vk.dto.newsfeed.entries.NewsEntry

/** A link snippet with its photo above the text, as wide as the feed. */
class BigSnippetHolder(parent: ViewGroup) : SnippetHolder(R.layout.post_big_snippet, parent) {

    override fun bind(entry: NewsEntry) {
        super.bind(entry)
        photo.setRemoteImage((attachment as? SnippetAttachment)?.photo?.sizes?.images)
    }
}
