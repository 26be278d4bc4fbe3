/*
 * A link-snippet attachment. The constructor sets the link and its display text; the button,
 * rating, bookmark flag, article and referrer are mutable fields that callers set after building
 * it. Its string form is the link's url.
 */
package com.dalsaza.lite.attachments

import android.os.Bundle
import com.vk.dto.articles.Article
import com.vk.dto.common.Attachment
import com.vk.dto.common.Favable
import com.vk.dto.photo.Photo

/**
 * A link attached to a post, shown as a snippet: its title, caption (the site), description and photo, the button
 * it may carry, its rating, whether it is in the user's bookmarks, and the article or wiki page it may open.
 */
class SnippetAttachment @JvmOverloads constructor(@JvmField val link: Link, @JvmField val title: String?, @JvmField val caption: String?,
                        @JvmField val description: String?, @JvmField val photo: Photo?,
                        /** "owner_page" of a wiki page to preview, e.g. "-1_42". */
                        @JvmField val previewPage: String? = null) : Attachment(), Favable {

    /** The link's address and the extras it opens with. */
    class Link(@JvmField val url: String, @JvmField val params: Bundle? = null)

    /**
     * The button's label and address; both stay null unless set after construction.
     */
    @JvmField var buttonText: String? = null
    @JvmField var buttonUrl: String? = null
    @JvmField var rating = 0f
    @JvmField var reviewCount = 0
    /**
     * Favable's flag, false until set.
     */
    override var isFave = false
    @JvmField var article: Article? = null
    /** The article the link is, when it is one of the site's articles. */
    @JvmField var articleMeta: Article? = null
    @JvmField var pageTitle: String? = null
    @JvmField var referrer: String? = null
    @JvmField var adData: Any? = null

    /**
     * Precondition: articleMeta must be set first, or the !! throws a NullPointerException.
     */
    fun toArticle(): Article = articleMeta!!

    override fun toString() = link.url
}
