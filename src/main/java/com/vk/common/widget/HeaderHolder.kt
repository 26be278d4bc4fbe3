/*
 * A bare TextView row with 16dp padding at the sides, 12dp above and 4dp below; setTitle takes a
 * string resource id, not text.
 */
package com.vk.common.widget

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen

/** The title row over a section of a list. */
class HeaderHolder(parent: ViewGroup) : RecyclerView.ViewHolder(TextView(parent.context)) {

    init {
        itemView.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(4))
    }

    fun setTitle(title: Int) = (itemView as TextView).setText(title)
}
