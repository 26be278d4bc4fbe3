/*
 * Binds a SnippetAttachment into a feed item and sends taps to one of several actions. bind fills
 * the title, caption and description, shows or hides the button text, article icon and rating, and
 * then refreshes the fave button through canShowFave. onClick picks one action through an ordered
 * chain of checks: toggle fave, open an article, handle the button (wiki preview, ad or button
 * URL), or open the snippet link. Listeners are attached once in init. The menu button reaches the
 * outside only after setClickListener has stored a listener.
 */
package com.vk.newsfeed.holders.attachments

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.articles.ArticleFragment
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.extensions.findView
import com.vk.extensions.isFastClick
import com.vk.extensions.setVisibleOrGone
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveMetaInfo
import com.vk.im.ui.views.ScaleType
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.SnippetAttachment
import com.dalsaza.lite.data.PostInteract
import com.dalsaza.lite.fragments.WikiViewFragment
import com.dalsaza.lite.ui.RatingView
import com.dalsaza.lite.utils.AdsUtil
import com.dalsaza.lite.utils.L
import com.dalsaza.lite.utils.LinkUtils

/**
 * This is a special holder for SnippetAttachment which holds button and fave buttons.
 */

abstract class SnippetHolder(layoutId: Int, parent: ViewGroup) : BaseAttachmentHolder(layoutId, parent),
        View.OnClickListener {


    /**
     * Companion values are set once, when the companion is first initialized, so the two colours
     * keep whatever the theme resolves at that moment.
     */
    companion object {

        @JvmField
        val strokeWidth = Screen.dp(0.5f)

        val textColorSecondary = VKThemeHelper.resolveColor(R.attr.text_secondary)

        /** The colour of the thin frame around a snippet's photo. */
        val borderColor = VKThemeHelper.resolveColor(R.attr.separator_common)

    }

    /**
     * Views cast to a non-null type must exist in every subclass layout. Rating, rating count,
     * button text, fave and menu are optional, and every use of them goes through ?.
     */
    protected val photo = itemView.findView<View>(R.id.image) as FrescoImageView
    private val iconView = itemView.findView<View>(R.id.icon) as ImageView
    val infoContainer = itemView.findView<View>(android.support.design.R.id.info) as ViewGroup
    protected val titleView = itemView.findView<View>(R.id.title) as TextView
    protected val subtitleView = itemView.findView<View>(R.id.subtitle) as TextView
    private val ratingView = itemView.findView<View>(R.id.rating) as RatingView?
    private val ratingCountView = itemView.findView<View>(R.id.rating_count) as TextView?
    private val descriptionView = itemView.findView<View>(R.id.description) as TextView
    protected val buttonText = itemView.findView<View>(R.id.button_text) as TextView?
    protected val faveButton: View? = itemView.findView<View>(R.id.fave_button)
    protected val menuButton = itemView.findView<View>(R.id.menuButton) as ImageView?
    private var clickListener: PostDisplayItemsAdapter.PostDisplayItemsListener? = null

    /**
     * The item view, the button text and the fave button share onClick, which tells them apart by
     * view identity.
     */
    init {

        // Views

        itemView.setOnClickListener(this)
        buttonText?.setOnClickListener(this)
        faveButton?.setOnClickListener(this)
        // item is read at tap time, so the action always refers to the entry that is currently
        // bound.
        menuButton?.setOnClickListener { clickListener?.onEntryAction(menuButton, item as NewsEntry) }

        photo.scaleType = ScaleType.CENTER_CROP
    }

    /**
     * Fave is hidden for entries that are already FaveEntry, for promo posts and for Posts whose
     * isCopy() is true. An entry that is not a Post counts as not a copy.
     */
    protected fun canShowFave(): Boolean {
        val entry = item as NewsEntry
        val copyPost = (entry as? Post)?.isCopy() ?: false
        return entry !is FaveEntry && entry !is PromoPost && !copyPost
    }

    /**
     * The activated state is written only for a SnippetAttachment; for any other attachment the
     * button keeps its previous state.
     */
    private fun updateFaveState() {
        if (canShowFave()) {
            faveButton?.visibility = View.VISIBLE
            val att = attachment
            if (att is SnippetAttachment) {
                faveButton?.isActivated = att.isFave
            }
        } else {
            faveButton?.visibility = View.GONE
        }
    }

    private fun isFaveEntry() = item is FaveEntry

    fun getPhotoView() = photo

    /**
     * Text and rating are filled only for a SnippetAttachment; otherwise the recycled views keep
     * the values from an earlier bind. The fave and menu state are refreshed in every case.
     */
    override fun bind(entry: NewsEntry) {
        val attachment = attachment

        if (attachment is SnippetAttachment) {
            titleView.text = attachment.title
            subtitleView.text = attachment.caption
            descriptionView.text = attachment.description

            // A null or empty button text hides the button.
            if (TextUtils.isEmpty(attachment.buttonText)) {
                buttonText?.visibility = View.GONE
            } else {
                buttonText?.visibility = View.VISIBLE
                buttonText?.text = attachment.buttonText
            }
            iconView.visibility = if (attachment.articleMeta != null) View.VISIBLE else View.GONE

            // A rating of zero or less hides both the stars and the review count.
            if (attachment.rating > 0) {
                ratingView?.visibility = View.VISIBLE
                ratingView?.rating = attachment.rating
                ratingCountView?.visibility = View.VISIBLE
                ratingCountView?.text = "(${formatCount(attachment.reviewCount)})"
            } else {
                ratingView?.visibility = View.GONE
                ratingCountView?.visibility = View.GONE
            }
        }
        updateFaveState()

        // The menu is shown only for FaveEntry items, which are exactly the entries whose fave
        // button canShowFave hides.
        menuButton?.setVisibleOrGone(isFaveEntry())
    }

    /**
     * The bounds are strict. 25,000,000 becomes "25.00 M", 15,500 becomes "15 K" because integer
     * division truncates, 5,000,000 becomes "5000 K", and 10,000 stays "10000". format uses the
     * default locale, so the decimal separator may be a comma.
     */
    private fun formatCount(number: Int): String {
        return when {
            number > 10000000 -> "%.02f M".format(number.toFloat() / 1000000)
            number > 10000 -> (number / 1000).toString() + " K"
            else -> number.toString()
        }
    }

    fun setClickListener(clickListener: PostDisplayItemsAdapter.PostDisplayItemsListener?) {
        this.clickListener = clickListener
    }

    override fun onClick(view: View?) {
        // Repeated taps in quick succession are dropped.
        if (isFastClick()) return

        // The bound attachment is expected to be a SnippetAttachment here; this cast has no type
        // check.
        val snippet = attachment as SnippetAttachment

        // The order matters. Any tap other than the fave button, including a tap on the button
        // text, opens the article whenever article or articleMeta is present.
        if (view === faveButton) {
            toggleFave(snippet)
        } else if (snippet.article != null) {
            ArticleFragment.open(parent.context, snippet.article!!, snippet)
        } else if (snippet.articleMeta != null) {
            // Only metadata is present, so the article is built from the snippet with toArticle.
            ArticleFragment.open(parent.context, snippet.toArticle(), snippet)
        } else if (view === buttonText) {
            handleAttachmentClick(snippet)
        } else {
            postInteract?.setLink(snippet.link.url)?.track(PostInteract.Type.snippet_action)
            LinkUtils.openLink(parent.context, snippet.link.url, snippet.referrer, snippet.link.params)
        }
    }

    private fun handleAttachmentClick(item: SnippetAttachment) {
        // previewPage is split on "_": "-123_456" gives owner -123 and page 456, and any extra
        // parts are ignored. Fewer than two parts only logs an error, and a part that is not
        // numeric makes toInt throw NumberFormatException.
        if (!item.previewPage.isNullOrEmpty()) {
            val args = item.previewPage.split(Regex("_"))
            if (args.size >= 2) {
                WikiViewFragment.Builder()
                        .setOwnerId(args[0].toInt())
                        .setPageId(args[1].toInt())
                        .setTitle(item.pageTitle)
                        .setPreview(true)
                        .go(parent.context)
            } else L.e("item.previewPage.split('_').size < 2", item.previewPage)
        } else {
            // The tap is tracked before dispatch. Ad data takes precedence over buttonUrl, and if
            // neither is set only the tracking happens.
            postInteract?.setLink(item.link.url)?.track(PostInteract.Type.snippet_button_action)
            if (item.adData != null) {
                AdsUtil.handleClick(parent.context, item.adData, postInteract)
            } else if (!TextUtils.isEmpty(item.buttonUrl)) {
                LinkUtils.openLink(parent.context, item.buttonUrl, item.referrer, item.link.params)
            }
        }
    }

    private fun toggleFave(attachment: SnippetAttachment) {
        // trackCode is null when the item is not Likable.
        val trackCode = (item as? Likable)?.trackCode

        FaveController.toggleFave(parent.context, attachment, FaveMetaInfo(ref = ref, trackCode = trackCode), { isFave, faveAtt ->
            if (faveAtt == this.attachment) {
                faveButton?.isActivated = isFave
            }
        }, { updateFaveState() })
    }

}
