/*
 * Turns settings categories into rows: the category typed do_not_disturb becomes a switch, and any
 * other a text row reading title, colon, value. Switch changes go to fragment.setDoNotDisturb and
 * row taps to fragment.openCategory; setCategories replaces the whole list and redraws it.
 */
package com.vk.notifications.settings

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.notifications.settings.NotificationSettingsCategory

/** The rows of the notification settings: the do-not-disturb switch, and a row a category showing its setting. */
class NotificationsSettingsAdapter(private val fragment: NotificationsSettingsFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Exactly one of the two is set: doNotDisturbCategory for the switch row, category for every
     * other row.
     */
    class Item(val category: NotificationSettingsCategory?, val doNotDisturbCategory: NotificationSettingsCategory?)

    val items = ArrayList<Item>()

    fun setCategories(categories: List<NotificationSettingsCategory>) {
        items.clear()
        categories.mapTo(items) { if (it.type == "do_not_disturb") Item(null, it) else Item(it, null) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * 1 is the switch row and 0 a text row; onCreateViewHolder builds the matching widget.
     */
    override fun getItemViewType(position: Int) = if (items[position].doNotDisturbCategory != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = if (viewType == 1) Switch(parent.context) else TextView(parent.context)
        row.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val doNotDisturb = item.doNotDisturbCategory
        if (doNotDisturb != null) {
            val switch = holder.itemView as Switch
            // The old listener is removed first, so setting isChecked on a recycled switch doesn't
            // report a change to the fragment.
            switch.setOnCheckedChangeListener(null)
            switch.text = doNotDisturb.title
            // Any value other than "on", null included, shows the switch off.
            switch.isChecked = doNotDisturb.value == "on"
            switch.setOnCheckedChangeListener { _, on -> fragment.setDoNotDisturb(on) }
        } else {
            // Non-null here, because every Item without doNotDisturbCategory is built with a
            // category.
            val category = item.category!!
            (holder.itemView as TextView).text = category.title + ": " + category.value
            holder.itemView.setOnClickListener(View.OnClickListener { fragment.openCategory(category) })
        }
    }
}
