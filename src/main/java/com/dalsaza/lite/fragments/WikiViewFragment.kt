/*
 * Opens a wiki page in a WebView. The Builder writes the owner id, page id, title and preview flag
 * into the navigation arguments. onCreateView reads them back to set the activity title and load
 * host + "/page<owner>_<page>", adding "?preview=1" only when the flag is set.
 */
package com.dalsaza.lite.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.vk.api.base.ApiConfig
import com.vk.core.fragments.BaseFragment
import com.vk.navigation.Navigator

/** A wiki page of a user or community (or its preview), shown from the app's host. */
class WikiViewFragment : BaseFragment() {

    class Builder : Navigator(WikiViewFragment::class.java) {
        fun setOwnerId(ownerId: Int) = apply { args.putInt("oid", ownerId) }

        fun setPageId(pageId: Int) = apply { args.putInt("pid", pageId) }

        fun setTitle(title: String?) = apply { args.putString("title", title) }

        fun setPreview(preview: Boolean) = apply { args.putBoolean("preview", preview) }

        fun go(context: Context) = open(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments read as an empty bundle, so both ids become 0 and preview is false.
        // For example, owner -5 and page 12 load "/page-5_12".
        val args = arguments ?: Bundle()
        val web = WebView(inflater.context)
        activity?.title = args.getString("title")
        web.loadUrl(ApiConfig.host() + "/page" + args.getInt("oid") + "_" + args.getInt("pid") + if (args.getBoolean("preview")) "?preview=1" else "")
        return web
    }
}
