/*
 * Shows a poll's per-answer results and lets the user narrow them with filter criteria fetched
 * alongside the results. onCreate reads the Poll from the arguments, builds the adapter and
 * listens on RxBus for filter events. onCreateView then wires the toolbar, the paginated list and
 * the bottom filter panel. A filter load runs through loadWithFilter and buildRequest, and a
 * successful response lands in setupExtraWithCriteria, which binds the adapter and refreshes the
 * toolbar menu. filterParams holds the applied filter; the bottom panel, the filter dialog and the
 * voters screen all read it.
 */
package com.vk.poll.fragments

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.ApiExt
import com.vk.api.base.ThrowableExt
import com.vk.api.polls.PollsGetExtraWithCriteria
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bus.RxBus
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.polls.Poll
import com.vk.dto.polls.PollExtra1
import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.dto.polls.PollFilterParams
import com.vk.extensions.VKRxExt
import com.vk.extensions.setOnClick
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.bindPaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.Navigator
import com.vk.poll.adapters.PollResultsAdapter
import com.vk.poll.views.PollFilterBottomView
import com.vk.poll.views.PollFilterParamsView
import com.vk.polls.controller.PollController
import com.vk.search.SearchParamsDialog
import com.dalsaza.lite.R
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.ui.ToolbarHelper
import com.dalsaza.lite.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class PollResultsFragment : BaseFragment() {
    /**
     * Set only in onCreate when the "poll" argument exists; otherwise the fragment finishes and
     * this stays uninitialised.
     */
    private lateinit var poll: Poll
    private lateinit var adapter: PollResultsAdapter

    private var toolbar: Toolbar? = null
    internal var paginatedView: RecyclerPaginatedView? = null
    private var bottomView: PollFilterBottomView? = null

    private var paginationHelper: PaginationHelper? = null
    /**
     * An empty value means no filter is applied; this decides whether the bottom panel and its
     * list padding are shown.
     */
    internal var filterParams = PollFilterParams()

    private val paginationListener = PaginationListener(this)
    private val uiStateCallbacks = UiStateCallbacks(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.layout_results, container, false).apply {
        toolbar = findViewById(R.id.toolbar)
        paginatedView = findViewById(R.id.paginator_view)
        bottomView = findViewById(R.id.bottom_view)

        setupToolbar()
        setupRecyclerView()
        setupBottomView()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.poll_results_menu, menu)
        // The item depends on bound adapter data, so it stays hidden until a response with
        // criteria has been bound.
        menu?.findItem(R.id.filter)?.isVisible = isFilterAvailable()
    }

    /**
     * Drops the toolbar and list references before the base call.
     */
    override fun A_() {
        toolbar = null
        paginatedView = null
        super.A_()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.arguments?.containsKey("poll") == true) {
            poll = arguments!!.getParcelable("poll")
            adapter = PollResultsAdapter(poll, PollResultsFragmentOnCreateClosure(this))
            // The subscription is tied to this fragment through addTo, and FilterParamsConsumer
            // receives each event on the main thread.
            VKRxExt.addTo(RxBus.instance.events.ofType(PollFilterParamsView.FilterParamsEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(FilterParamsConsumer((this))), this)
        } else {
            ToastUtils.show(R.string.poll_without_attach)
            finish()
            L.e("You can't see poll result without attach")
        }
    }

    private fun isFilterAvailable(): Boolean {
        val pollExtra = adapter.boundExtra()
        // For example, a poll with 0 votes never offers filtering, even when criteria came back.
        return poll.votesCount > 0 && pollExtra?.criteria != null
    }

    /**
     * Sends every option id of the poll together with the given filter.
     */
    internal fun buildRequest(filterParams: PollFilterParams): Observable<PollExtraWithCriteria> = PollsGetExtraWithCriteria(poll.ownerId, poll.id, poll.isBoard, poll.options.map {it.id}, filterParams).toObservable()

    internal fun showVoters(extra: PollExtra1) {
        // Answers with no votes and anonymous polls open nothing; the current filter is passed on
        // so the voters list matches these results.
        if (extra.votesCount != 0 && !poll.isAnonymous) {
            PollVotersNavigator(poll.id, extra.answerId, poll.ownerId, extra.answerName)
                    .withVotesCount(extra.votesCount)
                    .withFilter(filterParams)
                    .open(activity)
        }
    }

    internal fun setupExtraWithCriteria(poll: PollExtraWithCriteria) {
        adapter.bind(poll)
        ViewUtils.setupToolbarMenu(this, toolbar)

        // The parameter shadows the field, so this.poll is the Poll from the arguments; a
        // differing server copy is pushed to PollController.
        if (this.poll != poll.poll)
            PollController.updatePoll(poll.poll)
    }

    internal fun updateVisibilityBottomPanel(status: PollFilterBottomView.Status) {
        // Visibility follows filterParams, not status, so a failed load keeps the panel showing
        // while a filter is set.
        val isVisible = !filterParams.isEmpty()
        // While a filter is applied, the list keeps room for the bottom panel
        paginatedView?.let { view -> view.recyclerView.setPaddingRelative(view.recyclerView.paddingStart, view.recyclerView.paddingTop, view.recyclerView.paddingEnd, if (isVisible) PollFilterBottomView.BottomPanelSizes.panelHeight() else 0) }
        val isPreviouslyVisible = bottomView?.visibility == View.VISIBLE
        val changeVisibility = { view: View, visible: Boolean -> view.visibility = if (visible) View.VISIBLE else View.GONE }
        // The visibility is only written when it actually changes between shown and gone.
        if (isVisible != isPreviouslyVisible) {
            if (isVisible && !isPreviouslyVisible)
                bottomView?.let { changeVisibility(it, true) }
            else if (!isVisible && isPreviouslyVisible)
                bottomView?.let { changeVisibility(it, false) }
        }
        // The panel always receives the status and the current filter count, even when it is
        // hidden.
        bottomView?.setStatus(status, filterParams.filtersCount())
    }

    internal fun errorHandler(ex: Throwable) {
        if (ex is VKApiExecutionException)
            // API failures go through ApiExt with a toast for both of its callbacks; any other
            // throwable gets a plain toast.
            ApiExt.handleApiError(ex, ThrowableExt::showToastError, ThrowableExt::showToastError)
        else
            ThrowableExt.showToastError(ex)
    }

    internal fun reloadWithCurrentFilter() = loadWithFilter(filterParams)

    private fun setupRecyclerView() {
        paginatedView?.let { view ->
            view.layoutBuilder(AbstractPaginatedView.LayoutType.LINEAR)
                    .setSpanCount(2)
                    .setMinSpanCount(1)
                    .build()

            view.setUiStateCallbacks(uiStateCallbacks)
            // The bottom padding set in updateVisibilityBottomPanel is scrolled through rather
            // than clipped, so the last rows can move above the panel.
            view.recyclerView.setClipToPadding(false)
            view.setAdapter(adapter)

            val pH = PaginationHelper.builder(paginationListener)
                    .setPreloadCount(0)
            paginationHelper = pH.bindPaginationHelper(view)
        }
    }

    private fun setupToolbar() {
        toolbar?.let { toolbar ->
            ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_back_24dp)
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
            ToolbarHelper.bind(this, toolbar)
            toolbar.setTitle(R.string.poll_rewiev)
            ViewUtils.setupToolbarMenu(this, toolbar)
            toolbar.setOnMenuItemClickListener {
                when(it.itemId) {
                    R.id.filter -> {
                        return@setOnMenuItemClickListener openFilterDialog()
                    }
                }
                return@setOnMenuItemClickListener false
            }
        }
    }

    private fun setupBottomView() {
        bottomView?.let { bottomView ->
            bottomView.setOnClick { openFilterDialog() }
            // Cancel posts empty params through the bus, the same path that dialog results take,
            // rather than clearing the filter directly.
            bottomView.setCancelClickListener { RxBus.instance.post(PollFilterParamsView.FilterParamsEvent(PollFilterParams(), true)) }
            bottomView.setReplayClickListener { reloadWithCurrentFilter() }
        }
    }

    internal fun loadWithFilter(params: PollFilterParams) {
        // A non-empty filter is stored at once so the panel shows its count during PROGRESS; with
        // empty params the old filter stays until success. For example, clearing two filters keeps
        // the panel visible with PROGRESS, and it hides only after the success branch stores the
        // empty copy.
        if (!params.isEmpty())
            filterParams = params.copy()
        updateVisibilityBottomPanel(PollFilterBottomView.Status.PROGRESS)
        VKRxExt.addTo(buildRequest(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer {
                    filterParams = params.copy()
                    setupExtraWithCriteria(it)
                    updateVisibilityBottomPanel(PollFilterBottomView.Status.SUCCESS)
                }, io.reactivex.functions.Consumer {
                    // Unlike errorHandler, this path does not pass API errors through ApiExt.
                    ThrowableExt.showToastError(it)
                    updateVisibilityBottomPanel(PollFilterBottomView.Status.FAIL)
                }), this)
    }

    internal fun openFilterDialog(): Boolean {
        val criteria = adapter.boundExtra()
        criteria?.let {
            if (it.criteria != null)
                // The dialog gets a copy, so edits made in it leave filterParams untouched until a
                // result is loaded.
                SearchParamsDialog(activity!!, PollFilterParamsView(it.criteria!!, filterParams.copy(), activity!!))
                        .show()
            else return false
        }
        // Returns true only when bound data with criteria let the dialog open, so the toolbar
        // click is then reported as handled.
        return criteria != null
    }

    class PollResultsNavigator(poll: Poll): Navigator(PollResultsFragment::class.java) {
        init {
            // The key matches the one onCreate checks.
            args.putParcelable("poll", poll)
        }
    }

    companion object PollResultsCompanion
}
