/*
 * Callback that takes a Favable but ignores it; it refreshes the outer holder's fave state only if
 * the holder's current item still holds the captured article.
 */
package com.vk.articles.author_page.holders

import com.vk.dto.common.Favable
import com.vk.dto.articles.Article

internal class ArticleAuthorPageItemHolderClosure2x2(private val outer: ArticleAuthorPageItemHolder2, private val requestArticle: Article) : (Favable) -> Unit {
    override fun invoke(favable: Favable) {
        if (outer.itemHolder.currentItem.getArticle() == requestArticle) {
            outer.itemHolder.updateFaveState()
        }
    }
}
