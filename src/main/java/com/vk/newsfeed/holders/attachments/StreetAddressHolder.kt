/*
 * Shows a GeoAttachment as one line of address text and opens a map when it is tapped. bind builds
 * the text from the title and address, and falls back to a string resource when both are empty.
 * For attachment previews, setRemovable toggles the remove button and reserves a right margin for
 * it, and setRemoveClickListener lets the owner handle the removal.
 */
package com.vk.newsfeed.holders.attachments

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.extensions.setVisibleOrGone
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces3
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.GeoAttachment

class StreetAddressHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.layout_street_address, parent),
        View.OnClickListener, AttachmentsPreviewInterfaces3 {

    private val addressView = itemView.findView<View>(R.id.title) as TextView
    private val removeButton = itemView.findView<View>(R.id.remove_button)

    init {
        itemView.setOnClickListener(this)
    }

    override fun setRemoveClickListener(clickListener: View.OnClickListener) {
        removeButton.setOnClickListener(clickListener)
    }

    override fun bind(entry: NewsEntry) {
        val item = attachment
        if (item is GeoAttachment) {
            val address: String
            when {
                // With title "Cafe" and address "Main St 1" the text is "Cafe, Main St 1". If only
                // one is non-empty, that one is used. If both are empty, the empty_address string
                // is shown.
                !TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.address) -> address = item.title + ", " + item.address
                !TextUtils.isEmpty(item.title) -> address = item.title
                !TextUtils.isEmpty(item.address) -> address = item.address
                else -> address = getString(R.string.empty_address)
            }
            addressView.text = address
        }
    }

    override fun setRemovable(isRemovable: Boolean) {
        // When removable, a 42 dp right margin keeps the text clear of the remove button;
        // otherwise the margin is 0.
        removeButton.setVisibleOrGone(isRemovable)
        (addressView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = if (isRemovable) rightMargin else 0
    }

    override fun onClick(v: View?) {
        val item = attachment
        // Taps on non-geo attachments do nothing.
        if (item is GeoAttachment) {
            GeoAttachment.openMap(parent.context, item)
        }
    }

    private companion object {
        /**
         * Converted from dp once, when the companion is initialized.
         */
        private val rightMargin = Screen.dpInt(42)
    }
}
