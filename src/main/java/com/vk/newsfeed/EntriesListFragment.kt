/*
 * Builds a feed list screen around one presenter, which onCreate makes and which both the bus
 * subscription and the view use. onCreateView wraps the presenter's displayItems in a new adapter
 * and forwards list scrolling to it. When the presenter is also a page loader, onCreateView binds
 * a pagination helper to the list. onDestroyView drops the view and adapter, so both are null
 * between views. The bus subscription lives from onCreate to onDestroy, across view recreations,
 * and keeps changing the presenter even while no view exists.
 */
package com.vk.newsfeed

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalsaza.lite.ui.CardItemDecorator
import com.vk.core.util.Screen
import com.dalsaza.lite.R
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.ActivityLauncherFactory
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vk.newsfeed.controllers.NewsfeedController
import io.reactivex.disposables.Disposable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.common.Attachment
import com.vk.newsfeed.presenters.AttachmentNotificationListener
import com.vk.newsfeed.presenters.EntriesListPresenter

/**
 * A screen with a list of feed entries: the presenter that [createPresenter] makes keeps the entries and their rows,
 * which the feed's adapter (PostDisplayItemsAdapter) shows; the paginated view of [createView] shows them and, when
 * the presenter loads pages, asks it for the next one as the list scrolls to its end. An entry's menu offers to hide it.
 */
abstract class EntriesListFragment<P : EntriesListPresenter> : Fragment(), PostDisplayItemsAdapter.PostDisplayItemsListener {

    /**
     * Set only in onCreate. Reading it earlier throws, so a subclass must not touch it in its
     * constructor.
     */
    lateinit var presenter: P
        /**
         * Renames the JVM getter to presenter(), so it does not clash with the explicit
         * getPresenter() below.
         */
        @JvmName("presenter") get
        private set

    fun getPresenter(): P = presenter

    /**
     * Null before onCreateView and after onDestroyView. Also null when the created view has no
     * list with the id paginated_view.
     */
    var paginatedView: RecyclerPaginatedView? = null
        private set

    val recyclerPaginatedView: RecyclerPaginatedView?
        get() = paginatedView

    /**
     * Made anew for each view, and null whenever paginatedView is null.
     */
    var adapter: PostDisplayItemsAdapter? = null
        private set

    abstract fun createPresenter(): P

    /** Draws the rows as cards, if the screen wants it: made for the list, and whether the screen is a tablet's. */
    open val itemDecorator: ((RecyclerView, Boolean) -> CardItemDecorator)?
        get() = null

    /** The screen's view: a paginated list, or a layout holding one with the id paginated_view. */
    open fun createView(inflater: LayoutInflater, container: ViewGroup?): View = RecyclerPaginatedView(inflater.context)

    private var events: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made before subscribing, because the handler calls it. There is one presenter per
        // fragment instance, and it is kept across view recreations.
        presenter = createPresenter()
        // An entry that left the feed (event 101 of the feed's bus) leaves this list too; an attachment added to an
        // entry or removed (120, 121) changes its rows.
        val attachments = AttachmentNotificationListener(presenter)
        // The bus is a PublishSubject, so only events posted after this point arrive. The handler
        // ignores every other code, such as 100.
        events = NewsfeedController.getEventBus().events().subscribe { (code, obj) ->
            when (code) {
                101 -> presenter.removeEntry(obj as NewsEntry)
                // The extra argument passed on is always 0 here.
                120, 121 -> attachments.onNotification(code, 0, obj as Attachment)
            }
        }
    }

    override fun onDestroy() {
        // Stops bus events from reaching the presenter once the fragment is gone.
        events?.dispose()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = createView(inflater, container)
        // A createView result that is itself the list is used as is. Otherwise the list is looked
        // up by paginated_view, and a layout without one gets no adapter or pagination.
        val list = view as? RecyclerPaginatedView ?: view.findViewById(R.id.paginated_view)
        paginatedView = list
        if (list != null) {
            // Built over the presenter's displayItems, which is why the presenter must already
            // exist from onCreate.
            val adapter = PostDisplayItemsAdapter(presenter.displayItems)
            adapter.activityLauncher = ActivityLauncherFactory.create(this)
            // Registers this fragment as the adapter's listener for row callbacks such as
            // onEntryAction.
            adapter.setHolderListener(this)
            this.adapter = adapter
            list.setAdapter(adapter)
            // Each view makes a new RecyclerView, so this listener is added once per list and does
            // not stack up.
            list.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = adapter.onScrollStateChanged(newState)

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = adapter.dispatchPosterScroll(dx, dy)
            })
            // The factory gets the list and the tablet flag, so a subclass can decorate
            // differently on tablets. A null factory adds no decoration.
            itemDecorator?.let { list.recyclerView.addItemDecoration(it(list.recyclerView, Screen.isTablet(inflater.context))) }
            // A presenter that is not a page loader gets no pagination helper, so the list never
            // asks it for pages.
            val loader = presenter as? PaginationHelper.PageLoader<*>
            if (loader != null) {
                // Each onCreateView builds a new helper bound to the current list, replacing the
                // previous view's helper.
                presenter.paginationHelper = PaginationHelper.builder(loader)
                    .setDataInfoProvider(list.dataInfoProvider)
                    .buildAndBindDelegate(list)
            }
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reaches the adapter only while a view exists. A result that arrives with no view reaches
        // the fragment alone.
        adapter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // Dropping both references stops the fragment holding the destroyed view tree. The
        // presenter and its data stay.
        paginatedView = null
        adapter = null
        super.onDestroyView()
    }

    /** The menu of an entry: hide it from this list. */
    override fun onEntryAction(sender: View, e: NewsEntry) {
        // The popup is anchored to the tapped view. Its single item removes the entry from this
        // presenter only, the same thing bus event 101 does.
        val menu = PopupMenu(sender.context, sender)
        menu.menu.add(R.string.entry_hide).setOnMenuItemClickListener {
            presenter.removeEntry(e)
            true
        }
        menu.show()
    }
}
