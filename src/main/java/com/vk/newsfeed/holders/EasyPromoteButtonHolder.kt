/*
 * Shows a feed button for a post that opens a web page built from the post id in VkUiFragment.
 * Tapping the row or its text does the same thing, and binding changes nothing on screen.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.ViewExt
import com.vk.webapp.VkUiFragment
import com.dalsaza.lite.R
import com.dalsaza.lite.utils.AdsUtil

/**
 * Holder for easy promote button
 */
class EasyPromoteButtonHolder(parent: ViewGroup) :
    BaseNewsEntryHolder<Post>(R.layout.item_easy_promote_button, parent), View.OnClickListener {

    private val itemTopicButton = ViewExt.find(itemView, R.id.easy_promote_text) as TextView

    init {
        itemView.setOnClickListener(this)
        itemTopicButton.setOnClickListener(this)
    }

    /**
     * Reads the post id from the currently bound item, so a click always uses the post that was
     * bound last.
     */
    override fun onClick(v: View?) {
        val url = AdsUtil.buildEasyPromoteUrl(item.postId)
        VkUiFragment.Builder(url).markInternal().open(parent.context)
    }

    override fun bind(item: Post) {
        // nothing to bind
    }
}
