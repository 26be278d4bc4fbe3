package com.vk.stories

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.stories.dialogs.StoryDialogItem

/** The dialogs of the share screen, each with its check mark; a tap goes to [onClick] when there is one. */
class ShareStoryAdapter(private val context: Context, private val onClick: ((StoryDialogItem) -> Unit)?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<StoryDialogItem> = emptyList()

    fun getItems(): List<StoryDialogItem> = items

    fun setItems(items: List<StoryDialogItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(context).apply {
            setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = if (item.checked) "\u2713 " + item.title else item.title
        holder.itemView.setOnClickListener(onClick?.let { click -> { _ -> click(item) } })
    }

    companion object {
        @JvmStatic
        fun getDialogCount(adapter: ShareStoryAdapter) = adapter.items.size
    }
}
