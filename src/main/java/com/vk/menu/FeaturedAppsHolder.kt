/*
 * Recycler row that shows featured applications in a StackedAppsView; each bind replaces the
 * view's list, which reloads its icons.
 */
package com.vk.menu

import android.view.ViewGroup
import com.vk.extensions.ViewExt
import com.dalsaza.lite.data.ApiApplication
import com.dalsaza.lite.ui.holder.RecyclerHolder

class FeaturedAppsHolder(private val outer: MenuFragment.AppsAdapter, group: ViewGroup) : RecyclerHolder<List<ApiApplication>>(2131493450, group) {

    private val appsView: StackedAppsView

    init {
        // The row layout must contain featured_apps_view; it is looked up once here.
        appsView = ViewExt.find(itemView, R.id.featured_apps_view)

        ViewExt.onClick(itemView) { }
    }

    override fun bind(items: List<ApiApplication>) {
        appsView.apps = items
    }
}
