/*
 * Wraps one of two search inputs, chosen by the constructor. The Listener form builds an EditText
 * at once and reports focus, every text change and any editor action to the listener. The
 * SearchListener form builds an appcompat SearchView, which setupMenu places as the collapsible
 * action view of a new menu item. Both inputs are lazy, so an input that a form never touches is
 * not created; getQuery, though, builds the SearchView when needed. setExpanded and the mode
 * listener act only after setupMenu has added the item.
 */
package com.dalsaza.lite.ui

import android.app.Activity
import android.content.Context
import android.support.v7.widget.SearchView
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.dalsaza.lite.R

/**
 * A search field. Made with a [Listener], it is a field of its own ([view]): it tells when a search starts (the field
 * takes focus), each change of the query, and its submission. Made with a [SearchListener], it is a search item in a
 * screen's menu: what is typed and submitted goes to that listener; opening and closing it to the mode listener.
 */
class SearchViewWrapper private constructor(private val context: Context, private val listener: Listener?, private val searchListener: SearchListener?) {
    /**
     * Only listener is set, so the first init block sets up the text field and the second one does
     * nothing.
     */
    constructor(context: Context, listener: Listener) : this(context, listener, null)

    /**
     * The activity serves as the context for the SearchView.
     */
    constructor(activity: Activity, listener: SearchListener) : this(activity, null, listener)

    interface Listener {
        fun onQueryStarted(searchString: String?)
        fun onQueryChanged(searchString: String?)
        fun onQuerySubmitted(searchString: String?)
    }

    /**
     * Lazy, so in the SearchListener form the field is built only if a caller reads it.
     */
    val view by lazy { EditText(context) }

    init {
        if (listener != null) initView()
    }

    private fun initView() {
        view.setHint(R.string.search_hint)
        view.setSingleLine()
        view.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Fires when the field gains focus, with whatever text it holds then, which may be empty.
        view.setOnFocusChangeListener { _, focused -> if (focused) listener!!.onQueryStarted(view.text.toString()) }
        view.addTextChangedListener(object : TextWatcher {
            // Called after every change, including changes made by setText.
            override fun afterTextChanged(s: Editable) = listener!!.onQueryChanged(s.toString())
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // The action id isn't checked, so any editor action submits the current text. Returning
        // true consumes the action.
        view.setOnEditorActionListener { _, _, _ ->
            listener!!.onQuerySubmitted(view.text.toString())
            true
        }
    }

    interface SearchListener {
        fun onQuerySubmit(query: String)
        fun onQueryChange(query: String)
        fun onQueryConfirm(query: String)
    }

    interface OnSearchModeChangeListener {
        fun onSearchModeChanged(open: Boolean)
    }

    private val searchView by lazy { SearchView(context) }
    private var item: MenuItem? = null
    private var modeListener: OnSearchModeChangeListener? = null

    init {
        if (searchListener != null) searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // One submission is reported twice, first as onQuerySubmit and then as
                // onQueryConfirm, both with the same text.
                searchListener!!.onQuerySubmit(query)
                searchListener!!.onQueryConfirm(query)
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                searchListener!!.onQueryChange(query)
                // Returning true marks the change as handled by the listener.
                return true
            }
        })
    }

    fun getQuery(): String = searchView.query.toString()

    fun setupMenu(menu: Menu, inflater: MenuInflater) {
        // Each call adds another item with the action_search id to the given menu, and item keeps
        // only the latest one.
        item = menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.search).apply {
            actionView = searchView
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    modeListener?.onSearchModeChanged(true)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // The query is emptied on close without a submit; the SearchView reports the
                    // change, so onQueryChange gets the empty text before the mode listener hears
                    // false.
                    searchView.setQuery("", false)
                    modeListener?.onSearchModeChanged(false)
                    return true
                }
            })
        }
    }

    fun setExpanded(expanded: Boolean) {
        // Does nothing before setupMenu. Expanding or collapsing reaches the mode listener through
        // the expand listener.
        if (expanded) item?.expandActionView() else item?.collapseActionView()
    }

    fun setOnSearchModeChangeListener(listener: OnSearchModeChangeListener) {
        // Only one mode listener is kept, and a later call replaces it.
        modeListener = listener
    }
}
