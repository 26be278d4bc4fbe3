package com.vk.newsfeed

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import com.dalsaza.lite.ui.CardItemDecorator
import com.vk.core.util.Screen
import com.vk.fave.fragments.holders.FaveSmallHolder
import com.vk.fave.fragments.holders.FaveSmallSize
import com.dalsaza.lite.R
import com.dalsaza.lite.ui.items.PostDisplayItem
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.HeaderHolder
import com.vk.newsfeed.holders.InlineWriteBarHolder
import com.vk.newsfeed.holders.PromoButtonHolder
import com.vk.newsfeed.holders.TagConfirmationHolder
import com.vk.newsfeed.holders.TextHolder
import com.vk.newsfeed.holders.attachments.StreetAddressHolder
import com.vk.newsfeed.controllers.NewsfeedController
import io.reactivex.disposables.Disposable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.presenters.EntriesListPresenter

/**
 * A screen with a list of feed entries: the presenter that [createPresenter] makes keeps the entries and their rows;
 * the paginated view of [createView] shows the rows and, when the presenter loads pages, asks it for the next one
 * as the list scrolls to its end.
 */
abstract class EntriesListFragment<P : EntriesListPresenter> : Fragment() {

    lateinit var presenter: P
        @JvmName("presenter") get
        private set

    fun getPresenter(): P = presenter

    var paginatedView: RecyclerPaginatedView? = null
        private set

    val recyclerPaginatedView: RecyclerPaginatedView?
        get() = paginatedView

    abstract fun createPresenter(): P

    /** Draws the rows as cards, if the screen wants it: made for the list, and whether the screen is a tablet's. */
    open val itemDecorator: ((RecyclerView, Boolean) -> CardItemDecorator)?
        get() = null

    /** The screen's view: a paginated list, or a layout holding one with the id paginated_view. */
    open fun createView(inflater: LayoutInflater, container: ViewGroup?): View = RecyclerPaginatedView(inflater.context)

    private var events: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        // An entry that left the feed (event 101 of the feed's bus) leaves this list too.
        events = NewsfeedController.getEventBus().events().filter { it.first == 101 }
            .subscribe { presenter.removeEntry(it.second as NewsEntry) }
    }

    override fun onDestroy() {
        events?.dispose()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = createView(inflater, container)
        val list = view as? RecyclerPaginatedView ?: view.findViewById(R.id.paginated_view)
        paginatedView = list
        if (list != null) {
            list.setAdapter(EntriesAdapter(presenter))
            itemDecorator?.let { list.recyclerView.addItemDecoration(it(list.recyclerView, Screen.isTablet(inflater.context))) }
            val loader = presenter as? PaginationHelper.PageLoader<*>
            if (loader != null) {
                presenter.paginationHelper = PaginationHelper.builder(loader)
                    .setDataInfoProvider(list.dataInfoProvider)
                    .buildAndBindDelegate(list)
            }
        }
        return view
    }

    override fun onDestroyView() {
        paginatedView = null
        super.onDestroyView()
    }

    /** The rows of the presenter's list: a header (0, 20), text (2) or tag confirmation (16), promo button (32), place (33), comment bar (65) or fave (377) row each; other kinds show nothing here. */
    private class EntriesAdapter(presenter: EntriesListPresenter) :
        SimpleAdapter<PostDisplayItem, BaseNewsEntryHolder<*>>(presenter.displayItems) {

        override fun getItemViewType(position: Int) = getItemAt(position).type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNewsEntryHolder<*> = when (viewType) {
            0 -> HeaderHolder(R.layout.feed_item_header, parent)
            20 -> HeaderHolder(R.layout.feed_item_group_header, parent)
            2 -> TextHolder(parent)
            16 -> TagConfirmationHolder(parent)
            32 -> PromoButtonHolder(parent)
            65 -> InlineWriteBarHolder(parent, null, null)
            33 -> StreetAddressHolder(parent)
            377 -> FaveSmallHolder(parent, FaveSmallSize.SMALL)
            else -> EmptyHolder(parent)
        }

        override fun onBindViewHolder(holder: BaseNewsEntryHolder<*>, position: Int) {
            // A confirmed tag redraws the whole list.
            if (holder is TagConfirmationHolder) holder.setOnConfirmedCallback(Runnable { notifyDataSetChanged() })
            holder.bindItem(getItemAt(position))
        }
    }

    private class EmptyHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(View(parent.context), parent) {
        override fun bind(item: NewsEntry) {}
    }
}
