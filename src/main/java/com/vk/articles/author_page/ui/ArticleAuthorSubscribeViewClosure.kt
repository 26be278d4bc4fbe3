/*
 * A click handler for the subscribe button that routes each tap by the view's current subscribed
 * flag.
 */
package com.vk.articles.author_page.ui

import android.view.View

/** The button of the author's page: subscribes at once, or, when subscribed, offers to unsubscribe. */
internal class ArticleAuthorSubscribeViewClosure(private val view: ArticleAuthorSubscribeView) : (View) -> Unit {
    override fun invoke(v: View) {
        // toggleSubscription may be null. In that case a tap while unsubscribed does nothing.
        if (view.subscribed) view.showUnsubscribeMenu() else view.toggleSubscription?.invoke()
    }
}
