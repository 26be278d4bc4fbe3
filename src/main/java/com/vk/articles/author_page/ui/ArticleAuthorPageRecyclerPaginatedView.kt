/*
 * Paginated list view for an author's article page that adds a subscribe panel to the base empty,
 * error, loading and content states. The panel is built and added in initView and starts hidden.
 * Every show* override here hides it before handing off to the parent. setSubscribeState is the
 * only method that does not hide it: it passes the panel with the other state views to
 * setViewsVisibility and then fills it in. The header, the error view and the panel all use
 * createLayoutParams, so they share one placement at the top.
 */
package com.vk.articles.author_page.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vk.extensions.ViewExt
import com.vk.lists.AbstractErrorView
import com.vk.lists.DefaultErrorView
import com.vk.lists.ErrorViewConfiguration
import com.vk.lists.RecyclerPaginatedView
import com.dalsaza.lite.R

class ArticleAuthorPageRecyclerPaginatedView @kotlin.jvm.JvmOverloads
constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerPaginatedView(context, attrs, defStyleAttr) {

    companion object {

        /**
         * Converted from 48 dp once, when the companion object loads, and then reused for every
         * view built here.
         */
        private val topMarginPx = Screen.dp(48)
    }

    // Assigned in initView. Reading it before then, including through the toggleSubscription
    // setter, throws.
    private lateinit var subscribeView: ArticleAuthorSubscribeView

    // The setter keeps this copy and also forwards the callback to the panel, which runs it from
    // its unsubscribe menu.
    var toggleSubscription: (() -> Unit)? = null
        set(value) {
            subscribeView.toggleSubscription = value
            field = value
        }

    override fun createHeaderView(context: Context?, attrs: AttributeSet?): View {
        return LayoutInflater.from(context).inflate(R.layout.articles_author_page_error_placeholder, this, false).apply {
            layoutParams = createLayoutParams()
        }
    }

    override fun createErrorView(context: Context?, attrs: AttributeSet?): AbstractErrorView {
        return DefaultErrorView(context).apply {
            setMessageColor(R.color.gray_alpha42)
            layoutParams = createLayoutParams()
        }
    }

    override fun initView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        // The base setup runs first, so the panel is added after the parent's own views.
        super.initView(context, attrs, defStyleAttr)
        subscribeView = ArticleAuthorSubscribeView(context).apply {
            layoutParams = createLayoutParams()
            // Hidden until setSubscribeState is called.
            ViewExt.hide(this)
        }
        addView(subscribeView)
    }

    override fun showEmpty() {
        ViewExt.hide(subscribeView)
        super.showEmpty()
    }

    override fun showError(th: Throwable?, errorViewConfiguration: ErrorViewConfiguration?) {
        ViewExt.hide(subscribeView)
        super.showError(th, errorViewConfiguration)
    }

    override fun showLoading() {
        ViewExt.hide(subscribeView)
        super.showLoading()
    }

    override fun showList() {
        ViewExt.hide(subscribeView)
        super.showList()
    }

    override fun showFooterLoading() {
        ViewExt.hide(subscribeView)
        super.showFooterLoading()
    }

    override fun showFooterError() {
        ViewExt.hide(subscribeView)
        super.showFooterError()
    }

    override fun showFooterEmpty() {
        ViewExt.hide(subscribeView)
        super.showFooterEmpty()
    }

    fun setSubscribeState(isAuthor: Boolean, isSubscribed: Boolean) {
        // The panel goes to setViewsVisibility in the same call as the base state views, so they
        // are switched as one group before the panel's text changes.
        setViewsVisibility(1, subscribeView, emptyView, errorView, loadingView, contentView)
        subscribeView.updateState(isAuthor, isSubscribed)
    }

    // Used for the header, the error view and the panel. Each wraps its content, is centered
    // horizontally at the top, and is pushed down by topMarginPx; for example, 48 dp is 96 px at
    // density 2.
    override fun createLayoutParams(): ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL).apply {
            topMargin = topMarginPx
        }
    }
}
