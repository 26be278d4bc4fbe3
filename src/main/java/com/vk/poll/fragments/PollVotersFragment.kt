/*
 * The fragment is its own page loader: PaginationHelper asks it for pages of PAGE_SIZE voters, as
 * Ints, through polls.getVoters, and onNewData puts them into VotersAdapter on the main thread.
 * The poll, answer and filter come from the arguments, and the screen title comes from
 * answer_name.
 */
package com.vk.poll.fragments

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.polls.PollsGetVoters
import com.vk.core.fragments.BaseFragment
import com.vk.dto.polls.PollFilterParams
import com.vk.extensions.VKRxExt
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.bindPaginationHelper
import com.dalsaza.lite.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** The users who chose one answer of a poll (among those the filter lets through), page by page. */
class PollVotersFragment : BaseFragment(), PaginationHelper.PageLoader<List<Int>> {

    private val adapter = VotersAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = RecyclerPaginatedView(inflater.context)
        view.layoutBuilder(AbstractPaginatedView.LayoutType.LINEAR).build()
        view.setAdapter(adapter)
        activity?.title = arguments?.getString("answer_name")
        PaginationHelper.builder(this).setPageSize(PAGE_SIZE).bindPaginationHelper(view)
        return view
    }

    private fun page(offset: Int): Observable<List<Int>> {
        // Without arguments, an empty bundle gives 0 for each number and a null filter.
        val args = arguments ?: Bundle()
        return PollsGetVoters(args.getInt("owner_ud"), args.getInt("poll_id"), args.getInt("answer_id"),
            args.getParcelable<PollFilterParams>("filter"), offset, PAGE_SIZE).toObservable()
    }

    /**
     * Each call fetches PAGE_SIZE voters starting at offset; reload always starts from 0.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper) = page(offset)

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = page(0)

    override fun onNewData(observable: Observable<List<Int>>, isReload: Boolean, helper: PaginationHelper) {
        VKRxExt.addTo(observable.observeOn(AndroidSchedulers.mainThread()).subscribe({
            // A reload replaces the list, and a next page is appended. After two pages (100
            // voters), a pull-to-refresh leaves only the first 50.
            if (isReload) adapter.voters.clear()
            adapter.voters.addAll(it)
            adapter.notifyDataSetChanged()
        }, { }), this)
    }

    private class VotersAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaginationHelper.DataInfoProvider {
        val voters = ArrayList<Int>()

        /**
         * Both counts are the list size; PaginationHelper reads getDataCount.
         */
        override fun getDataCount() = voters.size

        override fun getItemCount() = voters.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.discover_item_row, parent, false)) {}

        /**
         * The row layout's root must be a TextView for the cast; each row shows the voter's number
         * through R.string.poll_voter.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = holder.itemView.context.getString(R.string.poll_voter, voters[position])
        }
    }

    private companion object {
        /**
         * Also the page size given to PaginationHelper, so the requests and the paging agree.
         */
        const val PAGE_SIZE = 50
    }
}
