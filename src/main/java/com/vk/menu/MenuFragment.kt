/*
 * Builds a vertical column of two lists, apps above sections, and fills each from its own request
 * once the view exists. The apps request runs once per view. The sections request runs at start
 * and again on every counter update, and each new request cancels the one still pending. A_
 * disposes all three subscriptions, so no answer reaches the adapters after that.
 */
package com.vk.menu

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.data.ApiApplication
import com.dalsaza.lite.data.Games
import com.dalsaza.lite.fragments.groups.GroupsCatalogFragment
import com.vk.api.m.AccountGetMenu
import com.vk.api.m.AppsGetFromMenu
import com.vk.core.fragments.BaseFragment
import com.vk.dto.menu.MenuInfo
import com.vk.fave.fragments.FaveTabFragment
import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.dalsaza.lite.MenuCounterUpdater
import com.vk.navigation.Navigator
import com.vk.profile.ui.BaseProfileFragment
import com.dalsaza.lite.auth.VKAccountManager
import com.vk.webapp.VkUiFragment
import io.reactivex.disposables.Disposable

/**
 * The side menu: the apps of the menu (apps.getFromMenu) as a stack of icons on top, then the user's sections as
 * account.getMenu gives them, each marked when it holds something new since the menu was last asked; a tap opens the section.
 */
class MenuFragment : BaseFragment() {

    /**
     * Both adapters live as long as the fragment, so a rebuilt view is attached to the same data.
     */
    private val adapter = MenuAdapter()
    private val appsAdapter = AppsAdapter()
    /**
     * Held so loadMenu can cancel an answer still pending before it asks again.
     */
    private var request: Disposable? = null
    private var appsRequest: Disposable? = null
    private var counters: Disposable? = null

    /**
     * The ids let the framework save and restore each list's state separately.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val apps = RecyclerView(inflater.context)
        apps.id = R.id.menu_apps
        apps.layoutManager = LinearLayoutManager(inflater.context)
        apps.adapter = appsAdapter
        val list = RecyclerView(inflater.context)
        list.id = R.id.menu_list
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        val column = LinearLayout(inflater.context)
        column.orientation = LinearLayout.VERTICAL
        column.addView(apps)
        column.addView(list)
        return column
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Errors go only to ErrorLogger; the apps row then keeps what it had, which is nothing at
        // first.
        appsRequest = AppsGetFromMenu().toUiObservable().subscribe({ appsAdapter.setApps(it) }, ErrorLogger)
        loadMenu()
        // The counters changed (e.g. the friend requests were seen): the sections are asked for again.
        counters = MenuCounterUpdater.updates.subscribe { loadMenu() }
    }

    private fun loadMenu() {
        // Without this, an older answer arriving after a newer one would overwrite the fresher
        // sections.
        request?.dispose()
        request = AccountGetMenu().toUiObservable().subscribe({ adapter.setItems(it.items) }, ErrorLogger)
    }

    /**
     * Disposes all three before calling the base, so no late answer or counter update reaches the
     * adapters afterwards.
     */
    override fun A_() {
        appsRequest?.dispose()
        request?.dispose()
        counters?.dispose()
        super.A_()
    }

    /** The featured apps row: one row of stacked icons while the menu has apps, none without. */
    class AppsAdapter : RecyclerView.Adapter<FeaturedAppsHolder>() {
        /**
         * Starts empty, so the row is absent until the first answer.
         */
        private var apps: List<ApiApplication> = emptyList()

        fun setApps(apps: List<ApiApplication>) {
            this.apps = apps
            notifyDataSetChanged()
        }

        /**
         * All apps share the single row at position 0.
         */
        override fun getItemCount() = if (apps.isEmpty()) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FeaturedAppsHolder(this, parent)

        override fun onBindViewHolder(holder: FeaturedAppsHolder, position: Int) {
            // The loop below pairs the stack's child i with app i, so it relies on bindData having
            // added one child per app in the same order.
            holder.bindData(apps)
            // A tap on an app's icon opens the app.
            val stack = holder.itemView.findViewById<ViewGroup>(R.id.featured_apps_view)
            apps.forEachIndexed { i, app -> stack.getChildAt(i).setOnClickListener { VkUiFragment.Builder(app.webviewUrl).open(it.context) } }
        }
    }

    /**
     * One row per MenuInfo, in the order account.getMenu returned.
     */
    private class MenuAdapter : RecyclerView.Adapter<MenuItemHolder>() {
        private var items: List<MenuInfo> = emptyList()

        fun setItems(items: List<MenuInfo>) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        /**
         * attachToRoot is false because the RecyclerView adds the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                MenuItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.menu_item_row, parent, false))

        override fun onBindViewHolder(holder: MenuItemHolder, position: Int) = holder.bind(items[position])
    }

    private class MenuItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.menu_item_title)
        private val badge: View = view.findViewById(R.id.menu_item_new)

        /**
         * Rebinding a recycled row resets the title, the badge and the click target, so nothing
         * carries over from the previous item.
         */
        fun bind(item: MenuInfo) {
            title.text = item.key
            badge.visibility = if (item.new) View.VISIBLE else View.GONE
            // Keys other than profile, fave, friends, groups and games open nothing.
            itemView.setOnClickListener { openSection(it.context, item.key) }
        }

        /** Opens the screen of the menu's section [key]. */
        private fun openSection(context: Context, key: String) = when (key) {
            "profile" -> BaseProfileFragment.Builder(VKAccountManager.getCurrent().uid).open(context)
            "fave" -> Navigator(FaveTabFragment::class.java).open(context)
            "friends" -> FriendsRecommendationsFragment.FriendsRecommendationsNavigator().open(context)
            "groups" -> GroupsCatalogFragment.Builder(VKAccountManager.getCurrent().uid).open(context)
            "games" -> Games.open(context)
            else -> false
        }
    }
}
