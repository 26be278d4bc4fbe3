/*
 * Stacks a RecyclerView, a ProgressBar, an empty view and an error view in one frame and keeps
 * exactly one of them visible. The bound PaginationHelper calls the show methods. Scrolling near
 * the end, or showing a list too short to scroll, calls maybeLoadNext to ask for the next page.
 * The error view's button runs the retry that showError stored last.
 */
package com.vk.lists

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.dalsaza.lite.R

/**
 * A RecyclerView with a progress, an empty and an error (retry) state, paged by a PaginationHelper. Subclasses may
 * build their own empty view (createHeaderView) and error view (createErrorView), and add views in initView.
 */
open class RecyclerPaginatedView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractPaginatedView(context, attrs, defStyleAttr) {

    /**
     * These are set only in this class's initView, so an override must call it before any state is
     * shown.
     */
    lateinit var recyclerView: RecyclerView
        private set
    lateinit var loadingView: View
        private set
    lateinit var emptyView: View
        private set
    lateinit var errorView: AbstractErrorView
        private set

    /** The list itself, the state that shows the items. */
    val contentView: View
        get() = recyclerView

    private var helper: PaginationHelper? = null
    /**
     * The retry from the latest showError(retry) call; the error view's button runs it.
     */
    private var retry: (() -> Unit)? = null

    /** The adapter when it can tell its item count (it then sets the page offsets). */
    val dataInfoProvider: PaginationHelper.DataInfoProvider?
        get() = recyclerView.adapter as? PaginationHelper.DataInfoProvider

    init {
        initView(context, attrs, defStyleAttr)
    }

    /** Builds the list and its state views. */
    protected open fun initView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        recyclerView = RecyclerView(getContext())
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        loadingView = ProgressBar(getContext())
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The empty view carries its own layout params from createLayoutParams, so by default it
        // fills the frame.
        emptyView = createHeaderView(context, attrs)
        addView(emptyView)
        errorView = createErrorView(context, attrs)
        // The button reads retry when it is clicked, not now, so a retry stored later by showError
        // takes effect.
        errorView.setRetryClickListener { retry?.invoke() }
        addView(errorView)
        // The list is the visible state before any load.
        show(recyclerView)
        // Every scroll checks whether the next page is due.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = maybeLoadNext()
        })
    }

    /** The view of the empty state: "Nothing here yet". */
    protected open fun createHeaderView(context: Context?, attrs: AttributeSet?): View = TextView(getContext()).apply {
        setText(R.string.list_empty)
        gravity = Gravity.CENTER
        layoutParams = createLayoutParams()
    }

    protected open fun createErrorView(context: Context?, attrs: AttributeSet?): AbstractErrorView = DefaultErrorView(getContext())

    /** The layout of the state views in the list's frame: its whole size. */
    protected open fun createLayoutParams(): ViewGroup.LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    internal fun bind(helper: PaginationHelper) {
        this.helper = helper
    }

    /** Asks for the next page when the last visible item is within the helper's preload count of the end. */
    fun maybeLoadNext() {
        // Does nothing until a helper is bound, while there is no adapter, or when the layout
        // manager is not linear (a GridLayoutManager counts as linear).
        val h = helper ?: return
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val total = recyclerView.adapter?.itemCount ?: return
        // Example: with 30 rows and a preload count of 5, reaching row 24 or later asks for the
        // next page; the helper ignores repeated requests while a page loads.
        if (total > 0 && lm.findLastVisibleItemPosition() >= total - 1 - h.preloadCount) h.loadNext()
    }

    /** Shows the first [visible] of [views] and hides the others. */
    protected fun setViewsVisibility(visible: Int, vararg views: View?) =
        views.forEachIndexed { i, v -> v?.visibility = if (i < visible) View.VISIBLE else View.GONE }

    /**
     * The chosen view goes first and the other three follow it, so only the chosen view is visible
     * and the rest are gone.
     */
    private fun show(v: View) = setViewsVisibility(1, v, *listOf(recyclerView, loadingView, emptyView, errorView).filter { it !== v }.toTypedArray())

    override fun showLoading() {
        show(loadingView)
        uiStateCallbacks?.onLoading()
    }

    override fun showEmpty() {
        show(emptyView)
        uiStateCallbacks?.onEmptyViewShown()
    }

    override fun showError(retry: () -> Unit) {
        // The retry is stored before the state switches, so the button already runs it.
        this.retry = retry
        showError(null, null)
    }

    open fun showError(th: Throwable?, errorViewConfiguration: ErrorViewConfiguration?) {
        // A null configuration or message restores the default error text.
        errorView.setMessage(errorViewConfiguration?.message)
        show(errorView)
        uiStateCallbacks?.onError()
    }

    override fun showList() {
        show(recyclerView)
        uiStateCallbacks?.onItems()
        // Posted so it runs after the new items are laid out; a first page that does not fill the
        // screen then asks for the next one at once.
        post { maybeLoadNext() }
    }

    fun createLayoutConfig(type: LayoutType) = LayoutConfig(type)

    fun layoutBuilder(type: LayoutType) = LayoutConfig(type)

    /** The layout manager of the list: linear or grid, its orientation and span count. */
    inner class LayoutConfig(private val type: LayoutType) {
        private var orientation = RecyclerView.VERTICAL
        private var spanCount = 2
        private var minSpanCount = 1

        fun setOrientation(orientation: Int) = apply { this.orientation = orientation }

        fun setSpanCount(count: Int) = apply { spanCount = count }

        fun setMinSpanCount(count: Int) = apply { minSpanCount = count }

        fun apply() {
            recyclerView.layoutManager = when (type) {
                LayoutType.LINEAR -> LinearLayoutManager(context, orientation, false)
                // The grid uses the larger of the two counts: a span count of 1 with a minimum of
                // 2 gives 2 spans.
                LayoutType.GRID -> GridLayoutManager(context, maxOf(spanCount, minSpanCount), orientation, false)
            }
        }

        fun build() = apply()
    }
}
