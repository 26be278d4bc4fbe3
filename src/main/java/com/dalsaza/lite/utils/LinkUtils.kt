/*
 * Starts an ACTION_VIEW intent carrying the referrer and any extra params; a null or empty URL is
 * ignored.
 */
package com.dalsaza.lite.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** Opens links of posts in the app that handles them (the browser for a web page). */
object LinkUtils {

    @JvmStatic
    fun openLink(context: Context, url: String?, referrer: String?, params: Bundle?) {
        if (url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("referrer", referrer)
        if (params != null) intent.putExtras(params)
        // A context that is not an activity has no task of its own, and Android refuses
        // startActivity from it without FLAG_ACTIVITY_NEW_TASK.
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
