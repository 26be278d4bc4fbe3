/*
 * Opens the link of a promo button's "open_url" action in whatever app handles it.
 */
package com.vk.extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.core.util.ContextExt
import com.vk.dto.newsfeed.entries.PromoButton

/** Performs the actions that feed entries carry. */
object ActionExt {

    /** An "open_url" action opens its link; other actions do nothing. */
    @JvmStatic
    fun perform(action: PromoButton.Action, context: Context) {
        if (action.type != "open_url" || action.url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(action.url))
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one, so the flag
        // is added when toActivity gives null.
        if (ContextExt.toActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
