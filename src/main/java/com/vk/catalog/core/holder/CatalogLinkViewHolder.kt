/*
 * Shows a link block as one row using only its first link: title (with the given maxLines) and
 * optional subtitle, a click handler bound to that link, and an image loaded at the size from the
 * first entry of imagesSizeResId over a placeholder chosen by content type. A verification icon
 * appears only when the link's meta carries verify info.
 */
package com.vk.catalog.core.holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.catalog.core.R
import com.vk.catalog.core.model.BlockLinks
import com.vk.catalog.core.util.CatalogImageUtils
import com.vk.core.utils.VerifyInfoHelper

abstract class CatalogLinkViewHolder(layoutRes: Int, clickListener: View.OnClickListener, parent: ViewGroup, private val imagesSizeResId: List<Int>, private val maxLines: Int = 1) : CatalogIconViewHolder<BlockLinks>(layoutRes, parent, clickListener) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val iconView: ImageView = itemView.findViewById(R.id.icon_meta)
    private val subtitleView: TextView? = itemView.findViewById(R.id.subtitle)

    init {
        titleView.maxLines = maxLines
    }

    override fun bind(item: BlockLinks) {
        super.bind(item)
        // first() throws if the block has no links, so every bound block must hold at least one.
        val link = item.getLinks().first()

        titleView.text = link.getTitle()
        subtitleView?.text = link.getSubtitle()

        getClickHandler().bind(link)

        val meta = link.getMeta()
        CatalogImageUtils.setPlaceholder(getImageView(), meta?.getContentType())

        val photoUrl = link.getImage().findSize(getDimensionPixelSize(imagesSizeResId[0]))?.getUrl()
        getImageView().load(photoUrl)

        val verifyInfo = meta?.getVerifyInfo()
        if (verifyInfo == null) {
            iconView.visibility = View.GONE
        } else {
            iconView.setImageDrawable(VerifyInfoHelper.getVerifiedIcon(iconView.context, verifyInfo))
            iconView.visibility = View.VISIBLE
        }
    }
}
