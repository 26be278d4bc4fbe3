/*
 * Shows an article's page in a plain WebView. open packs the article's url and title into the
 * arguments and navigates here, and onCreateView reads them back.
 */
package com.vk.articles

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.dalsaza.lite.attachments.SnippetAttachment
import com.vk.core.fragments.BaseFragment
import com.vk.dto.articles.Article
import com.vk.navigation.Navigator

/** Reads an article: its page, in the app. */
class ArticleFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = WebView(inflater.context)
        // The title argument becomes the host activity's title. Without a url argument the WebView
        // stays blank.
        activity?.title = arguments?.getString("title")
        arguments?.getString("url")?.let { web.loadUrl(it) }
        return web
    }

    companion object {
        /** Opens [article] (from the link [snippet] when it comes from a post). */
        @JvmStatic
        fun open(context: Context, article: Article, snippet: SnippetAttachment?) {
            // These keys must match the ones onCreateView reads, and they are the only values
            // passed.
            val args = Bundle()
            args.putString("url", article.url)
            args.putString("title", article.title)
            Navigator(ArticleFragment::class.java, args).open(context)
        }
    }
}
