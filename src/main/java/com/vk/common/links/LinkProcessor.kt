package com.vk.common.links

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.profile.ui.BaseProfileFragment
import com.vk.webapp.VkUiFragment

/** Opens the app's own links in the app: a mini app (vk.com/app<id>...) or a community (vk.com/club<id>) in its screen; any other link in the browser. */
object LinkProcessor {

    /** Opens [url] in its screen; false when it is no link of the app's. */
    @JvmStatic
    fun processLink(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.host != "vk.com") return false
        val path = uri.path?.trim('/') ?: return false
        if (Regex("app\\d+(_-?\\d+)?").matches(path)) return VkUiFragment.Builder(url).open(context)
        Regex("club(\\d+)").matchEntire(path)?.let { return BaseProfileFragment.Builder(-(it.groupValues[1].toIntOrNull() ?: return false)).open(context) }
        return false
    }

    /** Opens [url]: in the app when it is the app's own, else in the browser. */
    @JvmStatic
    fun open(context: Context, url: String) {
        if (!processLink(context, url)) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
