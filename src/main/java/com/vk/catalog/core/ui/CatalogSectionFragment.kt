/*
 * Chooses a presenter for a catalog section during onCreate, builds the list view around it in
 * onCreateView and saves the loaded section in onSaveInstanceState. onCreate tries three sources
 * in order: a subclass presenter built from restored state, a section supplied by a parent
 * SectionProvider for the SECTION_ID argument, or a CatalogLoadSectionPresenter wrapping
 * loadSection for OWNER_ID. onCreateView then inflates the layout, wires the toolbar and binds the
 * presenter to a subclass list helper, which onDestroyView releases.
 */
package com.vk.catalog.core.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog.core.CatalogContract.CatalogListPresenter
import com.vk.catalog.core.CatalogContract.CatalogListView
import com.vk.catalog.core.CatalogContract.SectionProvider
import com.vk.catalog.core.R
import com.vk.catalog.core.presenter.CatalogLoadSectionPresenter
import com.vk.catalog.core.util.CatalogStateCache
import com.vk.core.util.AppStateCache
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigatorKeys
import io.reactivex.Observable

abstract class CatalogSectionFragment : CatalogBaseFragment<CatalogListPresenter>()
{
    /**
     * Set only in onCreateView, and only when the layout contains R.id.paginated_list; null before
     * that.
     */
    private var listHelper: CatalogListView? = null
    /**
     * Stays null when the inflated layout has no R.id.toolbar.
     */
    private var toolbar: Toolbar? = null

    fun getListHelper(): CatalogListView?
    {
        return listHelper
    }

    protected fun getToolbar(): Toolbar?
    {
        return toolbar
    }

    override fun onDestroyView()
    {
        listHelper?.release()
        super.onDestroyView()
    }

    /**
     * Receives the list found in the layout and the presenter chosen in onCreate, which may be
     * null.
     */
    abstract fun createListHelper(list: RecyclerPaginatedView, presenter: CatalogListPresenter?): CatalogListView
    /**
     * A non-null result makes onCreate skip the argument lookup; customState is the cache restored
     * under SECTION_STATE_KEY, or null on first creation.
     */
    abstract fun createPresenter(customState: CatalogStateCache?): CatalogListPresenter?
    abstract fun loadSection(sectionTypes: String): Observable<CatalogListPresenter>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Only a recreated fragment has saved state to restore; it is what onSaveInstanceState
        // stored.
        val customState = if (savedInstanceState == null)
        {
            null
        }
        else
        {
            AppStateCache.restore(savedInstanceState, SECTION_STATE_KEY, CatalogStateCache::class.java)
        }

        val presenter = createPresenter(customState)

        // Without arguments, or when they hold neither SECTION_ID nor a non-zero OWNER_ID, no
        // presenter is set here.
        if(presenter == null)
        {
            val fargs = arguments

            if(fargs != null)
            {
                // catalog section type

                val sectionTypes = fargs.getString(NavigatorKeys.SECTION_ID)

                if(sectionTypes != null)
                {
                    // запрашиваем секцию у родительского фрагмента

                    val sectionProvider = parentFragment as? SectionProvider
                    // When the parent fragment is not a SectionProvider, p is null and null is
                    // passed on.
                    val p = sectionProvider?.provideSection(sectionTypes)
                    _setPresenter(p)
                }
                else
                {
                    // загружаем секцию владельца

                    val owner = fargs.getInt(NavigatorKeys.OWNER_ID)

                    // getInt returns 0 when OWNER_ID is missing, so 0 means no owner section.
                    if(owner != 0)
                    {
                        // The key is the id appended to "owner", e.g. owner 42 gives "owner42".
                        val sectionTypes = "owner$owner"
                        val p = CatalogLoadSectionPresenter(loadSection(sectionTypes))
                        _setPresenter(p)
                    }
                }
            }
        }
        else
        {
            // custom presenter
            _setPresenter(presenter)
        }
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        // Only the section held by a CatalogLoadSectionPresenter's delegate is saved; other
        // presenters save nothing, so createPresenter later gets null.
        var p = presenter
        if(p is CatalogLoadSectionPresenter)
        {
            p = p.delegate
            if(p != null)
            {
                val section = p.section
                if(section != null)
                {
                    val cs = CatalogStateCache(section)
                    AppStateCache.save(outState, SECTION_STATE_KEY, cs)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        // getInt falls back to the default layout when LAYOUT_ID is absent; layoutId is null only
        // when there are no arguments.
        val fargs = arguments

        // catalog section fragment layout
        var layoutId = fargs?.getInt(NavigatorKeys.LAYOUT_ID, R.layout.catalog_section_fragment)

        if(layoutId == null)
        {
            layoutId = R.layout.catalog_section_fragment
        }

        val v = inflater.inflate(layoutId, container, false)

        var tb = v.findViewById<Toolbar>(R.id.toolbar)

        if (tb != null)
        {
            // toolbar

            tb.navigationIcon = ContextCompat.getDrawable(tb.context, R.drawable.ic_back_24)
            tb.setNavigationContentDescription(R.string.accessibility_toolbar_back)
            // The back icon closes this screen.
            tb.setNavigationOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    finish()
                }
            })
            // Tapping the toolbar itself is forwarded to the list helper, and is ignored when no
            // helper was created.
            tb.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    val list = getListHelper() ?: return
                    list.onToolbarClick()
                }
            })
        }

        toolbar = tb

        val llist = v.findViewById<RecyclerPaginatedView>(R.id.paginated_list)
        // Stored in the base-class field; read back because that property may be null when the
        // layout lacks the list.
        paginatedView = llist

        val list = paginatedView

        if (list != null)
        {
            val rlist = list.recyclerView
            // Lets the RecyclerView take focus only when no child wants it.
            rlist.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS)

            // helper

            listHelper = createListHelper(list, presenter)
        }

        // The presenter receives null here when the layout had no paginated list.
        presenter?.setView(listHelper)

        return v
    }

    companion object
    {
        // The same key is used for saving and restoring, so both sides must agree on it.
        private val SECTION_STATE_KEY = CatalogSectionFragment::class.java.name + "_section_state"
    }
}
