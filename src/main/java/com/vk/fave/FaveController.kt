/*
 * Sends a bookmark add or remove request for a snippet, article or other Favable, then reports the
 * outcome through two callbacks.
 */
package com.vk.fave

import android.content.Context
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.SnippetAttachment
import com.vk.api.fave.FaveAddLink
import com.vk.api.fave.FaveNewRemoveLink
import com.vk.core.util.ToastUtils
import com.vk.dto.articles.Article
import com.vk.dto.common.Favable
import com.vk.fave.entities.FaveMetaInfo

/** Adds a link or an article to the user's bookmarks, or takes it out (fave.addLink, fave.removeLink). */
object FaveController {

    /** Toggles [favable]: [onChanged] hears its new state once the server took it; [onDone] runs after, also on an error. */
    fun toggleFave(context: Context, favable: Favable, meta: FaveMetaInfo, onChanged: (Boolean, Favable) -> Unit, onDone: (Favable) -> Unit) {
        val fave = !favable.isFave
        // A snippet gives its link's url and an article gives its url. Any other Favable sends its
        // toString() as the link.
        val link = when (favable) {
            is SnippetAttachment -> favable.link.url
            is Article -> favable.url
            else -> favable.toString()
        }
        val request = if (fave) FaveAddLink(link, meta.ref, meta.trackCode) else FaveNewRemoveLink(link, null)
        request.toUiObservable().subscribe({
            // isFave flips only on success. On an error it keeps its old value, a toast is shown
            // and only onDone runs.
            favable.isFave = fave
            onChanged(fave, favable)
            onDone(favable)
        }, {
            ToastUtils.show(context.getString(R.string.error))
            onDone(favable)
        })
    }
}
