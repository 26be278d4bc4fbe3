/*
 * Compound view with a title and one action button for an author's article page, inflated from a
 * layout in init. updateState stores the subscription flag and restyles the title and button for
 * four cases: subscribed or not, and the user's own page or another user's. Button clicks go to a
 * separate closure that holds this view. showUnsubscribeMenu offers a single unsubscribe action,
 * which calls toggleSubscription if it is set.
 */
package com.vk.articles.author_page.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.clearDrawables
import com.vk.core.extensions.setEndDrawable
import com.vk.core.extensions.setTextColorRes
import com.vk.core.util.DrawableUtils
import com.vk.core.util.Screen
import com.vk.extensions.ViewExt
import com.dalsaza.lite.R

class ArticleAuthorSubscribeView
    constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val actionButton: TextView
    // Holds the value from the last updateState call and stays false until the first call.
    internal var subscribed: Boolean = false

    var toggleSubscription: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.articles_author_page_header, this)
        orientation = VERTICAL
        // Both lookups are cast directly, so the inflated layout must contain TextViews with these
        // ids or construction fails.
        titleView = findViewById(R.id.title) as TextView
        actionButton = findViewById(R.id.button) as TextView
        ViewExt.setOnClick(actionButton, ArticleAuthorSubscribeViewClosure(this))
    }

    internal fun showUnsubscribeMenu() {
        // The popup closes once the action is chosen. The lambda reads toggleSubscription when it
        // is tapped, so a callback assigned later still takes effect.
        ActionsPopup.Builder(actionButton, hideOnActionSelected = true).addAction(context.getString(R.string.profile_unsubscribe), onClick = { toggleSubscription?.invoke() }).show(true)
    }

    // The title depends only on isAuthor, and subscribed chooses the button's label, colors,
    // background and icon. For example, (false, true) gives the user-page title with the
    // subscribed label and a white check icon.
    fun updateState(isAuthor: Boolean, subscribed: Boolean) {
        this.subscribed = subscribed
        if (subscribed) {
            titleView.setText(if (isAuthor) R.string.articles_empty_page_title_own_page else R.string.articles_empty_page_title_user_page)
            actionButton.setText(R.string.articles_subscribed)
            actionButton.setTextColorRes(R.color.white)
            actionButton.setBackgroundResource(R.drawable.bg_subscription_unsubscribe)
            actionButton.setEndDrawable(DrawableUtils.getTintedDrawable(context, R.drawable.ic_check_16, R.color.white))
            ViewExt.updatePadding(this, right = Screen.dp(13))
        } else {
            titleView.setText(if (isAuthor) R.string.articles_empty_page_title_own_page else R.string.articles_empty_page_title_user_page)
            actionButton.setText(if (isAuthor) R.string.articles_empty_page_button_own_page else R.string.articles_empty_page_button_user_page)
            actionButton.setTextColorRes(R.color.accent_blue)
            actionButton.setBackgroundResource(R.drawable.bg_subscription_subscribe)
            actionButton.clearDrawables()
            ViewExt.updatePadding(actionButton, right = Screen.dp(16))
        }
    }
}
