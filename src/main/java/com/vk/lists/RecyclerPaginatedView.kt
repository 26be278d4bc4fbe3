package com.vk.lists

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dalsaza.lite.R

/** A RecyclerView with a progress, an empty and an error (retry) state, paged by a PaginationHelper. */
open class RecyclerPaginatedView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractPaginatedView(context, attrs, defStyleAttr) {

    val recyclerView = RecyclerView(getContext())
    private val progress = ProgressBar(getContext())
    val emptyView = TextView(getContext())
    private val errorView = LinearLayout(getContext())
    private val errorRetry = Button(getContext())

    private var helper: PaginationHelper? = null

    /** The adapter when it can tell its item count (it then sets the page offsets). */
    val dataInfoProvider: PaginationHelper.DataInfoProvider?
        get() = recyclerView.adapter as? PaginationHelper.DataInfoProvider

    init {
        recyclerView.layoutManager = LinearLayoutManager(getContext())
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        emptyView.setText(R.string.list_empty)
        emptyView.gravity = Gravity.CENTER
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val errorText = TextView(getContext())
        errorText.setText(R.string.list_error)
        errorRetry.setText(R.string.list_retry)
        errorView.orientation = LinearLayout.VERTICAL
        errorView.gravity = Gravity.CENTER
        errorView.addView(errorText)
        errorView.addView(errorRetry)
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        show(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = maybeLoadNext()
        })
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        recyclerView.adapter = adapter
    }

    internal fun bind(helper: PaginationHelper) {
        this.helper = helper
    }

    /** Asks for the next page when the last visible item is within the helper's preload count of the end. */
    fun maybeLoadNext() {
        val h = helper ?: return
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val total = recyclerView.adapter?.itemCount ?: return
        if (total > 0 && lm.findLastVisibleItemPosition() >= total - 1 - h.preloadCount) h.loadNext()
    }

    private fun show(v: View) {
        for (child in listOf(recyclerView, progress, emptyView, errorView)) {
            child.visibility = if (child === v) View.VISIBLE else View.GONE
        }
    }

    override fun showLoading() {
        show(progress)
        uiStateCallbacks?.onLoading()
    }

    override fun showEmpty() {
        show(emptyView)
        uiStateCallbacks?.onEmptyViewShown()
    }

    override fun showError(retry: () -> Unit) {
        errorRetry.setOnClickListener { retry() }
        show(errorView)
        uiStateCallbacks?.onError()
    }

    override fun showList() {
        show(recyclerView)
        uiStateCallbacks?.onItems()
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
                LayoutType.GRID -> GridLayoutManager(context, maxOf(spanCount, minSpanCount), orientation, false)
            }
        }

        fun build() = apply()
    }
}
