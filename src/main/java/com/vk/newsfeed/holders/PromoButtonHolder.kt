/*
 * Shows a promo button entry with an icon, title and subtitle. A tap tracks the click and then
 * performs the entry's action. bindDisplayItem fills the entry's track data with the display
 * index, source and current time before handing the item to the base class. bind reports a view to
 * a tracker shared by all instances.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.core.util.TimeUtils
import com.vk.dto.newsfeed.entries.PromoButton
import com.vk.extensions.ActionExt
import com.vk.extensions.ViewExt
import com.vk.imageloader.view.VKImageView
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.items.PostDisplayItem

/**
 * Holder for a promo button entry
 */
class PromoButtonHolder(container: ViewGroup) :
    BaseNewsEntryHolder<PromoButton>(R.layout.item_promo_button, container),
    View.OnClickListener {

    companion object {
        private val tracker = PromoButtonTracker()
    }

    private val icon = ViewExt.find(itemView, R.id.icon) as VKImageView
    private val title = ViewExt.find(itemView, R.id.title) as TextView
    private val subtitle = ViewExt.find(itemView, R.id.subtitle) as TextView

    init {
        itemView.setOnClickListener(this)
        // The placeholder colour is resolved from a theme attribute once, when the holder is
        // created.
        icon.setPlaceholderColor(VKThemeHelper.resolveColor(R.attr.placeholder_icon_background))
    }

    override fun onClick(v: View) {
        tracker.trackClick(item as PromoButton)
        ActionExt.perform((item as PromoButton).getAction(), parent.context)
    }

    override fun bind(item: PromoButton) {
        // Picks the icon size by a 48dp height. If the entry has no icon or no matching size, null
        // is passed to loadUrl.
        val iconUrl = item.getIcon()?.findSizeByHeight(Screen.dp(48f))?.getUrl()
        icon.loadUrl(iconUrl)
        title.text = item.getTitle()
        subtitle.text = item.getSubtitle()

        // A view is tracked on every bind; unlike the latest-news header, there is no
        // already-tracked check here.
        tracker.trackView(item)
    }

    override fun bindDisplayItem(item: PostDisplayItem) {
        val entry = item.entry
        // Track data is filled only for PromoButton entries, but the super call runs for any
        // entry.
        if (entry is PromoButton) {
            val stats = entry.getTrackData()
            stats.setIndex(item.index)
            stats.setSource(item.source)
            stats.setTime(TimeUtils.now())
        }
        super.bindDisplayItem(item)
    }
}
