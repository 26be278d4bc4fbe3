/*
 * Passes each NewsComment through unchanged, as an RxJava Function.
 */
package com.vk.wall.thread

import com.dalsaza.lite.NewsComment
import io.reactivex.functions.Function

internal object NewsCommentIdentityMapper : Function<NewsComment, NewsComment> {
    override fun apply(comment: NewsComment) = comment
}
