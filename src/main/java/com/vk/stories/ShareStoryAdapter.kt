/*
 * Lists share-screen dialogs as text rows behind an optional header row and reports the dialog
 * count to PaginationHelper. Positions are shifted by the header count, 0 or 1, when rows are
 * mapped to items.
 */
package com.vk.stories

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.lists.PaginationHelper
import com.vk.stories.dialogs.StoryDialogItem

/**
 * The dialogs of the share screen, each with its check mark, under the screen's [header] (its first row, once set);
 * a tap goes to [onClick] when there is one.
 */
class ShareStoryAdapter(private val context: Context, private val onClick: ((StoryDialogItem) -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), PaginationHelper.DataInfoProvider {
    private var items: List<StoryDialogItem> = emptyList()
    var header: View? = null
    /**
     * Read on every call, so setting header changes the counts at once; no change is announced to
     * the list.
     */
    private val headerCount get() = if (header != null) 1 else 0

    fun getItems(): List<StoryDialogItem> = items

    fun setItems(items: List<StoryDialogItem>) {
        this.items = items
        // Redraws every row, header included, because any item may have changed.
        notifyDataSetChanged()
    }

    /**
     * A set header and 3 dialogs give 4 rows: the header at 0 and the dialogs at 1 to 3.
     */
    override fun getItemCount() = headerCount + items.size

    /** The dialogs shown, the offset of the next page. */
    override fun getDataCount() = items.size

    /**
     * Dialog rows use type 0; only type HEADER gets the header view.
     */
    override fun getItemViewType(position: Int) = if (position < headerCount) HEADER else 0

    /**
     * The header view is used as it is, so there is a single header holder. header!! holds,
     * because this type is returned only while header is set.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(if (viewType == HEADER) header!! else TextView(context).apply {
            setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header is already built and needs no binding.
        if (position < headerCount) return
        // Subtracting headerCount maps row 1 to dialog 0 when there is a header.
        val item = items[position - headerCount]
        (holder.itemView as TextView).text = if (item.checked) "\u2713 " + item.title else item.title
        // With no onClick, the listener is set to null, so a recycled row loses any earlier click.
        holder.itemView.setOnClickListener(onClick?.let { click -> { _ -> click(item) } })
    }

    companion object {
        private const val HEADER = 1

        /**
         * Same count as getDataCount, for static callers.
         */
        @JvmStatic
        fun getDialogCount(adapter: ShareStoryAdapter) = adapter.items.size
    }
}
