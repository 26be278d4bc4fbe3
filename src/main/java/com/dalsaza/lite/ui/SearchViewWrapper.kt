package com.dalsaza.lite.ui

import android.app.Activity
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.dalsaza.lite.R

/** A search field in a screen's menu: what is typed and submitted goes to [listener]; opening and closing it to the mode listener. */
class SearchViewWrapper(activity: Activity, private val listener: SearchListener) {
    interface SearchListener {
        fun onQuerySubmit(query: String)
        fun onQueryChange(query: String)
        fun onQueryConfirm(query: String)
    }

    interface OnSearchModeChangeListener {
        fun onSearchModeChanged(open: Boolean)
    }

    private val searchView = SearchView(activity)
    private var item: MenuItem? = null
    private var modeListener: OnSearchModeChangeListener? = null

    init {
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                listener.onQuerySubmit(query)
                listener.onQueryConfirm(query)
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                listener.onQueryChange(query)
                return true
            }
        })
    }

    fun getQuery(): String = searchView.query.toString()

    fun setupMenu(menu: Menu, inflater: MenuInflater) {
        item = menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.search).apply {
            actionView = searchView
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    modeListener?.onSearchModeChanged(true)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    searchView.setQuery("", false)
                    modeListener?.onSearchModeChanged(false)
                    return true
                }
            })
        }
    }

    fun setExpanded(expanded: Boolean) {
        if (expanded) item?.expandActionView() else item?.collapseActionView()
    }

    fun setOnSearchModeChangeListener(listener: OnSearchModeChangeListener) {
        modeListener = listener
    }
}
