/*
 * Hosts a horizontal list of user cards inside a feed row and pages it through
 * FriendsGetRecommendations requests. Each bind clears the cards and builds a fresh pagination
 * helper that uses pages of 10 and reads counts from the adapter. Scrolling to the last card asks
 * that helper for the next page. Each page's results go to RecommendationsConsumer together with
 * this holder and the helper, and errors go to NewsfeedErrorLogConsumer.
 */
package com.vk.newsfeed.holders

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.UserProfile
import com.vk.core.util.Screen
import com.vk.api.friends.FriendsGetRecommendations
import com.vk.dto.newsfeed.entries.FriendsRecommendations
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.newsfeed.presenters.NewsfeedErrorLogConsumer
import io.reactivex.Observable

/**
 * A carousel of the people the user may know (friends.getRecommendations), a card each: pages are loaded as it
 * scrolls to its end, each appended after the cards shown.
 */
abstract class BaseProfilesRecommendationsHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.feed_item_recommendations, parent),
    PaginationHelper.PageLoader<FriendsGetRecommendations.Result> {

    /** The cards, a user each. */
    class ProfilesAdapter : SimpleAdapter<UserProfile, RecyclerView.ViewHolder>() {
        /**
         * Each card is a bare TextView, 120 dp wide and carrying the title id, made without a
         * layout file.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context).apply {
            id = R.id.title
            width = Screen.dp(120)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val user = getItemAt(position)
            (holder.itemView as TextView).text = (user.firstName + " " + user.lastName).trim()
        }
    }

    private val title = itemView.findViewById<TextView>(R.id.title)
    private val list = itemView.findViewById<RecyclerView>(R.id.list)
    private val adapter = ProfilesAdapter()
    private var pagination: PaginationHelper? = null

    init {
        list.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val last = (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Fires on every scroll event while the last card is visible, and also when the
                // list is empty, since -1 >= -1. Before any bind, pagination is null and nothing
                // loads.
                if (last >= adapter.itemCount - 1) pagination?.loadNext()
            }
        })
    }

    fun getAdapter() = adapter

    override fun bind(item: NewsEntry) {
        // The title is null for an entry that is not a FriendsRecommendations.
        title.text = (item as? FriendsRecommendations)?.title
        adapter.clear()
        // Replaced on every bind, so a recycled row does not carry on the previous entry's paging.
        pagination = PaginationHelper.builder(this).setPageSize(10).setDataInfoProvider(adapter).build()
    }

    /**
     * A reload always starts from a null starting point and asks for one page of the helper's
     * size.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = FriendsGetRecommendations(null, helper.getPageSize()).toUiObservable()

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<FriendsGetRecommendations.Result> {
        // No next-from value means there are no more pages, so an empty observable ends paging
        // quietly. The offset is not used.
        val next = helper.getNextFrom() ?: return Observable.empty()
        return FriendsGetRecommendations(next, helper.getPageSize()).toUiObservable()
    }

    override fun onNewData(observable: Observable<FriendsGetRecommendations.Result>, isReload: Boolean, helper: PaginationHelper) {
        observable.subscribe(RecommendationsConsumer(this, helper), NewsfeedErrorLogConsumer)
    }
}

/** The feed's row of people the user may know. */
class ProfilesRecommendationsHolder(parent: ViewGroup) : BaseProfilesRecommendationsHolder(parent)
