/*
 * Binds a community app button item to a row that shows its title and icon, and on click records
 * the click, then opens a VK app link in the link processor.
 */
package com.vk.profile.adapter.items

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.vk.common.links.LinkProcessor
import com.vk.imageloader.view.VKImageView
import com.vk.profile.analytics.ProfileTracker
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.holder.RecyclerHolder
import me.grishka.appkit.views.UsableRecyclerView

internal class AppButtonHolder(internal val outer: CommunityAppButtonItemOld, view: View)
    : RecyclerHolder<CommunityAppButtonItemOld>(view), UsableRecyclerView.c {
    private val titleView: TextView = view.findViewById(android.R.id.text1)
    private val iconView: VKImageView = view.findViewById(R.id.iv_icon)

    init {
        iconView.setBackgroundResource(2131230884)
    }

    override fun bind(old: CommunityAppButtonItemOld) {
        titleView.setText(old.title)
        // A null or empty icon string falls back to a bundled drawable instead of a URL load.
        if (TextUtils.isEmpty(old.icon)) {
            iconView.loadResource(2131231503)
        } else {
            iconView.loadUrl(old.icon)
        }
    }

    override fun z() {
        // The log uses the outer item's ids, while the link takes the app id from the bound item
        // and the group id from the outer one; app 5 and group 7 give the path app5_7.
        ProfileTracker.trackAppButtonClick(outer.groupId, outer.appId)
        LinkProcessor.open(getContext(), "https://vk.com/app${item.appId}_${outer.groupId}")
    }

}
