/*
 * Wraps one comment so that a list can hold it as an item.
 */
package com.vk.wall

import com.dalsaza.lite.NewsComment

/** A row of a comments list: the comment it shows. */
class CommentDisplayItem(private val comment: NewsComment) {
    fun getComment() = comment
}
